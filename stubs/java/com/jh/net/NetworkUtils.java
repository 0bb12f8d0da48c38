/*
 * Stand-in for the maker's network helper (com.jh.net.NetworkUtils): whether a connected network
 * exists, from ConnectivityManager.
 */
package com.jh.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Same as isNetworkAvailable (both spellings are called). */
	public static boolean isNetworkAvaliable(Context context) {
		return isNetworkAvailable(context);
	}
}
