/*
 * Opened with a pushed story, this screen first saves the story locally and then decides whether
 * it may be played. When the category's auth status is true, the story is not opened: logged-in
 * users see a toast and others are sent to login. Otherwise the category decryption dialog runs,
 * then the pay manager's check, and on success the media type picks the audio, video or image-text
 * screen, after which this screen closes. A missing intent or story closes it at once.
 */
package com.jh.mvp.common.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;

/**
 * ClassName: MVPMessageActivity     消息中心界面
 */
public class MVPMessageActivity extends BaseCollectActivity{
	
	private StoryDBService dbService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Inflated with no parent and used as the whole content view, so a tap anywhere on the
		// screen ends the activity.
		View view = LayoutInflater.from(this).inflate(R.layout.mvpmessagelayout, null);
		view.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		setContentView(view);		
		// Must be created before initdata, which writes through it.
		dbService = new StoryDBService(this);
		initdata();
	}

	private void initdata(){
		if(getIntent() != null){
			final StoryExpandDTO story = (StoryExpandDTO)getIntent().getSerializableExtra("StoryExpandDTO");
			
			if(story != null){
				
				// Saved under the last logged-in user's id before any permission check, so the
				// story is stored even when it cannot be opened.
				dbService.insertStory(ILoginService.getIntance().getLastUserId(), story);
				
				// In both outcomes of this true branch the activity is not finished here.
				boolean isAuthStatus = CategoryAuthManage.getInstance(this).getCategoryAuthStatus(story.getCategoryId());
				if(isAuthStatus){
					if (ILoginService.getIntance().isUserLogin()) {
						Toast.makeText(this, R.string.no_authority_look, Toast.LENGTH_SHORT).show();
					}else {
						startActivity(new Intent(this,LoginActivity.class));
					}
				}else{
					// onOk continues to the payment step, while onError only closes this screen.
					CategoryEncryptedDialog.getInstance(this).categoryDecryption(this, story.getCategoryId(), new CategoryEncryptedDialog.DecryptionCallBack() {				
						@Override
						public void onOk() {
							
							// sucess runs only once the pay manager approves. Media type 0 opens
							// audio, 1 opens video and 2 opens image-text. Any other value opens
							// nothing and leaves this screen up.
							PayManager.getInstance().storyPlayDeal(MVPMessageActivity.this, story.getCategoryId(), story.getName(), story.getCoverUrl(), story.getId(), story.getMediaType(), true, new PayManager.PayVerify() {
								
								@Override
								public void sucess() {
									if (story.getMediaType() == 0) {
										PlayControllerDTO playDto = new PlayControllerDTO();
										playDto.setId(story.getId());
										playDto.setMediaFileName(null);
										playDto.setMediaType(story.getMediaType());
										playDto.setMediaUrl(story.getMediaUrl());
										playDto.setName(story.getName());
										playDto.setCategoryId(story.getCategoryId());
										
										// Playlist info is set before play, so the player works
										// from this category's list sorted by submit time rather
										// than from a previous list.
										PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.categoryPlaylist, story.getCategoryId(), story.getCategoryName(), StoryUtil.StorySortID.submittime.value());
										PlayController.getInstance().play(playDto,false);
										Intent intent = new Intent(MVPMessageActivity.this, AudioPlayActivity.class);
										// CLEAR_TOP reuses an existing player screen in the task
										// instead of stacking another copy.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										MVPMessageActivity.this.startActivity(intent);
										
										finish();
									}else if (story.getMediaType() == 1) {
										PlayControllerDTO playDto = new PlayControllerDTO();
										playDto.setId(story.getId());
										playDto.setMediaFileName(null);
										playDto.setMediaType(story.getMediaType());
										playDto.setMediaUrl(story.getMediaUrl());
										playDto.setName(story.getName());
										playDto.setCategoryId(story.getCategoryId());
										
										PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.categoryPlaylist, story.getCategoryId(), story.getCategoryName(), StoryUtil.StorySortID.submittime.value());
										PlayController.getInstance().play(playDto,false);
										// The video screen receives the same DTO that was handed
										// to the player, along with COMBINE mode. Like the
										// image-text branch, it is marked with comFrom 1.
										Intent localIntent = new Intent(AppSystem.getInstance().getContext(), VideoActivity.class);
										localIntent.putExtra("PlayModeExtra", VideoActivity.VideoPlayMode.COMBINE);
										localIntent.putExtra("videoDTO", playDto);
										localIntent.putExtra("isSeriesVideo", false);
										localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										localIntent.putExtra("comFrom", 1);
										MVPMessageActivity.this.startActivity(localIntent);
										finish();
									}else if(story.getMediaType() == 2) {
										// The image-text screen gets only the story id; the play
										// controller is left untouched.
										Intent localIntent = new Intent(AppSystem.getInstance().getContext(), ImageTextShowActivity.class);
										localIntent.putExtra("storyID", story.getId());
										localIntent.putExtra("comFrom", 1);
										localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										MVPMessageActivity.this.startActivity(localIntent);
										finish();
									}
								}
							});
						
						}
						
						@Override
						public void onError() {
							finish();
						}
					});
				}
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	
	/**
	 * 启动该页面方法
	 */
	public static void startAcitivity(Context context,StoryExpandDTO dto){
		// NEW_TASK allows the launch from a non-activity context such as MVPMessageReceiver. The
		// story is put under the "StoryExpandDTO" key that initdata reads.
		Intent it = new Intent(context,MVPMessageActivity.class);
		it.putExtra("StoryExpandDTO", dto);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
	}
}
