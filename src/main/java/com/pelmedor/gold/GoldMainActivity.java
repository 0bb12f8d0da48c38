package com.pelmedor.gold;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.cash.InterfaceUrlManager;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;
import com.pelmedor.gold.util.ViewUtil;
import com.pelmedor.gold.view.GoldAcountView;
import com.pelmedor.gold.view.MyGoldView;
import com.pelmedor.gold.view.MyGoldViewNew;

import java.util.HashMap;
import java.util.List;

/**
 * The gold screen: three tabs, my gold (MyGoldViewNew: balance, what gold is, ways to earn it),
 * the income ranking (MyGoldView) and the gold account's months and trades (GoldAcountView).
 * The views run their requests through this activity; the refresh button turns while one runs.
 * Extras: "imessage" (opened from a gold message: the balance is asked again) and "cashgold"
 * (a withdrawal was refused).
 */
public class GoldMainActivity extends BaseCollectActivity implements View.OnClickListener {
	/** The user whose gold is shown, read from the login service when the screen shows. */
	public static String userId;
	/**
	 * Read together with userId by readUser.
	 */
	public static String userName;
	/** Address of the user's photo; the photo stays the default one while it is empty. */
	public static String photoUrl;

	private ImageView refreshView;
	private Animation refreshAnimation;
	private RadioButton tabMyGold;
	private RadioButton tabRank;
	private RadioButton tabAcount;
	private MyGoldViewNew myGoldViewNew;
	private MyGoldView myGoldView;
	private GoldAcountView goldAcountView;
	/**
	 * Set when the tab is first shown. refreshAll and the recharge result reload only tabs that
	 * have loaded once.
	 */
	private boolean rankLoaded;
	private boolean acountLoaded;
	/**
	 * The user the views were last loaded for. onResume compares it with userId to reload after a
	 * change of user.
	 */
	private String loadedUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gold_main);
		// Must run before the loads below, since GetNoUsedEarnsTask sends the static userId.
		readUser();
		findViewById(R.id.gold_main_back).setOnClickListener(this);
		refreshView = (ImageView) findViewById(R.id.gold_main_refresh);
		refreshView.setOnClickListener(this);
		refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		tabMyGold = (RadioButton) findViewById(R.id.gold_main_tab_mygold);
		tabRank = (RadioButton) findViewById(R.id.gold_main_tab_rank);
		tabAcount = (RadioButton) findViewById(R.id.gold_main_tab_acount);
		tabMyGold.setOnClickListener(this);
		tabRank.setOnClickListener(this);
		tabAcount.setOnClickListener(this);

		FrameLayout content = (FrameLayout) findViewById(R.id.gold_main_content);
		myGoldViewNew = new MyGoldViewNew(this);
		myGoldView = new MyGoldView(this);
		goldAcountView = new GoldAcountView(this);
		// All three views stay attached and showTab only switches visibility, so each keeps its
		// state across tab changes.
		content.addView(myGoldViewNew, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		content.addView(myGoldView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		content.addView(goldAcountView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Only my gold loads now; the ranking and the account wait for their tab.
		showTab(tabMyGold);

		loadedUserId = userId;
		myGoldViewNew.excuteWebTask();
		// Fetches the codes of untried ways, which drive the red spots.
		excuteTask(new GetNoUsedEarnsTask());
		// The extras act both on a new screen and, through onNewIntent, on one already open.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent from now on.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getBooleanExtra("imessage", false)) {
			myGoldViewNew.notifyGoldNumber();
		}
		// Only the extra's presence counts; its value is never read.
		if (intent.getStringExtra("cashgold") != null) {
			Toast.makeText(this, R.string.your_applcation_fail_please_contact, Toast.LENGTH_LONG)
					.show();
		}
	}

	private void readUser() {
		ILoginService loginService = ILoginService.getIntance();
		userId = loginService.getLoginUserId();
		userName = loginService.getLoginUserName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a login or logout elsewhere the screen is loaded again for the new user.
		readUser();
		// TextUtils.equals takes two nulls as equal, so a screen opened while logged out stays as
		// it is until someone logs in.
		if (!TextUtils.equals(userId, loadedUserId)) {
			loadedUserId = userId;
			refreshAll();
		}
		// Spots are redrawn on every resume, since a page opened from here may have cleared one.
		myGoldViewNew.showNewItemSpot();
		myGoldView.showNewItemSpot();
	}

	private void refreshAll() {
		myGoldViewNew.excuteWebTask();
		if (rankLoaded) {
			myGoldView.excuteWebTask();
		}
		if (acountLoaded) {
			goldAcountView.getNetData(true, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1: back from RechargeActivityNew
		if (requestCode == 1) {
			myGoldViewNew.notifyGoldNumber();
			// The ranking is asked again only when it has loaded once.
			if (rankLoaded) {
				myGoldView.notifyGoldNumber();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gold_main_back) {
			finish();
		} else if (v == refreshView) {
			if (tabMyGold.isChecked()) {
				myGoldViewNew.excuteWebTask();
			} else if (tabRank.isChecked()) {
				myGoldView.excuteWebTask();
			} else {
				goldAcountView.getNetData(true, null);
			}
		} else if (v instanceof RadioButton) {
			showTab((RadioButton) v);
		}
	}

	/**
	 * Shows the tab's view; the ranking and the account load when they are first shown.
	 */
	private void showTab(RadioButton tab) {
		// Each tab is checked or unchecked here, so this does not rely on them sharing a
		// RadioGroup.
		tabMyGold.setChecked(tab == tabMyGold);
		tabRank.setChecked(tab == tabRank);
		tabAcount.setChecked(tab == tabAcount);
		myGoldViewNew.setVisibility(tab == tabMyGold ? View.VISIBLE : View.GONE);
		myGoldView.setVisibility(tab == tabRank ? View.VISIBLE : View.GONE);
		goldAcountView.setVisibility(tab == tabAcount ? View.VISIBLE : View.GONE);
		if (tab == tabRank && !rankLoaded) {
			rankLoaded = true;
			myGoldView.excuteWebTask();
			myGoldView.onFooterRefresh(null);
		} else if (tab == tabAcount && !acountLoaded) {
			acountLoaded = true;
			goldAcountView.getNetData(true, null);
		}
	}

	/**
	 * A request of the gold views starts: the refresh button turns. Called from the request's
	 * own thread.
	 */
	public void registerTask() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Starts only when the button is not already turning, so overlapping requests do
				// not restart the turn.
				if (refreshView.getAnimation() == null) {
					refreshView.startAnimation(refreshAnimation);
				}
			}
		});
	}

	/**
	 * A request of the gold views ended: the refresh button stops and the progress view closes.
	 */
	public void stopAnimation() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first request to end stops the button even if others still run, and the
				// progress view closes with it.
				refreshView.clearAnimation();
				ViewUtil.dimissProgressView(GoldMainActivity.this);
			}
		});
	}

	/**
	 * A short message of the gold views, such as a failed load.
	 */
	public void showToast(int resId) {
		// Unlike registerTask and stopAnimation, this does not post to the main thread, so callers
		// must already be on it.
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The codes of the ways to earn gold that the user has not tried, for their red spots.
	 */
	private class GetNoUsedEarnsTask extends BaseTask {
		private List<String> codes;

		@Override
		public void doTask() throws JHException {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("ApplicationContext", ContextDTO.getEncodedString());
			try {
				JHHttpClient webClient = ContextDTO.getWebClient();
				// 30000 ms is a 30 second connect timeout.
				webClient.setConnectTimeout(30000);
				webClient.setRetryTimes(1);
				webClient.setHeaders(headers);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("appId", AppSystem.getInstance().getAppId());
				map.put("userId", userId);
				String str = webClient.request(InterfaceUrlManager.GETNOUSEREARN_NEW(),
						GsonUtil.toJson(map));
				codes = GsonUtil.parseList(str, String.class);
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void success() {
			super.success();
			if (codes != null) {
				// The codes are kept in the manager, which the adapters read for their spots.
				NewEarnGoldMethodMessageManager.getManager(GoldMainActivity.this).setNoUserEarns(
						codes);
				myGoldViewNew.showNewItemSpot();
				myGoldView.showNewItemSpot();
			}
		}
	}
}
