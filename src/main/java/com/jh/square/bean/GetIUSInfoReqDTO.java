/*
 * Pairs a UserId with a GetIUSInfoParam; this UserId is stored separately from the param's
 * LoginUserId.
 */
package com.jh.square.bean;

/**
 * 动态列表请求接口
 */
public class GetIUSInfoReqDTO {
	private String UserId;
	private GetIUSInfoParam param;
	public GetIUSInfoParam getParam() {
		return param;
	}
	public void setParam(GetIUSInfoParam param) {
		this.param = param;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	
}
