/*
 * Holds one comment as fields with getters and setters; StoryComment and UserComment extend it.
 * CommentDBService persists every field except ReplyList, and caches the replies as separate rows
 * in the reply table, read back by comment id.
 */
package com.jh.mvp.play.entity;

import java.util.List;

/**
 * 评论：评论内容、评论人及其下的回复
 */
public class Comment {
	private String StoryId; // 故事id
	private String CommentId; // 评论id
	private String CommentContent; // 评论内容
	private String CommentTime; // 评论时间，"/Date(毫秒)/"
	private String UserId; // 评论人id
	private String UserName; // 评论人名称
	private String UserPhoto; // 评论人头像
	/**
	 * A separate field: nothing here keeps it equal to the size of ReplyList.
	 */
	private int ReplyCount; // 回复数量
	/**
	 * Null until setReplyList is called.
	 */
	private List<CommentReply> ReplyList; // 回复

	public String getStoryId() {
		return StoryId;
	}
	public void setStoryId(String storyId) {
		StoryId = storyId;
	}
	public String getCommentId() {
		return CommentId;
	}
	public void setCommentId(String commentId) {
		CommentId = commentId;
	}
	public String getCommentContent() {
		return CommentContent;
	}
	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}
	public String getCommentTime() {
		return CommentTime;
	}
	public void setCommentTime(String commentTime) {
		CommentTime = commentTime;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserPhoto() {
		return UserPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}
	public int getReplyCount() {
		return ReplyCount;
	}
	public void setReplyCount(int replyCount) {
		ReplyCount = replyCount;
	}
	public List<CommentReply> getReplyList() {
		return ReplyList;
	}
	public void setReplyList(List<CommentReply> replyList) {
		ReplyList = replyList;
	}
}
