/*
 * Plain holder of the fields sent when a story is shared, each with a getter and setter and no
 * checks.
 */
package com.jh.mvp.play.entity;

/**
 * 分享信息：ShareStory 请求的参数（经 ShareInfoRequestDTO 包在 "arg" 中）
 */
public class ShareInfoDTO {
	/**
	 * Way is a bare int; this class does not define which values are valid.
	 */
	private int Way; // 分享途径
	private String StoryId; // 故事编号
	private String Link; // 分享连接地址
	private String Description; // 分享描述
	private String AppId; // 应用编号

	public int getWay() {
		return Way;
	}
	public void setWay(int way) {
		Way = way;
	}
	public String getStoryId() {
		return StoryId;
	}
	public void setStoryId(String storyId) {
		StoryId = storyId;
	}
	public String getLink() {
		return Link;
	}
	public void setLink(String link) {
		Link = link;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getAppId() {
		return AppId;
	}
	public void setAppId(String appId) {
		AppId = appId;
	}
}
