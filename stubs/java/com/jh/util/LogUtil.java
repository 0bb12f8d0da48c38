/*
 * Stand-in for the maker's log helper (com.jh.util.LogUtil), over android.util.Log.
 */
package com.jh.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {

	private static final String TAG = "JH";
	private final String tag;

	private LogUtil(String tag) {
		this.tag = tag;
	}

	public static LogUtil newInstance(Context context) {
		return new LogUtil(context == null ? TAG : context.getClass().getSimpleName());
	}

	public static void println(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public void info(String message) {
		Log.i(tag, String.valueOf(message));
	}
}
