/*
 * Turns connectivity and airplane-mode broadcasts into ConnectivityListener callbacks. For a
 * connectivity change it reads the active network from ConnectivityManager, maps it to one of the
 * four NETWORK_TYPE_ constants and calls onConnected. It calls onDisconnected when the broadcast
 * reports no connectivity or there is no connected network. For airplane mode it reads the current
 * setting and passes it to every listener. Nothing is received until register is called with a
 * context.
 */
package com.jh.mvp.common.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 网络变化监听接收器
 * 
 */
public class ConnectivityReceiver extends BaseReceiver<ConnectivityListener> {

	/** WIFI state*/
	public static final int NETWORK_TYPE_WIFI = 0;

	/** LTE state*/
	public static final int NETWORK_TYPE_4G = 1;

	/** 3G state*/
	public static final int NETWORK_TYPE_3G = 2;

	/** 2G state*/
	public static final int NETWORK_TYPE_2G = 3;

	/** 网络连接状态改变广播action */
	private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/** 飞行模式状态改变广播action*/
	private static final String AIRPLANE_MODE_CHANGE_ACTION = "android.intent.action.AIRPLANE_MODE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(CONNECTIVITY_CHANGE_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// EXTRA_NO_CONNECTIVITY is inverted here, so a broadcast without that extra counts as
			// connected.
			boolean connResult = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);
			boolean isFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

			NetworkInfo network = connectivityManager.getActiveNetworkInfo();

			// The network is classified again for each listener, but the result is the same each
			// time because it depends only on the broadcast and the active network.
			if (mListeners != null && mListeners.size() > 0) {
				for (ConnectivityListener listener : mListeners) {
					if (connResult && null != network && network.isConnected()) {
						int mNetType = network.getType();
						int mSubType = network.getSubtype();
						// A connected network that is not WiFi, WiMAX or mobile matches no branch,
						// so listeners get no callback for it.
						if (mNetType == ConnectivityManager.TYPE_WIFI
								|| mNetType == ConnectivityManager.TYPE_WIMAX) {
							listener.onConnected(context, NETWORK_TYPE_WIFI, network);
						} else if (mNetType == ConnectivityManager.TYPE_MOBILE) {
							switch (mSubType) {
								case TelephonyManager.NETWORK_TYPE_LTE: // 4G
								case TelephonyManager.NETWORK_TYPE_EHRPD:
								case TelephonyManager.NETWORK_TYPE_EVDO_A:
									listener.onConnected(context, NETWORK_TYPE_4G, network);
									break;
								case TelephonyManager.NETWORK_TYPE_CDMA:
								case TelephonyManager.NETWORK_TYPE_1xRTT:
								case TelephonyManager.NETWORK_TYPE_EDGE:
								case TelephonyManager.NETWORK_TYPE_IDEN:
								case TelephonyManager.NETWORK_TYPE_GPRS:
									listener.onConnected(context, NETWORK_TYPE_2G,
											network);
									break;
								// Any mobile subtype not listed above, including unknown ones, is
								// reported as 3G.
								default:
									listener.onConnected(context, NETWORK_TYPE_3G,
											network);
									break;
							}
						}
					} else if (!connResult || null == network
							|| !network.isConnected() || isFailOver) {
						listener.onDisconnected(context);
					}
				}
			}
		} else if (action.equals(AIRPLANE_MODE_CHANGE_ACTION)) {
			for (ConnectivityListener listener : mListeners) {
				listener.onAirplaneModeChanged(context, isAirplaneModeOn(context));
			}
		}
	}

	/**
	 * 是否开启飞行模式
	 */
	private boolean isAirplaneModeOn(Context ctx) {
		// Reads the setting at the moment the broadcast is handled rather than from an intent
		// extra. 0 means off and any other value means on.
		return Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	public void register(Context appContext) {
		appContext.registerReceiver(this, new IntentFilter(CONNECTIVITY_CHANGE_ACTION));
		appContext.registerReceiver(this, new IntentFilter(AIRPLANE_MODE_CHANGE_ACTION));
	}
}
