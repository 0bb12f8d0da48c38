/*
 * Stand-in for the maker's network helper (com.jh.utils.NetUtils): whether a connected network
 * exists.
 */
package com.jh.utils;

import android.content.Context;

import com.jh.net.NetworkUtils;

public class NetUtils {

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
