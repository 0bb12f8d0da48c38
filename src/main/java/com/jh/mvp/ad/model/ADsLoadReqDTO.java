/*
 * Request payload for loading ads: the number of ads wanted, added to the inherited request
 * fields.
 */
package com.jh.mvp.ad.model;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseRequestDTO;

/**
 * 
 * <br>
 * Description: 广告请求实体封装类<br>
 */
public class ADsLoadReqDTO extends AdvertiseRequestDTO {
	
	/**广告个数
	 */
	private int ADNum;

	public int getADNum() {
		return ADNum;
	}

	public void setADNum(int aDNum) {
		ADNum = aDNum;
	}
}
