/*
 * Carries the fields of one picture-and-text post: its text, the author's id, name and icon, an
 * app id, thumbnail and full-size photo URL strings, an attached TopicParam list and an IUSInfoId.
 * All members are plain accessors with no checks. The only preset value is Source.
 */
package com.jh.square.bean;

import java.util.List;

public class IUSPicTextParamDTO {
	private String Content;
	
	private String UserId;
	
	private String UserName;
	
	private String UserIcon;
	
	private String AppId;
	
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

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getSmPhotoUrl() {
		return SmPhotoUrl;
	}

	public void setSmPhotoUrl(String smPhotoUrl) {
		SmPhotoUrl = smPhotoUrl;
	}

	public String getPhotoUrl() {
		return PhotoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		PhotoUrl = photoUrl;
	}

	private String SmPhotoUrl;
	
	private String PhotoUrl;//以,分割
	
	/**
	 * Starts at 9, the value for which NoticeContentDTO returns its own Content field and parses
	 * Data as DataSubmit.
	 */
	private int Source = 9;
	
	private List<TopicParam> Topic;
	
	private String IUSInfoId;
	
	

	/**
	 * Returns the list object exactly as set, or null if setTopic was never called.
	 */
	public List<TopicParam> getTopic() {
		return Topic;
	}

	public void setTopic(List<TopicParam> topic) {
		Topic = topic;
	}

	public String getIUSInfoId() {
		return IUSInfoId;
	}

	public void setIUSInfoId(String iUSInfoId) {
		IUSInfoId = iUSInfoId;
	}
	
	
}
