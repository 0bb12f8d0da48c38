/*
 * Holds edited profile values as strings and applies them to an existing UserInfo in place.
 * updateToUserInfo treats a field as absent when TextUtils.isEmpty is true, meaning null or zero
 * length.
 */
package com.jh.mvp.more.entity;

import android.text.TextUtils;

import com.jh.mvp.common.utils.TimeUtils;

public class UserUpdateDTO {
	private String Birthday;
	private String City;
	private String CityId;
	private String Email;
	private String Gender;
	private String HeaderUrl;
	private String Name;
	private String Nickname;
	private String School;
	public UserUpdateDTO() {
		super();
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
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public void setCity(String city) {
		City = city;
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
	public String getGender() {
		return Gender;
	}
	/**
	 * Stores the code as decimal text, for example 1 becomes "1", which updateToUserInfo parses
	 * back to 1.
	 */
	public void setGender(int  gender) {
		Gender = String.valueOf(gender);
	}
	public void setGender(String gender) {
		Gender = gender;
	}
	public String getHeaderUrl() {
		return HeaderUrl;
	}
	public void setHeaderUrl(String headerUrl) {
		HeaderUrl = headerUrl;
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
	/**
	 * 更新用户信息：将更新的信息更新至userInfo对象
	 */
	public void updateToUserInfo(UserInfo user){
		// Birthday, City, CityId, HeaderUrl, Nickname and Gender keep the user's current value
		// when blank, while Email, Name and School below are reset to an empty string when blank.
		if(!TextUtils.isEmpty(Birthday)){
			user.setmBrithday(TimeUtils.parseTime(Birthday));
		}
		if(!TextUtils.isEmpty(City)){
			user.setmCity(City);
		}
		if(!TextUtils.isEmpty(CityId)){
			user.setmCityId(CityId);
		}
		if(!TextUtils.isEmpty(Email)){
			user.setmEmail(Email);
		}else{
			user.setmEmail("");
		}
		if(!TextUtils.isEmpty(HeaderUrl)){
			user.setmHeadPicUrl(HeaderUrl);
		}
		if(!TextUtils.isEmpty(Name)){
			user.setmName(Name);
		}else{
			user.setmName("");
		}
		if(!TextUtils.isEmpty(Nickname)){
			user.setmNickName(Nickname);
		}
		if(!TextUtils.isEmpty(School)){
			user.setmSchool(School);
		}else{
			user.setmSchool("");
		}
		// Applied last, so a non-numeric Gender such as "M" throws NumberFormatException from
		// Integer.parseInt after every other field has already been written to user.
		if(!TextUtils.isEmpty(Gender)){
			user.setmGender(Integer.parseInt(Gender));
		}
	}
}
