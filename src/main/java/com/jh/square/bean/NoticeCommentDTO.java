/*
 * Carries one comment as a Serializable value object: its author, text, audio and time, the entry
 * it belongs to, and app details, plus two client-side flags for deletion and send state. Several
 * getters are aliases over the same field, so the name used to read a value may differ from the
 * name used to write it. Only getCommentUserName computes anything, substituting a fixed name when
 * UserName is empty.
 */
package com.jh.square.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 评论数据项
 */
public class NoticeCommentDTO implements Serializable {

	/**
	 * Serialized instances stay readable only while this number is unchanged; changing it makes
	 * previously serialized comments fail to deserialize.
	 */
	private static final long serialVersionUID = -8901939115766971057L;
	private String AndroidPackage;
	private String AndroidUrl;
	private String AppId;
	private String AppName;
	private int AppType;
	private String CometAudio;
	private String UserIcon;
	private String UserId;
	private String UserName;
	private String Replyuid;
	private String replyName;

	/**
	 * 是否需要删除
	 */
	private boolean isDelete = false;
	/**
	 * 发送状态
	 */
	private boolean SendState = true;
	/**
	 * 评论内容
	 */
	private String CometContent;
	/**
	 * 发表时间
	 */
	private Date SubTime;
	/**
	 * 发表用户Id 
	 */
	private String CometUserId;
	/**
	 * 评论ID
	 */
	private String Id;
	/**
	 * IUSInfoId
	 */
	private String IUSInfoId;
	
	public String getAndroidPackage() {
		return AndroidPackage;
	}

	public void setAndroidPackage(String androidPackage) {
		AndroidPackage = androidPackage;
	}

	public String getAndroidUrl() {
		return AndroidUrl;
	}

	public void setAndroidUrl(String androidUrl) {
		AndroidUrl = androidUrl;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public int getAppType() {
		return AppType;
	}

	public void setAppType(int appType) {
		AppType = appType;
	}

	public String getCometAudio() {
		return CometAudio;
	}

	public void setCometAudio(String cometAudio) {
		CometAudio = cometAudio;
	}

	public String getUserIcon() {
		return UserIcon;
	}

	public void setUserIcon(String userIcon) {
		UserIcon = userIcon;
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


	public String getReplyuid() {
		return Replyuid;
	}

	public void setReplyuid(String replyuid) {
		Replyuid = replyuid;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public boolean isSendState() {
		return SendState;
	}

	public void setSendState(boolean sendState) {
		SendState = sendState;
	}

	public String getCometContent() {
		return CometContent;
	}

	public void setCometContent(String cometContent) {
		CometContent = cometContent;
	}

	/**
	 * getCometTime and setCometTime read and write SubTime; there is no separate comet-time field.
	 */
	public Date getCometTime() {
		return SubTime;
	}

	public void setCometTime(Date cometTime) {
		SubTime = cometTime;
	}

	/**
	 * Uses CometUserId, which is independent of the UserId field behind getUserId.
	 */
	public String getCometUsrId() {
		return CometUserId;
	}

	public void setCometUsrId(String cometUsrId) {
		CometUserId = cometUsrId;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	/**
	 * getNoticeId and setNoticeId read and write the IUSInfoId field.
	 */
	public String getNoticeId() {
		return IUSInfoId;
	}

	public void setNoticeId(String noticeId) {
		IUSInfoId = noticeId;
	}

	/**
	 * Shares UserIcon with getUserIcon and setUserIcon.
	 */
	public String getCommentUserPhotoUrl() {
		return UserIcon;
	}

	public void setCommentUserPhotoUrl(String commentUserPhotoUrl) {
		UserIcon = commentUserPhotoUrl;
	}

	/**
	 * Unlike getUserName, this returns a fixed fallback name when UserName is null or empty, so
	 * the result is never null or empty.
	 */
	public String getCommentUserName() {
		return TextUtils.isEmpty(UserName) ? "佚名" : UserName;
	}

	public void setCommentUserName(String commentUserName) {
		UserName = commentUserName;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

}
