/*
 * Stand-in for the ad component's interface (com.jinhe.publicAdvertisementInterface.interfaces.
 * IAdsFisrtPageCallBack): the start page ad is ready (its picture saved at location) or not.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

public interface IAdsFisrtPageCallBack {

	void loadAdsSuccess(AdvertiseResponseDTO advertisebean, String location);

	void loadAdsFailed(String errMsg);
}
