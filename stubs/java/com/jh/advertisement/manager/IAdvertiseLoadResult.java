/*
 * Stand-in for the ad component's interface (com.jh.advertisement.manager.IAdvertiseLoadResult):
 * the outcome of loading the ads of a place.
 */
package com.jh.advertisement.manager;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.util.List;

public interface IAdvertiseLoadResult {

	void success(List<AdvertiseResponseDTO> advertiseDtos);

	void faild(String errMeg);
}
