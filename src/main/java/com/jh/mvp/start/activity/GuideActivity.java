/*
 * Shows the guide screen and leaves it for InitActivity when the start button is tapped or after
 * one second, whichever comes first. Both paths run saveAndStart, which marks the app as no longer
 * on first use in the default shared preferences.
 */
package com.jh.mvp.start.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.jh.mvp.R;
import com.jh.mvp.ad.InitActivity;
import com.jh.mvp.common.activity.MVPBaseActivity;

/**
 * 引导界面
 */
public class GuideActivity extends MVPBaseActivity{
	private static final long delayMillis = 1000;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidelayout);
		
		findViewById(R.id.guid_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndStart();
			}
		});
		// Both this timer and the start button call saveAndStart, so whichever fires first
		// launches InitActivity and cancels the pending timer.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				saveAndStart();
			}
		}, delayMillis);
	}
	
	private void saveAndStart() {
		// Passing null clears every callback and message on this handler, so the path that loses
		// the race does nothing.
		handler.removeCallbacksAndMessages(null);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sp.edit().putBoolean("app_first_use", false).commit();
		startActivity(new Intent(GuideActivity.this, InitActivity.class));
		finish();
	}

}
