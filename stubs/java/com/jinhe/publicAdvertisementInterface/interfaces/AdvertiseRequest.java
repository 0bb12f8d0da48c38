/*
 * Stand-in for the ad component's request wrapper (com.jinhe.publicAdvertisementInterface.
 * interfaces.AdvertiseRequest): the body of an ad request, {"dto": {...}}.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseRequestDTO;

public class AdvertiseRequest {

	private AdvertiseRequestDTO dto;

	public AdvertiseRequestDTO getDto() {
		return dto;
	}

	public void setDto(AdvertiseRequestDTO dto) {
		this.dto = dto;
	}
}
