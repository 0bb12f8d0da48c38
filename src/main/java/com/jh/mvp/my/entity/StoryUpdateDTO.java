/*
 * Carries a story id and a story version id alongside cover, HTML, name, media URL, duration,
 * category, client type, media size and app id. Nothing here records which fields were set. An
 * unset String stays null, and an unset number stays 0, which looks the same as a deliberate 0.
 */
package com.jh.mvp.my.entity;

public class StoryUpdateDTO {
	private String AppId;
	private String CoverUrl;
	private String Html;
	private String Name;
	private String StoryId;
	private String MediaUrl;
	private String StoryVersionId;
	/**
	 * Duration as float seconds, held under the name Second.
	 */
	private float Second;
	private String CategoryId;
	/**
	 * Raw int code, 0 until set.
	 */
	private int ClientType;
	/**
	 * A long, so sizes beyond 2147483647 bytes fit.
	 */
	private long MediaFileSize;
	public long getMediaFileSize() {
		return MediaFileSize;
	}
	public void setMediaFileSize(long mediaFileSize) {
		MediaFileSize = mediaFileSize;
	}
	public String getAppId() {
		return AppId;
	}
	public void setAppId(String appId) {
		AppId = appId;
	}
	public String getCoverUrl() {
		return CoverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		CoverUrl = coverUrl;
	}
	public String getHtml() {
		return Html;
	}
	public void setHtml(String html) {
		Html = html;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getStoryId() {
		return StoryId;
	}
	public void setStoryId(String storyId) {
		StoryId = storyId;
	}
	public String getMediaUrl() {
		return MediaUrl;
	}
	public void setMediaUrl(String mediaUrl) {
		MediaUrl = mediaUrl;
	}
	public String getStoryVersionId() {
		return StoryVersionId;
	}
	public void setStoryVersionId(String storyVersionId) {
		StoryVersionId = storyVersionId;
	}
	public float getSecond() {
		return Second;
	}
	public void setSecond(float second) {
		// Taken as given; a negative or fractional value is not rejected.
		Second = second;
	}
	public String getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(String categoryId) {
		CategoryId = categoryId;
	}
	public int getClientType() {
		return ClientType;
	}
	public void setClientType(int clientType) {
		ClientType = clientType;
	}
	

}
