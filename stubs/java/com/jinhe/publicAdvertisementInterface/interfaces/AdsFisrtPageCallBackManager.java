/*
 * Stand-in for the ad component's start page relay (com.jinhe.publicAdvertisementInterface.
 * interfaces.AdsFisrtPageCallBackManager): passes the start page ad's outcome to the screen that
 * registered last.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

public class AdsFisrtPageCallBackManager {

	private static AdsFisrtPageCallBackManager instance;

	private IAdsFisrtPageCallBack callBack;

	public static synchronized AdsFisrtPageCallBackManager getInstance() {
		if (instance == null) {
			instance = new AdsFisrtPageCallBackManager();
		}
		return instance;
	}

	public void setCurrentActivity(IAdsFisrtPageCallBack callBack) {
		this.callBack = callBack;
	}

	public void notifyFirstPageLoadSuccess(AdvertiseResponseDTO advertisebean, String location) {
		if (callBack != null) {
			callBack.loadAdsSuccess(advertisebean, location);
		}
	}

	public void notifyFirstPageLoadFaild(String errMsg) {
		if (callBack != null) {
			callBack.loadAdsFailed(errMsg);
		}
	}
}
