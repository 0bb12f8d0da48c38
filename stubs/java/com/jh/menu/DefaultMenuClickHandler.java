/*
 * Stand-in for the maker's menu component (com.jh.menu.DefaultMenuClickHandler): opens a menu
 * entry's activity, or else its address in the browser.
 */
package com.jh.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class DefaultMenuClickHandler {

	/** Returns true when the entry led somewhere. */
	public boolean click(Context context, JHMenuItem item) {
		if (!TextUtils.isEmpty(item.getClassName())) {
			Intent intent = new Intent();
			intent.setClassName(context, item.getClassName());
			if (!(context instanceof android.app.Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}
		if (!TextUtils.isEmpty(item.getURL())) {
			gotoBrowers(item, context);
			return true;
		}
		return false;
	}

	/** Opens the entry's address with the system browser. */
	public void gotoBrowers(JHMenuItem item, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getURL().trim()));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
