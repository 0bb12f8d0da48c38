package com.jh.mvp.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device. getNetworkType answers 1 for wifi, 0 for a mobile (metered)
 * connection and -1 when no network is connected.
 */
public class NetworkUtils {

	public static boolean isNetworkAvaliable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Every type other than wifi, ethernet and bluetooth included, reports 0.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
