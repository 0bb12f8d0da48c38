/*
 * Settings screen that sets up six SwitcherButton toggles. In onCreate each toggle gets a
 * background by its place in the list, and then initSwitcher gives each one a string key, a label
 * and a default state that depend on its view id.
 */
package com.jh.mvp.more.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.view.SwitcherButton;

public class SettingActivity extends MVPBaseActivity {
	
	private SwitcherButton mPushMsg;
	private SwitcherButton mDownload;
	private SwitcherButton mUpload;
	private SwitcherButton mContinueListen;
	private SwitcherButton newMesShake;
	private SwitcherButton newMesTones;
	/**
	 * Default shared preferences from the application context.
	 */
	private SharedPreferences mSharePreferences;
	private boolean defValue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_setting);
		ImageView title_left = (ImageView) findViewById(R.id.title_left);
		mSharePreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The back arrow in the title bar just finishes the activity.
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_left.setVisibility(View.VISIBLE);
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.more_setting);
		
		mPushMsg = (SwitcherButton) findViewById(R.id.switcher_push_msg);
		// Backgrounds follow the visual order of the list: the top selector for the first toggle,
		// the middle one for the four inside rows and the bottom one for the last.
		mPushMsg.setmBgId(R.drawable.selector_top);
		
		mDownload = (SwitcherButton) findViewById(R.id.switcher_download_wifi);
		mDownload.setmBgId(R.drawable.selector_middle);
		
		mUpload = (SwitcherButton) findViewById(R.id.switcher_upload_wifi);
		mUpload.setmBgId(R.drawable.selector_middle);
		
		mContinueListen = (SwitcherButton) findViewById(R.id.switcher_continue_listen_story);
		mContinueListen.setmBgId(R.drawable.selector_middle);
		
		newMesShake = (SwitcherButton) findViewById(R.id.switcher_newmessage_shake);
		newMesShake.setmBgId(R.drawable.selector_middle);
		
		newMesTones = (SwitcherButton) findViewById(R.id.switcher_newmessage_Tones);
		newMesTones.setmBgId(R.drawable.selector_bottom);
		
		// Initialisation comes after all backgrounds are set, so each switcher already has its
		// background when init runs.
		initSwitcher(mPushMsg);
		initSwitcher(mDownload);
		initSwitcher(mUpload);
		initSwitcher(mContinueListen);
		initSwitcher(newMesShake);
		initSwitcher(newMesTones);
	}
	
	/**
	 * Matches the switcher by view id and calls init with a string key, a label resource and a
	 * default flag. A switcher whose id matches none of these branches is not initialised.
	 */
	private void initSwitcher(SwitcherButton switcher){
		if(switcher.getId() == R.id.switcher_push_msg){
			switcher.init("switcher_push_msg", R.string.switcher_push_msg,true);
		}else if(switcher.getId() == R.id.switcher_download_wifi){
			switcher.init("switcher_download_pic_wifi", R.string.switcher_download_wifi,true);
		}else if(switcher.getId() == R.id.switcher_upload_wifi){
			// The download and upload keys contain "pic" although their view ids do not, so
			// renaming either id or key does not rename the other.
			switcher.init("switcher_upload_pic_wifi",R.string.switcher_upload_wifi,true);
		}else if(switcher.getId() == R.id.switcher_continue_listen_story){
			// This toggle alone defaults to false; all the others default to true.
			switcher.init("switcher_continue_listen_story", R.string.switcher_continue_listen_story,false);
		}else if(switcher.getId() == R.id.switcher_newmessage_shake){
			switcher.init("switcher_newmes_shake", R.string.switcher_newmessage_shake,true);
		}else if(switcher.getId() == R.id.switcher_newmessage_Tones){
			switcher.init("switcher_newmes_tones", R.string.switcher_newmessage_Tones,true);
		}
	}
}
