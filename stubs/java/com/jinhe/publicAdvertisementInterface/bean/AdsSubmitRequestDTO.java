/*
 * Stand-in for the ad component's model (com.jinhe.publicAdvertisementInterface.bean.
 * AdsSubmitRequestDTO): an ad view or click reported to the ad service.
 */
package com.jinhe.publicAdvertisementInterface.bean;

public class AdsSubmitRequestDTO {

	private String ADId;

	public String getADId() {
		return ADId;
	}

	public void setADId(String aDId) {
		ADId = aDId;
	}
}
