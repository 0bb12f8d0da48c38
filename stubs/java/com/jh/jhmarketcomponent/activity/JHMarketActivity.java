/*
 * Stand-in for the maker's app market component
 * (com.jh.jhmarketcomponent.activity.JHMarketActivity). The market is not part of this app: the
 * screen only says so.
 */
package com.jh.jhmarketcomponent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class JHMarketActivity extends Activity {

	public static void startJHMarket(Context context) {
		Intent intent = new Intent(context, JHMarketActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("应用市场暂不可用");
		setContentView(text);
	}
}
