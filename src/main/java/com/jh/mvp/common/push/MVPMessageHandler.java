/*
 * Takes pushed message packets, keeps only those addressed to this app, and turns each kept
 * message into a system notification. Reward messages (type 2) are notified at once from the
 * message fields. Any other type triggers a server fetch of the story; the reply replaces the
 * cached row in the category story table and is then notified. Notification intents come from
 * MVPMessageReceiver, whose actions that receiver listens for. Sound and vibration follow user
 * preferences read fresh for each notification.
 */
package com.jh.mvp.common.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.story.db.CategoryStorysDBService;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.net.GetStoryAPI;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.util.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * ClassName: MVPMessageHandler     消息通知类
 */

public class MVPMessageHandler extends DefaultMessageHandler{
	
	/**
	 * Created on the first getInstance call and shared afterwards, so appId is kept across
	 * packets.
	 */
	private static MVPMessageHandler handler;
	/**
	 * Read from AppSystem on the first message and reused for all later ones.
	 */
	private String appId;
	/**新故事通知码：1001**/
	public static final int NEWSTORY_CODE = 1001;
	
	private MVPMessageHandler(){
		
	}
	
	public static MVPMessageHandler getInstance(){
		if(handler == null){
			handler = new MVPMessageHandler();
		}
		return handler;
	}
	
	/**
	 * 新消息到达就会走这个接口
	 */
	@Override
	public void handleMessage(MessagePacket packet) {
		
		if(packet != null && packet.getMessages() != null){
			Iterator<JHMessage> it = packet.getMessages().iterator();
			while (it.hasNext()) {
				// 收到从服务器端推送过来的消息
				JHMessage nm = it.next();
				if (appId == null) {
					appId = AppSystem.getInstance().getAppId();
				}
				
				StringBuffer buffer = new StringBuffer();
				buffer.append("messageId=");
				buffer.append(nm.getId());
				buffer.append("messageContent=");
				buffer.append(nm.getContent());
				LogUtils.getInst().logD("JHMVPMessage", buffer.toString());
				// The first of two filters: the message's own app id must match here, and the
				// parsed content's app id must match below.
				if (nm != null && appId.equals(nm.getAppId())) {
					MVPMessageDto dto = GsonUtil.parseMessage(nm.getContent(), MVPMessageDto.class);
					SharedPreferences mSharePreferences = PreferenceManager
							.getDefaultSharedPreferences(AppSystem.getInstance()
									.getContext());
					// The push switch defaults to true when it has never been set, so messages
					// notify until the user turns them off.
					boolean state = mSharePreferences.getBoolean(
							"switcher_push_msg", true);
					if (appId.equals(dto.getAppId()) && state) {
						// Type 2 needs no server call because the reward details travel inside the
						// message.
						if (dto.getMessageType() == 2) {
							this.sendRewardNotifcation(AppSystem.getInstance().getContext(),dto.getStoryName(),dto.getGold(),dto.getPushTime());
							
						}else{
							getStory(dto.getId(), appId);
						}
					}
				}

			}
		}
		// Runs for every packet, including null ones and packets whose messages were all filtered
		// out.
		super.handleMessage(packet);
	}

	private void getStory(String storyId, String appId) {

		// Without a network connection nothing is fetched, and the message produces no
		// notification at all.
		if (NetworkUtils.isNetworkAvaliable(AppSystem.getInstance().getContext())) {
			GetStoryAPI api = new GetStoryAPI(appId, storyId);
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
				
				@Override
				public void onRemoteApiFinish(BasicResponse response,
						String displayErrMessage) {
					
					if (response != null && response instanceof GetStoryAPI.GetStoryResponse) {
						GetStoryAPI.GetStoryResponse mResponse = (GetStoryAPI.GetStoryResponse) response;
						CategoryStoryResponseDTO story = mResponse.getStory();
						
						CategoryStorysDBService dbStory = new CategoryStorysDBService(AppSystem.getInstance().getContext());
						// Delete-then-insert under the submit-time sort, so a story pushed twice
						// replaces its row instead of adding a duplicate.
						dbStory.deleteCategoryStory(ILoginService.getIntance().getLastUserId(), story.getCategoryId(), ""+StoryUtil.StorySortID.submittime.value(), story.getId());
						dbStory.insertCategoryStory(ILoginService.getIntance().getLastUserId(), story.getCategoryId(), ""+StoryUtil.StorySortID.submittime.value(), story);
						
						// The pay cache is refreshed once the new story is stored and before the
						// user is notified.
						PayManager.getInstance().refreshCache();
						sendNotifcation(AppSystem.getInstance().getContext(),story);
					}
				}
			});
			
			// The callback is registered on the API object first and runs when this request
			// completes.
			BBStoryRestClient.execute(api);
		}
	}
	
	private void sendNotifcation(Context mContext, StoryExpandDTO story) {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("storyId=");
		buffer.append(story.getId());
		buffer.append("storyName=");
		buffer.append(story.getName());
		buffer.append("storyTime=");
		buffer.append(TimeUtils.parseTime(story.getPublishTime()));
		LogUtils.getInst().logD("JHMVPMessage", buffer.toString());
		
		ApplicationInfo appInfo = mContext.getApplicationInfo();
		// Shows only hour and minute; for example, a publish time of 14:05 reads "14:05".
		SimpleDateFormat formater = new SimpleDateFormat("HH:mm",Locale.CHINA);

		String strTitle = story.getCategoryName();
		String strDes = story.getName();
		String strTime = formater.format(new Date(TimeUtils.parseTime(story.getPublishTime())));

		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.message_newstory_layout);
		// The app icon is drawn as a bitmap, so it is cast to BitmapDrawable.
		rv.setImageViewBitmap(
				R.id.message_newstory_icon,
				((BitmapDrawable) appInfo.loadIcon(mContext
						.getPackageManager())).getBitmap());

		rv.setTextViewText(R.id.message_newstory_title, strTitle);
		rv.setTextViewText(R.id.message_newstory_content, strDes);
		rv.setTextViewText(R.id.message_newstory_time, strTime);

		// The tap intent carries the whole story, which MVPMessageReceiver hands on to
		// MVPMessageActivity.
		Intent notificationIntent = MVPMessageReceiver.getInstance().getNewStoryIntent(story);

		SharedPreferences mSharePreferences = PreferenceManager.getDefaultSharedPreferences(AppSystem.getInstance().getContext());
		boolean hasSound = mSharePreferences.getBoolean("switcher_newmes_tones", true);
		boolean hasVibrate = mSharePreferences.getBoolean("switcher_newmes_shake", true);
		
		NotifyManager.getManager().setHasSound(hasSound);
		NotifyManager.getManager().setHasVibrate(hasVibrate);
		
		// The clock in milliseconds is cut to an int and used for both id arguments. Successive
		// notifications therefore usually get different ids and do not replace one another.
		int id = (int)System.currentTimeMillis();
		NotifyManager.getManager().notifyMessageToBroadcastReceiver(
				strDes,
				mContext.getApplicationInfo().icon ,
				strTitle, strDes, notificationIntent, id, id, rv);
	}
	
	public void sendRewardNotifcation(Context mContext,String storyName,int gold,String pushTime) {
		
		ApplicationInfo appInfo = mContext.getApplicationInfo();
		SimpleDateFormat formater = new SimpleDateFormat("HH:mm",Locale.CHINA);
		String strTime = formater.format(new Date(TimeUtils.parseTime(pushTime)));

		String strTitle = mContext.getResources().getString(R.string.reward_gold_title);
		// The notification body names the uploaded story and the coin count.
		String strDes = "上传" + storyName +"成功，奖励" + gold + "个金币";
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.message_newstory_layout);
		rv.setImageViewBitmap(R.id.message_newstory_icon,
				((BitmapDrawable) appInfo.loadIcon(mContext.getPackageManager())).getBitmap());
		rv.setTextViewText(R.id.message_newstory_time, strTime);
		rv.setTextViewText(R.id.message_newstory_title, strTitle);
		rv.setTextViewText(R.id.message_newstory_content, strDes);
		
		// A shorter text that travels in the tap intent and is shown by the receiver as a toast.
		String rewardDes = storyName +"获得" + gold + "个金币";
		Intent notificationIntent = MVPMessageReceiver.getInstance().getRewardIntent(rewardDes);

		SharedPreferences mSharePreferences = PreferenceManager.getDefaultSharedPreferences(AppSystem.getInstance().getContext());
		boolean hasSound = mSharePreferences.getBoolean("switcher_newmes_tones", true);
		boolean hasVibrate = mSharePreferences.getBoolean(
				"switcher_newmes_shake", true);
		
		NotifyManager.getManager().setHasSound(hasSound);
		NotifyManager.getManager().setHasVibrate(hasVibrate);
		
		int id = (int)System.currentTimeMillis();
		NotifyManager.getManager().notifyMessageToBroadcastReceiver(
				storyName,
				mContext.getApplicationInfo().icon ,
				strTitle, strDes, notificationIntent, id, id, rv);
	}
}
