/*
 * Value object for one recommended hot item: title, link, content, photo and thumbnail URLs,
 * label, source and level codes, and an app name, package and download link. Several accessor
 * pairs are aliases for the same field, so a value written under one name is read back under
 * another. The class also keeps two separate id fields that differ only in case.
 */
package com.jh.square.bean;

/**
 * 热门推荐数据类型
 * 
 */
public class HotData {
	private String Title;
	private String LinkUrl;
	private String Content;
	private String PhotoUrl;
	private String SmPhotoUrl;
	private String Label;
	private int Source;
	private int Level;
	/**
	 * Id is read by getRecommendId and written by setRecommendId, while getId and setId use the
	 * lowercase id field, so the two ids never mirror each other.
	 */
	private String Id;
	private String appName;
	private String appPackageName;
	private String appDownloadUrl;
	private String id;

	public String getLinkUrl() {
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}

	public String getPhotoUrl() {
		return PhotoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		PhotoUrl = photoUrl;
	}

	public String getSmPhotoUrl() {
		return SmPhotoUrl;
	}

	public void setSmPhotoUrl(String smPhotoUrl) {
		SmPhotoUrl = smPhotoUrl;
	}

	public int getSource() {
		return Source;
	}

	public void setSource(int source) {
		Source = source;
	}

	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	/**
	 * getUrl and setUrl share LinkUrl with getLinkUrl and setLinkUrl.
	 */
	public String getUrl() {
		return LinkUrl;
	}

	public void setUrl(String url) {
		this.LinkUrl = url;
	}

	/**
	 * getImageUrl and setImageUrl share PhotoUrl with getPhotoUrl and setPhotoUrl.
	 */
	public String getImageUrl() {
		return PhotoUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.PhotoUrl = imageUrl;
	}

	/**
	 * getType and setType read and write Source, the same field that getSource and setSource use.
	 */
	public int getType() {
		return Source;
	}

	public void setType(int type) {
		this.Source = type;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getRecommendId() {
		return Id;
	}

	public void setRecommendId(String recommendId) {
		this.Id = recommendId;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getLabel() {
		return Label;
	}

	public void setLabel(String label) {
		Label = label;
	}

	

}
