package com.jh.square.bean;

/**
 * Request body of DelSupport: takes back the praise that a user gave a notice.
 */
public class DeleteSupportReqDTO {
	/**
	 * A praise is one user's on one notice, so both ids are needed to take it back.
	 */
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
