/*
 * Describes one row of a comment list, which can show either a comment or a reply under it.
 * Comment fields (id, text, author id, name, photo, time and reply count) sit beside reply fields
 * (id, text, time, replier id and the other user's name). infoType tells which kind the row is,
 * while replyIndex places a reply within its comment's replies. Raw times, text and the photo each
 * have a separately set Str companion for display. The class has only getters and setters.
 */
package com.jh.mvp.play.entity;

/**
 *	评论显示的实体
 * 
 */
public class CommentShwoDTO {

private String CommentId;  //评论id
private String CommentContent ;
private String CommentUserName ;
private String UserPhoto ;  //评论人头像
/**
 * This is held as a String here, unlike the int ReplyCount in CommentReplyResponse, so numeric use
 * needs parsing.
 */
private String ReplyCount ;  //回复数量

private String ReplyId;  //回复的id
private String ReplyTime; //回复时间
private String ReplyContent;  //回复内容
private String ReplyUserName; //对方的用户名 
private String CommentUserId;  //评论人的id
private String ReplyUserId;  //回复者的id
private String CommentTime; //评论时间
/**
 * CommentTime and ReplyTime keep the raw value, while CommentTimeStr and ReplyTimeStr hold a
 * display form that is set on its own; nothing here converts one into the other.
 */
private String CommentTimeStr;
private String ReplyTimeStr;
/**
 * These use CharSequence so they can hold styled text, not only plain strings.
 */
private CharSequence CommentContentStr;
private CharSequence ReplyContentStr;
/**
 * UserPhotoStr is set separately from UserPhoto, and neither setter touches the other.
 */
private  String UserPhotoStr;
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
public String getCommentUserName() {
	return CommentUserName;
}
public void setCommentUserName(String commentUserName) {
	CommentUserName = commentUserName;
}
public String getUserPhoto() {
	return UserPhoto;
}
public void setUserPhoto(String userPhoto) {
	UserPhoto = userPhoto;
}
public String getReplyCount() {
	return ReplyCount;
}
public void setReplyCount(String replyCount) {
	ReplyCount = replyCount;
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
public String getReplyUserName() {
	return ReplyUserName;
}
public void setReplyUserName(String replyUserName) {
	ReplyUserName = replyUserName;
}
/**
 * The values infoType can take are not defined in this class; an unset row reads as type 0, and an
 * unset replyIndex also reads as 0.
 */
private int infoType; // 显示的Type

private int  replyIndex;  //回复在当前评论列表中的id
public int getInfoType() {
	return infoType;
}
public void setInfoType(int infoType) {
	this.infoType = infoType;
}
public int getReplyIndex() {
	return replyIndex;
}
public void setReplyIndex(int replyIndex) {
	this.replyIndex = replyIndex;
}
public String getCommentUserId() {
	return CommentUserId;
}
public void setCommentUserId(String commentUserId) {
	CommentUserId = commentUserId;
}
public String getReplyUserId() {
	return ReplyUserId;
}
public void setReplyUserId(String replyUserId) {
	ReplyUserId = replyUserId;
}
public String getCommentTime() {
	return CommentTime;
}
public void setCommentTime(String commentTime) {
	CommentTime = commentTime;
}
public String getCommentTimeStr() {
	return CommentTimeStr;
}
public void setCommentTimeStr(String commentTimeStr) {
	CommentTimeStr = commentTimeStr;
}
public String getReplyTimeStr() {
	return ReplyTimeStr;
}
public void setReplyTimeStr(String replyTimeStr) {
	ReplyTimeStr = replyTimeStr;
}
public CharSequence getCommentContentStr() {
	return CommentContentStr;
}
public void setCommentContentStr(CharSequence commentContentStr) {
	CommentContentStr = commentContentStr;
}
public CharSequence getReplyContentStr() {
	return ReplyContentStr;
}
public void setReplyContentStr(CharSequence replyContentStr) {
	ReplyContentStr = replyContentStr;
}
public String getUserPhotoStr() {
	return UserPhotoStr;
}
public void setUserPhotoStr(String userPhotoStr) {
	UserPhotoStr = userPhotoStr;
}

}
