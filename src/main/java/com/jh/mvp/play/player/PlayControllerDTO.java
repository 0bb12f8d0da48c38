/*
 * Serializable data holder for one playable item: cover URL, HTML body, audit flag, id, display
 * name, integer media type, media URL and file name, and category id, each read and written
 * through a plain getter/setter pair. PlayList matches items by calling equals on getId(), so the
 * id serves as the item's key.
 */
package com.jh.mvp.play.player;

import java.io.Serializable;

public class  PlayControllerDTO implements Serializable{

	private String CoverUrl;
	private String Html;
	/**
	 * Starts false, so an item counts as an audit item only after setAuditStory(true) is called.
	 */
	private boolean isAuditStory = false;
	
	private String Id;
	private String Name;
	private int MediaType;
	private String MediaUrl;
	private String MediaFileName;
	private String categoryId;
	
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
	public boolean isAuditStory() {
		return isAuditStory;
	}
	public void setAuditStory(boolean isAuditStory) {
		this.isAuditStory = isAuditStory;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		this.Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getMediaType() {
		return MediaType;
	}
	public void setMediaType(int mediaType) {
		MediaType = mediaType;
	}
	public String getMediaUrl() {
		return MediaUrl;
	}
	public void setMediaUrl(String mediaUrl) {
		MediaUrl = mediaUrl;
	}
	public String getMediaFileName() {
		return MediaFileName;
	}
	public void setMediaFileName(String mediaFileName) {
		MediaFileName = mediaFileName;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
	
}
