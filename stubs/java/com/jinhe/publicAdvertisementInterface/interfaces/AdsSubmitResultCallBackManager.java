/*
 * Stand-in for the ad component's report relay (com.jinhe.publicAdvertisementInterface.
 * interfaces.AdsSubmitResultCallBackManager): holds the screen told of reported ad views. The
 * stand-in ad component reports nothing (see AdvertiseOperateManager), so it is never called.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

public class AdsSubmitResultCallBackManager {

	private static AdsSubmitResultCallBackManager instance;

	private IAdsSubmitCallBack callBack;

	public static synchronized AdsSubmitResultCallBackManager getInstance() {
		if (instance == null) {
			instance = new AdsSubmitResultCallBackManager();
		}
		return instance;
	}

	public void setCurrentActivity(IAdsSubmitCallBack callBack) {
		this.callBack = callBack;
	}
}
