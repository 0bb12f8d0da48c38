/*
 * Shows a translucent daily red-paper screen, or runs the ad-lottery task when the screen may not
 * be shown to the user. The static startView decides which, using a ShowRedPaperManager created
 * once and kept for the process. It records that the red paper has started before deciding, and
 * each showing is saved per user. On the screen, the login button opens login when the user is not
 * logged in and closes the screen; the close icon and the picture only close it.
 */
package com.pelmedor.gold.redpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.lottery.adlottery.GetADLotteryTask;

public class ShowRedPaperEveryday extends BaseCollectActivity implements
		View.OnClickListener {
	private Button bt_gotoLogin;
	private ImageView imageView,iv_every_day_view_close;
	/**
	 * These fields are static, so the values set by the latest startView call are shared across
	 * all calls and instances.
	 */
	private static Context context;
	private static ShowRedPaperManager manager;
	private static ConcurrenceExcutor concurrenceExcutor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.show_redpaper_everyday_layout);
		initView();
		initViewListener();
	}

	public static void startView(Context contextparent, String userId) {
		if (manager == null)
			manager = new ShowRedPaperManager();
		context = contextparent;
		// This flag is written as true on every call, before the show-or-lottery decision.
		AppSystem.getInstance()
				.getContext()
				.getSharedPreferences("startRedpaper", Context.MODE_PRIVATE)
				.edit().putBoolean("redpaperStarted", true).commit();

		// The showing is saved right after the activity is started, so the same user is not shown
		// the screen again while the manager refuses it.
		if (manager.canShowRedPaperView(userId)) {
			Intent intent = new Intent(context, ShowRedPaperEveryday.class);
			context.startActivity(intent);
			manager.saveHasShown(userId);
		} else
			gotoDialogLottery(context);
	}

	private static void gotoDialogLottery(Context context) {
		concurrenceExcutor = new ConcurrenceExcutor(1);
		// The context is cast to Activity, so startView must be given an Activity whenever the
		// lottery path is taken.
		GetADLotteryTask getADLotteryTask = new GetADLotteryTask(
				(Activity) context);
		// Each call creates a new single-task executor, so the "if not exist" check only applies
		// within that one executor.
		concurrenceExcutor.executeTaskIfNotExist(getADLotteryTask);
	}

	private void initView() {
		bt_gotoLogin = (Button) findViewById(R.id.bt_redpapergotologin);
		imageView = (ImageView) findViewById(R.id.show_redpaper_piczone);
		iv_every_day_view_close = (ImageView)findViewById(R.id.iv_every_day_view_close);
	}

	private void initViewListener() {
		bt_gotoLogin.setOnClickListener(this);
		imageView.setOnClickListener(this);
		iv_every_day_view_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == bt_gotoLogin) {
			if (!ILoginService.getIntance().isUserLogin()) {
				LoginActivity.startLogin(this);
			}
			// The screen closes even when login is started, and the login screen opens on top of
			// it.
			finish();
		}  else if (v== iv_every_day_view_close || v == imageView) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

}
