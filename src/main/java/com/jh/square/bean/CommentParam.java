package com.jh.square.bean;

/**
 * A comment on a notice, sent to AddComment under the key dto (CommentReqDTO). Replyuid and
 * ReplyName name the user answered, or stay null for a plain comment.
 */
public class CommentParam {
	/**
	 * Every member starts null and is sent as set; no setter checks its value.
	 */
	private String IUSInfoId;
	private String UserId;
	private String UserName;
	private String UserIcon;
	private String CometContent;
	private String Replyuid;
	private String ReplyName;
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

	public String getCometContent() {
		return CometContent;
	}

	public void setCometContent(String cometContent) {
		CometContent = cometContent;
	}

	public String getReplyuid() {
		return Replyuid;
	}

	public void setReplyuid(String replyuid) {
		Replyuid = replyuid;
	}

	public String getReplyName() {
		return ReplyName;
	}

	public void setReplyName(String replyName) {
		ReplyName = replyName;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}
}
