package com.jh.mvp.common.receiver;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * 网络接入状态改变监听
 *
 */
public interface ConnectivityListener {

	/**
	 * 网络连接成功
	 *
	 * @param networkType 接入网络类型 {@link ConnectivityReceiver#NETWORK_TYPE_WIFI},
	 *                    {@link ConnectivityReceiver#NETWORK_TYPE_4G},
	 *                    {@link ConnectivityReceiver#NETWORK_TYPE_3G}
	 *                    or {@link ConnectivityReceiver#NETWORK_TYPE_2G}
	 * @param network  网络信息
	 */
	void onConnected(Context ctx, int networkType, NetworkInfo network);

	/**
	 * 网络连接断开
	 */
	void onDisconnected(Context ctx);

	/**
	 * 飞行模式开启状态改变
	 *
	 * @param ctx        context object
	 * @param enabled    true if airplane mode is on
	 */
	void onAirplaneModeChanged(Context ctx, boolean enabled);
}
