/*
 * Carries one reply to a comment: the story and comment it belongs to, the reply's id, time and
 * text, where it was posted from, and the replying user's id, name and photo. Beside these server
 * fields it keeps display state that this class never fills in itself: a CharSequence copy of the
 * content, a formatted time string, a refreshing flag and a count of replies still to load. Plain
 * getters and setters are its only behaviour.
 */
package com.jh.mvp.play.entity;

/**
 *	获取当前评论的回复 DTO
 * 
 */

public class CommentReply {
	private String StoryId;		//故事id
	private String StoryName;	//故事名称
	private String CommentId;	//评论id
	private String ReplyId;  //回复的id
	private String ReplyTime; //回复时间
	private String ReplyContent;  //回复内容
	private String GeographicInformation;      //详细地理位置
	private String Location;       //城市地区
	private String UserId;  // 用户id
	private String UserName;  // 用户名
	private String UserPhoto;   //评论用户头像
	/**
	 * This is kept as a CharSequence rather than a String so it can hold styled text built from
	 * ReplyContent; nothing here links the two, so changing one does not update the other.
	 */
	private CharSequence ReplyContentStr;
	//其他
	private  boolean isRefreshing = false;
	/**
	 * This defaults to 0 until a caller sets it; nothing here keeps it in step with any reply
	 * list.
	 */
	private  int remainReplyCount;
	private String ReplyTimeStr;
	
	public String getStoryId() {
		return StoryId;
	}
	public void setStoryId(String storyId) {
		StoryId = storyId;
	}
	public String getStoryName() {
		return StoryName;
	}
	public void setStoryName(String storyName) {
		StoryName = storyName;
	}
	public String getCommentId() {
		return CommentId;
	}
	public void setCommentId(String commentId) {
		CommentId = commentId;
	}
	public String getReplyId() {
		return ReplyId;
	}
	public void setReplyId(String replyId) {
		ReplyId = replyId;
	}
	public String getReplyTime() {
		return ReplyTime;
	}
	public void setReplyTime(String replyTime) {
		ReplyTime = replyTime;
	}
	public String getReplyContent() {
		return ReplyContent;
	}
	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}
	public String getGeographicInformation() {
		return GeographicInformation;
	}
	public void setGeographicInformation(String geographicInformation) {
		GeographicInformation = geographicInformation;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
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
	public boolean isRefreshing() {
		return isRefreshing;
	}
	public void setRefreshing(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
	}
	public int getRemainReplyCount() {
		return remainReplyCount;
	}
	public void setRemainReplyCount(int remainReplyCount) {
		this.remainReplyCount = remainReplyCount;
	}
	public String getReplyTimeStr() {
		return ReplyTimeStr;
	}
	public void setReplyTimeStr(String replyTimeStr) {
		ReplyTimeStr = replyTimeStr;
	}
	public CharSequence getReplyContentStr() {
		return ReplyContentStr;
	}
	public void setReplyContentStr(CharSequence replyContentStr) {
		ReplyContentStr = replyContentStr;
	}

	
}
