/*
 * Adds display-ready fields to Comment. CommentDBService stores none of them, so comments read
 * back from the cache have them null.
 */
package com.jh.mvp.play.entity;

/**
 * 故事的评论（GetStoryCommentList 返回的一项），另存显示用的时间、内容和头像地址
 */
public class StoryComment extends Comment {
	private String CommentTimeStr;
	/**
	 * CharSequence lets the content hold styled text, such as spans, not only a plain String.
	 */
	private CharSequence CommentContentStr;
	private String UserPhotoStr;

	public String getCommentTimeStr() {
		return CommentTimeStr;
	}
	public void setCommentTimeStr(String commentTimeStr) {
		CommentTimeStr = commentTimeStr;
	}
	public CharSequence getCommentContentStr() {
		return CommentContentStr;
	}
	public void setCommentContentStr(CharSequence commentContentStr) {
		CommentContentStr = commentContentStr;
	}
	public String getUserPhotoStr() {
		return UserPhotoStr;
	}
	public void setUserPhotoStr(String userPhotoStr) {
		UserPhotoStr = userPhotoStr;
	}
}
