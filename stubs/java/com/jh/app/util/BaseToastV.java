/*
 * Stand-in for the maker's toast helper (com.jh.app.util.BaseToastV): short toasts through one
 * reusable Toast.
 */
package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

public class BaseToastV {

	private static BaseToastV instance;
	private final Context context;
	private Toast toast;

	private BaseToastV(Context context) {
		this.context = context.getApplicationContext();
	}

	public static BaseToastV getInstance(Context context) {
		if (instance == null) {
			instance = new BaseToastV(context);
		}
		return instance;
	}

	public void showToastShort(String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
