/*
 * Plain data holder for one category: cover URL, id, name and a series flag kept as a String, plus
 * three cost-related numbers, each reached through a getter and setter pair with no checks. It
 * implements Serializable so it can be passed in serialized form, and MediaCategoryDTO and
 * CategoryTreeDTO extend it and inherit every field.
 */
package com.jh.mvp.category.entity;

import java.io.Serializable;

public class CategoryDTO implements Serializable{
	private String CoverUrl;
	private String Id;
	private String Name;
	private String IsSeries;
	
	/**
	 * These numeric fields are primitives, so an unset cost or count reads as 0 rather than null.
	 */
	private long CostGold;
	private int FreeStoryCount;
	private int CostType;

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

	public String getIsSeries() {
		return IsSeries;
	}

	public void setIsSeries(String isSeries) {
		IsSeries = isSeries;
	}

	public long getCostGold() {
		return CostGold;
	}

	public void setCostGold(long costGold) {
		CostGold = costGold;
	}

	public int getFreeStoryCount() {
		return FreeStoryCount;
	}

	public void setFreeStoryCount(int freeStoryCount) {
		FreeStoryCount = freeStoryCount;
	}

	public int getCostType() {
		return CostType;
	}

	public void setCostType(int costType) {
		CostType = costType;
	}
	
}
