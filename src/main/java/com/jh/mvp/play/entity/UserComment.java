/*
 * Comment plus the name of the story it was written on.
 */
package com.jh.mvp.play.entity;

/**
 * 用户发表的评论（GetUserCommentList 返回的一项）
 */
public class UserComment extends Comment {
	private String StoryName; // 故事名称

	public String getStoryName() {
		return StoryName;
	}
	public void setStoryName(String storyName) {
		StoryName = storyName;
	}
}
