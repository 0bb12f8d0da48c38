/*
 * A single shared broadcast receiver for two app-scoped actions, each made by prefixing the
 * package name to a fixed suffix. MVPMessageHandler builds notification intents with
 * getNewStoryIntent and getRewardIntent. onReceive opens MVPMessageActivity for a new story, or
 * shows the reward text as a toast. registerReceiver must run before such broadcasts can arrive,
 * and unregisterReceiver undoes it.
 */
package com.jh.mvp.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.common.entity.StoryExpandDTO;

public class MVPMessageReceiver extends BroadcastReceiver {

	/**
	 * A suffix only. Every use prepends the package name, so two apps sharing this code listen on
	 * different actions.
	 */
	private static final String NEWSTORYACTION = "com.jh.newStory.action";
	private static final String NEWSTORYInfo = "com.jh.newStory.new";
	
	private static final String REWARDACTION = "com.jh.reward.action";
	private static final String REWARDInfo = "com.jh.reward.new";
	
	private static MVPMessageReceiver mvpReceiver;
	
	private MVPMessageReceiver(){}
	
	public static MVPMessageReceiver getInstance(){
		if(mvpReceiver == null){
			mvpReceiver = new MVPMessageReceiver();
		}
		return mvpReceiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Actions matching neither prefix-plus-suffix are ignored; the match ignores case.
		String action = intent.getAction();
		
		// 如果是新故事
		if(action.equalsIgnoreCase(context.getPackageName() + NEWSTORYACTION)){
			
			StoryExpandDTO story = (StoryExpandDTO) intent.getSerializableExtra(NEWSTORYInfo);
			// A new-story broadcast with no story attached does nothing.
			if(story != null){
				MVPMessageActivity.startAcitivity(context, story);
			}
		}else if(action.equalsIgnoreCase(context.getPackageName() + REWARDACTION)){
			
			// The reward text is read under NEWSTORYInfo, the same key getRewardIntent writes it
			// under.
			String strDes = intent.getStringExtra(NEWSTORYInfo);
			if(!TextUtils.isEmpty(strDes)){
				Toast.makeText(context, strDes, Toast.LENGTH_SHORT).show();
				//奖励ACTION暂时没做处理，只弹轻提示
			}
			
		}
	}
	
	public Intent getNewStoryIntent(StoryExpandDTO story){
		Intent intent = new Intent();
		intent.setAction(AppSystem.getInstance().getPackageName() + NEWSTORYACTION);
		// setPackage limits delivery of the broadcast to this app's own package.
		intent.setPackage(AppSystem.getInstance().getPackageName());
		intent.putExtra(NEWSTORYInfo, story);
		
		return intent;
	}
	public Intent getRewardIntent(String strDes){
		Intent intent = new Intent();
		intent.setAction(AppSystem.getInstance().getPackageName() + REWARDACTION);
		intent.setPackage(AppSystem.getInstance().getPackageName());
		intent.putExtra(NEWSTORYInfo, strDes);
		
		return intent;
	}
	
	public void registerReceiver(Context context){
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppSystem.getInstance().getPackageName() + NEWSTORYACTION);
		filter.addAction(AppSystem.getInstance().getPackageName() + REWARDACTION);
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}
	
	public void unregisterReceiver(Context context){
		
		// Must be given a context this receiver was registered on; Android throws
		// IllegalArgumentException for a receiver that is not registered.
		context.unregisterReceiver(this);
	}
}
