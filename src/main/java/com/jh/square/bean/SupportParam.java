package com.jh.square.bean;

/**
 * Praise of a notice, sent to AddSupport under the key dto (SupportReqDTO). SubmitNoticePraiseTask
 * builds the local praise row from these values.
 */
public class SupportParam {
	private String IUSInfoId;
	private String UserId;
	private String UserName;
	private String UserIcon;
	/**
	 * AppId has only a setter; it goes out with the request but is not read back through this
	 * class.
	 */
	private String AppId;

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

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserIcon() {
		return UserIcon;
	}

	public void setUserIcon(String userIcon) {
		UserIcon = userIcon;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}
}
