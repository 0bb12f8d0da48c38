/*
 * Subclass of DiscoverActivity that adds a static launcher method and otherwise uses the parent's
 * creation logic unchanged.
 */
package com.jh.mvp.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jh.menu.DiscoverActivity;

public class MyDiscoverActivity extends DiscoverActivity{
	
	public static void viewDiscover(Context context,String title) {
		// The launch intent always carries the same fixed string under the "TITLE" extra.
		Intent intent = new Intent();
		intent.setClass(context, MyDiscoverActivity.class);
		intent.putExtra("TITLE", "发现");
		context.startActivity(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
