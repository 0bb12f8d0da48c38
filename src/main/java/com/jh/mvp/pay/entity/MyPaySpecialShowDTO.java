/*
 * Holds one bought special's id, name and cover URL, plus its price and story count already turned
 * into text; getMyPaySpecials fills it and the list reads it.
 */
package com.jh.mvp.pay.entity;

/**
 * One bought special as the "my specials" list shows it.
 */
public class MyPaySpecialShowDTO {
	private String categoryId;
	private String categoryName;
	private String coverUrl;
	/**
	 * Price text from ChargeGold / 1000, e.g. "2.5".
	 */
	private String payRMBStr;
	/**
	 * Story count as text, e.g. "12".
	 */
	private String storyCountStr;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPayRMBStr() {
		return payRMBStr;
	}

	public void setPayRMBStr(String payRMBStr) {
		this.payRMBStr = payRMBStr;
	}

	public String getStoryCountStr() {
		return storyCountStr;
	}

	public void setStoryCountStr(String storyCountStr) {
		this.storyCountStr = storyCountStr;
	}
}
