/*
 * Stand-in for the ad component's interface (com.jinhe.publicAdvertisementInterface.interfaces.
 * IAdsSubmitCallBack): the result of reporting an ad view or click.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;

public interface IAdsSubmitCallBack {

	void loadAdsSuccess(String adsSubmitRequestDTO);

	void loadAdsFailed(String errMsg);

	void loadAdsSuccessOO(AdsSubmitRequestDTO dto);
}
