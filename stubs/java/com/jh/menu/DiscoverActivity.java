/*
 * Stand-in for the maker's menu component (com.jh.menu.DiscoverActivity): the "discover" screen,
 * titled with the TITLE extra; no discover entries are configured in this app.
 */
package com.jh.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class DiscoverActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		String title = getIntent().getStringExtra("TITLE");
		text.setText(title == null ? "" : title);
		setContentView(text);
	}
}
