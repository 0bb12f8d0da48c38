/*
 * Carries a user record and converts it into a UserInfo. The fields use capitalised names, and
 * most accessors follow them, but the owner and create-media accessors keep UserInfo's m-prefixed
 * names while reading the capitalised fields. Coin has no getter or setter, so within this class
 * it is only read, by toUserInfo. Each call to toUserInfo returns a new UserInfo and leaves this
 * object unchanged.
 */
package com.jh.mvp.more.entity;

import com.jh.mvp.common.utils.TimeUtils;

public class UserReturnDTO {
	private int Age;
	private String Nickname;
	/**
	 * Kept as text here; toUserInfo converts it into UserInfo's long birthday with
	 * TimeUtils.parseTime.
	 */
	private String Birthday;
	private String City;
	private String CityId;
	private String Email;
	/**
	 * Uses the same int code as UserInfo.mGender and is copied unchanged, so 0 shows there as the
	 * male label and any other value as the female label.
	 */
	private int Gender;
	private String HeaderUrl;
	private String Id;
	private String Name;
	private String School;
	private int SchoolGrade;
	private int StoryCount;
	private String OwnerId; //MVP所属机构id
	private int OwnerType; //MVP所属机构类型
	private boolean MVPCreateMediaPermission;//MVP创建媒体权限
	private boolean IsAllowAddStoryByOther;
	private String CategoryIdForOtherAddStory;
	private String CategoryNameForOtherAddStory;
	private boolean MVPAuditStoryPassPermission;
	private boolean MVPAuditStoryFailPermission;
	/**
	 * No accessor exists for Coin; toUserInfo is its only reader in this class and copies it to
	 * UserInfo.mCoin.
	 */
	private int Coin;
	
	
	
	public boolean isMVPAuditStoryPassPermission() {
		return MVPAuditStoryPassPermission;
	}
	public void setMVPAuditStoryPassPermission(boolean mVPAuditStoryPassPermission) {
		MVPAuditStoryPassPermission = mVPAuditStoryPassPermission;
	}
	public boolean isMVPAuditStoryFailPermission() {
		return MVPAuditStoryFailPermission;
	}
	public void setMVPAuditStoryFailPermission(boolean mVPAuditStoryFailPermission) {
		MVPAuditStoryFailPermission = mVPAuditStoryFailPermission;
	}
	/**
	 * Named after UserInfo's accessor rather than this field, so getmOwnerId returns OwnerId; the
	 * same holds for the owner-type and create-media accessors below.
	 */
	public String getmOwnerId() {
		return OwnerId;
	}
	public void setmOwnerId(String mOwnerId) {
		this.OwnerId = mOwnerId;
	}
	public int getmOwnerType() {
		return OwnerType;
	}
	public void setmOwnerType(int mOwnerType) {
		this.OwnerType = mOwnerType;
	}
	public boolean ismMVPCreateMediaPermission() {
		return MVPCreateMediaPermission;
	}
	public void setmMVPCreateMediaPermission(boolean mMVPCreateMediaPermission) {
		this.MVPCreateMediaPermission = mMVPCreateMediaPermission;
	}
	public int getAge() {
		return Age;
	}
	public void setAge(int age) {
		Age = age;
	}
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public int getGender() {
		return Gender;
	}
	public void setGender(int gender) {
		Gender = gender;
	}
	public String getHeaderUrl() {
		return HeaderUrl;
	}
	public void setHeaderUrl(String headerUrl) {
		HeaderUrl = headerUrl;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSchool() {
		return School;
	}
	public void setSchool(String school) {
		School = school;
	}
	public int getSchoolGrade() {
		return SchoolGrade;
	}
	public void setSchoolGrade(int schoolGrade) {
		SchoolGrade = schoolGrade;
	}
	public int getStoryCount() {
		return StoryCount;
	}
	public void setStoryCount(int storyCount) {
		StoryCount = storyCount;
	}
	public String getCityId() {
		return CityId;
	}
	public void setCityId(String cityId) {
		CityId = cityId;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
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
	/**
	 * Builds a new UserInfo from every field here. mAnonyUser has no source here and keeps its
	 * default (false). A null Id replaces UserInfo's DEFAULT_ID with null.
	 */
	public UserInfo toUserInfo(){
		// Each call builds a separate object, so later edits made through
		// UserUpdateDTO.updateToUserInfo affect only the UserInfo passed there, never this DTO.
		UserInfo info = new UserInfo();
		info.setmAge(Age);
		// The only field that is converted rather than copied: the Birthday string becomes a long
		// via TimeUtils.parseTime, so that method's handling of an empty or badly formatted date
		// decides what mBrithday receives.
		info.setmBrithday(TimeUtils.parseTime(Birthday));
		info.setmCity(City);
		info.setmCityId(CityId);
		info.setmGender(Gender);
		info.setmHeadPicUrl(HeaderUrl);
		info.setmID(Id);
		info.setmName(Name);
		info.setmNickName(Nickname);
		info.setmEmail(Email);
		info.setmSchool(School);
		info.setmSchoolGrade(SchoolGrade);
		info.setmStoryCount(StoryCount);
		info.setmOwnerId(OwnerId);
		info.setmOwnerType(OwnerType);
		info.setmMVPCreateMediaPermission(MVPCreateMediaPermission);
		info.setIsAllowAddStoryByOther(IsAllowAddStoryByOther);
		info.setCategoryIdForOtherAddStory(CategoryIdForOtherAddStory);
		info.setCategoryNameForOtherAddStory(CategoryNameForOtherAddStory);
		info.setmMVPAuditStoryPassPermission(MVPAuditStoryPassPermission);
		info.setmMVPAuditStoryFailPermission(MVPAuditStoryFailPermission);
		// Coin is set last and has no other route into UserInfo from this class.
		info.setmCoin(Coin);
		return info;
	}
	
}
