/*
 * Holds one story id and the address from which its video can be downloaded, through plain getters
 * and setters.
 */
package com.jh.mvp.video.entity;

/**
 * 视频的下载地址（GetVideoDownLoadUrl 返回的一项）
 */
public class VideoDownloadDTO {
	private String StoryId; // 故事id
	private String Url; // 下载地址

	public String getStoryId() {
		return StoryId;
	}

	public void setStoryId(String storyId) {
		StoryId = storyId;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
}
