/*
 * Wraps a GetIUSInfoParam and adds its own AppId, which is stored apart from the param's AppId.
 */
package com.jh.square.bean;

public class GetIUSInfoFilterAppReqDTO {
	
	private GetIUSInfoParam param;
	
	private String AppId;

	public GetIUSInfoParam getParam() {
		return param;
	}

	public void setParam(GetIUSInfoParam param) {
		this.param = param;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}
	
	
	
	
	
}
