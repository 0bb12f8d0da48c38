/*
 * Holds one user's profile and permission flags as a Serializable bean. Each field has a getter
 * and setter that store or return the value with no checks, and getmGenderString is the only
 * derived value. UserReturnDTO.toUserInfo builds a full instance, and
 * UserUpdateDTO.updateToUserInfo later overwrites selected fields on an existing instance in
 * place, so one object may be written by both paths in turn.
 */
package com.jh.mvp.more.entity;

import java.io.Serializable;

public class UserInfo implements Serializable{
	/**
	 * Fixed stream version for Java serialization; changing it makes instances written under the
	 * old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -474271801293429078L;

	/**
	 * Gender codes held in mGender; getmGenderString compares against the literal 0, which equals
	 * MALE, and never tests FEMALE directly.
	 */
	public final static int MALE = 0;
	public final static int FEMALE = 1;
	
	/**
	 * Starts at DEFAULT_ID, so a newly built object has a non-null id until setmID is called; the
	 * constant can be read here although it is declared below, because a static final String
	 * literal is a compile-time constant.
	 */
	private String mID = DEFAULT_ID;
	private String mName;
	private String mNickName;
	private int mGender;
	private int mAge;
	private String mHeadPicUrl; // 头像地址
	/**
	 * Stored as a long; both DTOs fill it by passing their Birthday string through
	 * TimeUtils.parseTime.
	 */
	private long mBrithday; // 生日
	private String mCityId;
	private String mCity; // 城市
	private int mStoryCount; // 用户作品数量
	private String mSchool; // 学校
	private String mEmail; // 邮箱
	private int mCoin; // 金币数量
	private int mSchoolGrade; // 年级
	/**
	 * Read through getmAnonyUser rather than an is-prefixed getter, unlike the other boolean
	 * fields.
	 */
	private boolean mAnonyUser; // 是否是匿名用户
	private String mOwnerId; //MVP所属机构id
	private int mOwnerType; //MVP所属机构类型
	private boolean mMVPCreateMediaPermission;//MVP创建媒体权限
	/**
	 * These three fields lack the m prefix, and their accessors use the names as they stand, for
	 * example isIsAllowAddStoryByOther.
	 */
	private boolean IsAllowAddStoryByOther;
	private String CategoryIdForOtherAddStory;
	private String CategoryNameForOtherAddStory;
	private boolean mMVPAuditStoryPassPermission;
	private boolean mMVPAuditStoryFailPermission;
	
	public static final String DEFAULT_ID = "00000000-0000-0000-0000-000000000000";
	
	
	public boolean ismMVPAuditStoryPassPermission() {
		return mMVPAuditStoryPassPermission;
	}

	public void setmMVPAuditStoryPassPermission(boolean mMVPAuditStoryPassPermission) {
		this.mMVPAuditStoryPassPermission = mMVPAuditStoryPassPermission;
	}

	public boolean ismMVPAuditStoryFailPermission() {
		return mMVPAuditStoryFailPermission;
	}

	public void setmMVPAuditStoryFailPermission(boolean mMVPAuditStoryFailPermission) {
		this.mMVPAuditStoryFailPermission = mMVPAuditStoryFailPermission;
	}

	public String getmOwnerId() {
		return mOwnerId;
	}

	public void setmOwnerId(String mOwnerId) {
		this.mOwnerId = mOwnerId;
	}

	public int getmOwnerType() {
		return mOwnerType;
	}

	public void setmOwnerType(int mOwnerType) {
		this.mOwnerType = mOwnerType;
	}

	public boolean ismMVPCreateMediaPermission() {
		return mMVPCreateMediaPermission;
	}

	public void setmMVPCreateMediaPermission(boolean mMVPCreateMediaPermission) {
		this.mMVPCreateMediaPermission = mMVPCreateMediaPermission;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}
	
	/**
	 * Maps mGender to a display label: 0 gives the male label, and every other value gives the
	 * female label, including codes outside MALE and FEMALE such as 2 or -1.
	 */
	public String getmGenderString() {
		return mGender == 0 ? "男" : "女";
	}

	public int getmGender() {
		return mGender;
	}

	public void setmGender(int mGender) {
		this.mGender = mGender;
	}

	public long getmBrithday() {
		return mBrithday;
	}

	public void setmBrithday(long mBrithday) {
		this.mBrithday = mBrithday;
	}

	public String getmCityId() {
		return mCityId;
	}

	public void setmCityId(String mCityId) {
		this.mCityId = mCityId;
	}
	
	public String getmCity() {
		return mCity;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

	public String getmSchool() {
		return mSchool;
	}

	public void setmSchool(String mSchool) {
		this.mSchool = mSchool;
	}
	
	public String getmEmail() {
		return mEmail;
	}

	public void setmEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public int getmCoin() {
		return mCoin;
	}

	public void setmCoin(int mCoin) {
		this.mCoin = mCoin;
	}
	
	public int getmAge() {
		return mAge;
	}

	public void setmAge(int mAge) {
		this.mAge = mAge;
	}
	
	public String getmHeadPicUrl() {
		return mHeadPicUrl;
	}

	public void setmHeadPicUrl(String mHeadPicUrl) {
		this.mHeadPicUrl = mHeadPicUrl;
	}

	public int getmStoryCount() {
		return mStoryCount;
	}

	public void setmStoryCount(int mStoryCount) {
		this.mStoryCount = mStoryCount;
	}

	public int getmSchoolGrade() {
		return mSchoolGrade;
	}

	public void setmSchoolGrade(int mSchoolGrade) {
		this.mSchoolGrade = mSchoolGrade;
	}
	
	public boolean getmAnonyUser() {
		return mAnonyUser;
	}

	public void setmAnonyUser(boolean isAnony) {
		this.mAnonyUser = isAnony;
	}

	public boolean isIsAllowAddStoryByOther() {
		return IsAllowAddStoryByOther;
	}

	public void setIsAllowAddStoryByOther(boolean isAllowAddStoryByOther) {
		IsAllowAddStoryByOther = isAllowAddStoryByOther;
	}

	public String getCategoryIdForOtherAddStory() {
		return CategoryIdForOtherAddStory;
	}

	public void setCategoryIdForOtherAddStory(String categoryIdForOtherAddStory) {
		CategoryIdForOtherAddStory = categoryIdForOtherAddStory;
	}

	public String getCategoryNameForOtherAddStory() {
		return CategoryNameForOtherAddStory;
	}

	public void setCategoryNameForOtherAddStory(String categoryNameForOtherAddStory) {
		CategoryNameForOtherAddStory = categoryNameForOtherAddStory;
	}
}
