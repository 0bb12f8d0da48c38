/*
 * Builds the grid of ways to earn gold. onCreate creates one GetEarnItemsTask with this activity
 * as its callback and runs it, and the reload view runs that same task object again. The task
 * answers either through initItemsData, which appends the local ways, stores the list and shows
 * it, or through getItemsFail, which shows whatever the store holds. showItems switches between
 * the reload view and the grid, and gives the grid a new adapter whose taps come back to
 * doClickTask.
 */
package com.pelmedor.gold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.pelmedor.gold.adapter.GoldEarnMethodsAdapter;
import com.pelmedor.gold.controller.IClickEarnItemCallBack;
import com.pelmedor.gold.controller.IGetEarnItemsCallBack;
import com.pelmedor.gold.controller.LocalAppManager;
import com.pelmedor.gold.db.GoldEarnMethodDBHelper;
import com.pelmedor.gold.dto.GoldTuple;
import com.pelmedor.gold.dto.GoldTupleDTO;
import com.pelmedor.gold.task.GetEarnItemsTask;

import java.util.List;

/**
 * "赚金币": the ways to earn gold, from the server (kept in the local copy) or, without an answer,
 * from the local copy. A tap opens the way's page, or its activity for a local one.
 */
public class EarnGoldMethodsActivity extends BaseCollectActivity implements
		IGetEarnItemsCallBack, IClickEarnItemCallBack {
	private GridView gridView;
	private View reloadView;
	/**
	 * Kept so the reload view can run the same task again; it is created in onCreate, before any
	 * click can reach the reload listener.
	 */
	private GetEarnItemsTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_earn_gold_methods);
		findViewById(R.id.earn_gold_methods_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.earn_gold_methods_gv);
		reloadView = findViewById(R.id.earn_gold_methods_reload);
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				excuteTask(task);
			}
		});
		task = new GetEarnItemsTask(this);
		task.setCallBack(this);
		excuteTask(task);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a page opened from here may have taken its red spot away
		if (gridView.getAdapter() != null) {
			((GoldEarnMethodsAdapter) gridView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void initItemsData(GoldTuple dto) {
		List<GoldTupleDTO> data = dto.getData();
		// The local ways are placed after the server's, so the stored list and the grid both hold
		// the two kinds together.
		data.addAll(LocalAppManager.getUserEarnMethodItems());
		// Stored before showing, so a later failed load can show this same list through
		// getItemsFail.
		GoldEarnMethodDBHelper.getInstance().insertItems(data);
		showItems(data);
	}

	@Override
	public void getItemsFail() {
		// Falls back to the stored list; an empty store leads to the reload view.
		showItems(GoldEarnMethodDBHelper.getInstance().getAllWebApp());
	}

	private void showItems(List<GoldTupleDTO> data) {
		// With no items, only the reload view shows, and a tap on it asks the server again.
		if (data.size() == 0) {
			reloadView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			return;
		}
		reloadView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		// Each result gets a new adapter, so a reload replaces the grid's whole list.
		GoldEarnMethodsAdapter adapter = new GoldEarnMethodsAdapter(data, this);
		adapter.setCallBack(this);
		gridView.setAdapter(adapter);
	}

	@Override
	public void doClickTask(String hrefUrl, String webName, String code) {
		// Every tap needs a logged-in user; without one, only the login screen opens and the tap
		// goes no further.
		if (!ILoginService.getIntance().isUserLogin()) {
			LoginActivity.startLogin(this);
		} else if (!TextUtils.isEmpty(hrefUrl)) {
			Intent intent = new Intent(this, BaseWebContentActivity.class);
			// Example: hrefUrl "H" and app id "A" give "H?appId=A".
			String url = hrefUrl + "?appId=" + AppSystem.getInstance().getAppId();
			// Only the way with code LotteryInfo, matched ignoring case, also gets the session id
			// and the device id in its address, plus the "from" extra.
			if (code != null && code.equalsIgnoreCase("LotteryInfo")) {
				url += "&sessionId=" + ContextDTO.getCurrentSessionId() + "&deviceId="
						+ ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId();
				intent.putExtra("from", "fromLottery");
			}
			intent.putExtra("url", url);
			intent.putExtra("name", webName);
			intent.putExtra("code", code);
			startActivity(intent);
		} else if (!TextUtils.isEmpty(webName)) {
			// a local way to earn gold: webName is the class name of its activity
			Intent intent = new Intent();
			// For a way with no page address, webName names an activity class in this app's
			// package.
			intent.setClassName(this, webName);
			startActivity(intent);
		}
	}
}
