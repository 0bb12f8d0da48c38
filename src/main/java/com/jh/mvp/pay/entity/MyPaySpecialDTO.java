/*
 * Holds one entry of the category list that PaySpecialAPI reads from GetChargedCategoryList: id,
 * name, cover URL, story count, gold charged and charge time. It has only plain getters and
 * setters, with no checks or conversions.
 */
package com.jh.mvp.pay.entity;

public class MyPaySpecialDTO {
	private String Id;
	private String Name;
	private String CoverUrl;
	/**
	 * Kept as the raw string from the response; nothing here parses it as a date.
	 */
	private String ChargeTime;
	private int ChargeGold;
	private int StoryCount;
	public String getChargeTime() {
		return ChargeTime;
	}

	public void setChargeTime(String chargeTime) {
		ChargeTime = chargeTime;
	}

	public int getChargeGold() {
		return ChargeGold;
	}

	public void setChargeGold(int chargeGold) {
		ChargeGold = chargeGold;
	}

	public String getCoverUrl() {
		return CoverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		CoverUrl = coverUrl;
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

	public int getStoryCount() {
		return StoryCount;
	}

	public void setStoryCount(int storyCount) {
		StoryCount = storyCount;
	}
}
