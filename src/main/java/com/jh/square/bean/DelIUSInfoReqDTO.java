/*
 * Request holding two strings, an IUSInfo id and a user id, with plain accessors; both stay null
 * until set.
 */
package com.jh.square.bean;

public class DelIUSInfoReqDTO {
	private String IUSInfoId;
	private String UserId;
	public String getIUSInfoId() {
		return IUSInfoId;
	}
	public void setIUSInfoId(String iUSInfoId) {
		IUSInfoId = iUSInfoId;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	
}
