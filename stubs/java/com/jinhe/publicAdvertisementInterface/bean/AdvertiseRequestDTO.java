/*
 * Stand-in for the ad component's model (com.jinhe.publicAdvertisementInterface.bean.
 * AdvertiseRequestDTO): who asks the ad service for ads of which product type.
 */
package com.jinhe.publicAdvertisementInterface.bean;

public class AdvertiseRequestDTO {

	private String AppId;
	private String UserId;
	private int ProductType;
	private boolean IsAnon;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public int getProductType() {
		return ProductType;
	}

	public void setProductType(int productType) {
		ProductType = productType;
	}

	public boolean getIsAnon() {
		return IsAnon;
	}

	public void setIsAnon(boolean isAnon) {
		IsAnon = isAnon;
	}
}
