/*
 * Stand-in for the ad component's model (com.jinhe.publicAdvertisementInterface.bean.
 * AdvertiseResponseDTO): one ad as the ad service sends it.
 */
package com.jinhe.publicAdvertisementInterface.bean;

import java.io.Serializable;

public class AdvertiseResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ADId;
	private String ImageUrl;
	private String Content;
	private String URL;

	public String getADId() {
		return ADId;
	}

	public void setADId(String aDId) {
		ADId = aDId;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url;
	}
}
