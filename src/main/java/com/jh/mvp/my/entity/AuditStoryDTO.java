/*
 * Flat record for one story in an audit listing: id, name, category, creator nickname, submission
 * time, status, media type, and cover, media and HTML content. Every field is set and read
 * directly with no validation. The two int codes default to 0 and the strings to null until set.
 */
package com.jh.mvp.my.entity;

public class AuditStoryDTO {
	private String CategoryName;
	private String CreatorNickName;
	private String Id;
	private int MediaType;
	private String Name;
	/**
	 * Submission time is held as text; nothing here parses it or checks its format.
	 */
	private String SubTime;
	/**
	 * Status and MediaType are raw int codes with no range check.
	 */
	private int Status;
	private String CoverUrl;
	private String MediaUrl;
	private String Html;
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
	public String getCreatorNickName() {
		return CreatorNickName;
	}
	public void setCreatorNickName(String creatorNickName) {
		CreatorNickName = creatorNickName;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public int getMediaType() {
		return MediaType;
	}
	public void setMediaType(int mediaType) {
		MediaType = mediaType;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSubTime() {
		return SubTime;
	}
	public void setSubTime(String subTime) {
		SubTime = subTime;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getCoverUrl() {
		return CoverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		CoverUrl = coverUrl;
	}
	public String getMediaUrl() {
		return MediaUrl;
	}
	public void setMediaUrl(String mediaUrl) {
		MediaUrl = mediaUrl;
	}
	public String getHtml() {
		return Html;
	}
	public void setHtml(String html) {
		Html = html;
	}
	
}
