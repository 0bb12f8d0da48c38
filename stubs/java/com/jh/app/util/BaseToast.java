/*
 * Stand-in for the maker's toast helper (com.jh.app.util.BaseToast): one reusable Toast.
 */
package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

public class BaseToast {

	private static BaseToast instance;
	private Toast toast;

	private BaseToast(Context context) {
		toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
	}

	/** Returns the shared toast with its text set to the given message. */
	public static BaseToast getInstance(Context context, String message) {
		if (instance == null) {
			instance = new BaseToast(context);
		}
		instance.toast.setText(message);
		return instance;
	}

	public void show() {
		toast.show();
	}
}
