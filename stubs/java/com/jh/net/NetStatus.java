/*
 * Stand-in for the maker's network helper (com.jh.net.NetStatus): whether a connected network
 * exists.
 */
package com.jh.net;

import android.content.Context;

public class NetStatus {

	public static boolean hasNet(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
