package com.jh.square.message;

import java.util.Date;

/**
 * A comment that reached the user as a square message; NoticeCommentDao.addNoticeComment keeps it
 * as a visible, sent comment of its notice. The field names are the message's JSON keys.
 */
public class CommentMessage {
	/**
	 * There are no setters: the members are filled only by parsing the message.
	 */
	private String Id;
	private String IUSInfoId;
	private String UserId;
	private String UserName;
	private String UserIcon;
	private String CometContent;
	private Date SubTime;
	private String AppId;

	public String getId() {
		return Id;
	}

	public String getIUSInfoId() {
		return IUSInfoId;
	}

	public String getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public String getUserIcon() {
		return UserIcon;
	}

	public String getCometContent() {
		return CometContent;
	}

	/**
	 * The JSON key is SubTime; the getter is named getCometTime.
	 */
	public Date getCometTime() {
		return SubTime;
	}

	public String getAppId() {
		return AppId;
	}
}
