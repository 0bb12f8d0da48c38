/*
 * Holds one praise record on a notice: app details, ids, the praising user's name and icon, a
 * submit time, and two int flags. Several accessors use names that differ from their fields.
 * SupportTime reads SubTime, NoticeId reads IUSInfoId, Support_UId reads UserId and UserPhotoUrl
 * reads UserIcon, so trace data by field name. Being Serializable, a whole instance can be written
 * and read back by standard Java serialization.
 */
package com.jh.square.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class NoticePraiseDTO implements Serializable {
	/**
	 * Java serialization compares this id when reading, so changing it makes objects written with
	 * the old id unreadable.
	 */
	private static final long serialVersionUID = -1582023846441791902L;
	/**
	 * Java serialization stores fields by name, so renaming any field breaks reading objects
	 * serialized before the rename.
	 */
	private String AndroidPackage;
	private String AndroidUrl;
	private String AppId;
	private String AppName;
	private int AppType;

	private String CometUserId;
	/**
	 * Both int flags start at 0 and keep that value until their setters run.
	 */
	private int Issupport = 0;
	private int IsSuccess = 0; 
	private String Id;
	private String UserIcon;
	private String IUSInfoId;
	private String UserName;
	private String UserId;
	private Date SubTime;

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

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getCometUserId() {
		return CometUserId;
	}

	public void setCometUserId(String cometUserId) {
		CometUserId = cometUserId;
	}

	public int getIssupport() {
		return Issupport;
	}

	public void setIssupport(int issupport) {
		Issupport = issupport;
	}

	public int getIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		IsSuccess = isSuccess;
	}

	public Date getSupportTime() {
		return SubTime;
	}

	public void setSupportTime(Date supportTime) {
		this.SubTime = supportTime;
	}

	public String getNoticeId() {
		return IUSInfoId;
	}

	public void setNoticeId(String noticeId) {
		this.IUSInfoId = noticeId;
	}

	public String getSupport_UId() {
		return UserId;
	}

	public void setSupport_UId(String support_UId) {
		this.UserId = support_UId;
	}

	public String getUserName() {
		// Never returns null or empty: a null or empty UserName yields a fixed placeholder name,
		// while the field itself keeps the raw value.
		return TextUtils.isEmpty(UserName)?"佚名":UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getUserPhotoUrl() {
		return UserIcon;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.UserIcon = userPhotoUrl;
	}
}
