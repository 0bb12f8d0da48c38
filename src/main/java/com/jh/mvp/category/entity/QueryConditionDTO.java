/*
 * Parameter holder for a query: app id, sort field, keyword list, a count and a last id, with no
 * defaults beyond Java's own.
 */
package com.jh.mvp.category.entity;

import java.util.List;

public class QueryConditionDTO{
	private String AppId;//应用ID
	private String SortBy;//排序字段
	private List<String> KeyWords;
	/**
	 * An int that defaults to 0 when never set, so a caller that forgets it passes zero.
	 */
	private int Count;
	private String LastId;
	
	public List<String> getKeyWords() {
		return KeyWords;
	}
	public void setKeyWords(List<String> keyWords) {
		KeyWords = keyWords;
	}
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
	public String getLastId() {
		return LastId;
	}
	public void setLastId(String lastId) {
		LastId = lastId;
	}
	public String getAppId() {
		return AppId;
	}
	public void setAppId(String appId) {
		AppId = appId;
	}
	public String getSortBy() {
		return SortBy;
	}
	public void setSortBy(String sortBy) {
		SortBy = sortBy;
	}
	
	
	
	
}
