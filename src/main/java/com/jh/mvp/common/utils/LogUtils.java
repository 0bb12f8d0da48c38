/*
 * Lazily created singleton that forwards each level method unchanged to android.util.Log.
 */
package com.jh.mvp.common.utils;

import android.util.Log;

public class LogUtils {

	private static LogUtils log;

	private LogUtils() {
	}

	/**
	 * Creates the instance on first call, without locking.
	 */
	public static LogUtils getInst() {

		if (log == null) {
			log = new LogUtils();
		}

		return log;
	}

	public void logV(String tag, String value) {
		Log.v(tag, value);
	}

	public void logD(String tag, String value) {
		Log.d(tag, value);
	}

	public void logI(String tag, String value) {
		Log.i(tag, value);
	}

	public void logW(String tag, String value) {
		Log.w(tag, value);
	}

	public void logE(String tag, String value) {
		Log.e(tag, value);
	}
}
