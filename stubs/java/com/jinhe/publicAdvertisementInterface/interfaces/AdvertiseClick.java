/*
 * Stand-in for the ad component's interface (com.jinhe.publicAdvertisementInterface.interfaces.
 * AdvertiseClick): an ad in an ad view was clicked.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

public interface AdvertiseClick {

	void advertiseOnClick(AdvertiseResponseDTO res, int adsType);
}
