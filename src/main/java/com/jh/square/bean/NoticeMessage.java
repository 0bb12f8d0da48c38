package com.jh.square.bean;

import java.util.Date;

/**
 * One row of the user's square messages: a comment on, or a praise of, one of the user's notices,
 * or a reply to the user (NoticeMainDao.getNoitceMessage). A praise has an empty content.
 */
public class NoticeMessage {
	/**
	 * messageId, noticeid and userid have setters but no getters, so nothing reads them back
	 * through this class.
	 */
	private String messageId;
	private String noticeid;
	private String userid;
	private String username;
	private String userPhoto;
	private String content;
	/**
	 * The time of the comment, praise or reply.
	 */
	private Date time;

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
