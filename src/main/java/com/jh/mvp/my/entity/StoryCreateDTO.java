/*
 * Flat set of values describing a new story: media file name, URL and size, display name, HTML,
 * creator, category and series ids, cover and picture URLs, script URL, media and client type
 * codes, duration, status, recommendation flag and app id. Each value is stored exactly as passed;
 * none is validated or derived from another.
 */
package com.jh.mvp.my.entity;

public class StoryCreateDTO {
	private String MediaFileName;
	private String Name;
	private String Html;
	private String CreatorId;
	private String CategoryId;
	private String SeriesId;
	private String CoverUrl;
	/**
	 * The array is stored by reference, so later changes to the caller's array show through
	 * getPictureUrlList.
	 */
	private String[] PictureUrlList;
	private String ScriptUrl;
	private int MediaType;
	/**
	 * MediaType and ClientType are raw int codes with no range check, both 0 until set.
	 */
	private int ClientType;
	/**
	 * Duration as float seconds, 0 when unset.
	 */
	private float Seconds;
	private String MediaUrl;
	/**
	 * Status is text here, unlike the int status fields of AuditStoryDTO and the upload records.
	 */
	private String Status;
	/**
	 * Defaults to false; the getter is named isIsRecommended.
	 */
	private boolean IsRecommended;
	private String AppId;
	/**
	 * A long, so sizes beyond the int limit of 2147483647 bytes fit; it defaults to 0.
	 */
	private long MediaFileSize;
	public String getMediaFileName() {
		return MediaFileName;
	}
	public void setMediaFileName(String mediaFileName) {
		MediaFileName = mediaFileName;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getHtml() {
		return Html;
	}
	public void setHtml(String html) {
		Html = html;
	}
	public String getCreatorId() {
		return CreatorId;
	}
	public void setCreatorId(String creatorId) {
		CreatorId = creatorId;
	}
	public String getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(String categoryId) {
		CategoryId = categoryId;
	}
	public String getSeriesId() {
		return SeriesId;
	}
	public void setSeriesId(String seriesId) {
		SeriesId = seriesId;
	}
	public String getCoverUrl() {
		return CoverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		CoverUrl = coverUrl;
	}
	public String[] getPictureUrlList() {
		return PictureUrlList;
	}
	public void setPictureUrlList(String[] pictureUrlList) {
		// Stores the caller's array itself, not a copy.
		PictureUrlList = pictureUrlList;
	}
	public String getScriptUrl() {
		return ScriptUrl;
	}
	public void setScriptUrl(String scriptUrl) {
		ScriptUrl = scriptUrl;
	}
	public int getMediaType() {
		return MediaType;
	}
	public void setMediaType(int mediaType) {
		MediaType = mediaType;
	}
	public int getClientType() {
		return ClientType;
	}
	public void setClientType(int clientType) {
		ClientType = clientType;
	}
	public float getSeconds() {
		return Seconds;
	}
	public void setSeconds(float seconds) {
		Seconds = seconds;
	}
	public String getMediaUrl() {
		return MediaUrl;
	}
	public void setMediaUrl(String mediaUrl) {
		MediaUrl = mediaUrl;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public boolean isIsRecommended() {
		return IsRecommended;
	}
	public void setIsRecommended(boolean isRecommended) {
		IsRecommended = isRecommended;
	}
	public String getAppId() {
		return AppId;
	}
	public void setAppId(String appId) {
		AppId = appId;
	}
	public long getMediaFileSize() {
		return MediaFileSize;
	}
	public void setMediaFileSize(long mediaFileSize) {
		// Taken as given; a negative size is not rejected.
		MediaFileSize = mediaFileSize;
	}
	
}
