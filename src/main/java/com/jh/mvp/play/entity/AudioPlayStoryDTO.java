/*
 * Holds one story's details for playback screens: text fields for id, name, HTML body, category,
 * cover URL and audio URL, the current user's praised and collected flags, and int counters for
 * praises, reports, comments, collections, downloads, shares and plays. It is a plain bean with
 * one getter and setter per field and no logic, so every value is whatever the caller or
 * deserializer put in. Implementing Serializable lets it travel through Java serialization, and
 * every field is a String, int or boolean, all of which serialize.
 */
package com.jh.mvp.play.entity;

import java.io.Serializable;

public class AudioPlayStoryDTO implements Serializable {
   private String Id;
   private String Name;
   private String Html;
   private String CategoryId;
   /**
    * The meaning of each Status value is not defined in this class; an unset status reads as 0.
    */
   private int Status;
   private boolean HasPraised;
public String getId() {
	return Id;
}
public void setId(String id) {
	Id = id;
}
public String getName() {
	return Name;
}
public void setName(String name) {
	Name = name;
}
public String getHtml() {
	return Html;
}
public void setHtml(String html) {
	Html = html;
}
public String getCategoryId() {
	return CategoryId;
}
public void setCategoryId(String categoryId) {
	CategoryId = categoryId;
}
public int getStatus() {
	return Status;
}
public void setStatus(int status) {
	Status = status;
}
/**
 * Boolean getters put the is prefix on the full field name, which gives isHasPraised and
 * isHasCollected rather than hasPraised.
 */
public boolean isHasPraised() {
	return HasPraised;
}
public void setHasPraised(boolean hasPraised) {
	HasPraised = hasPraised;
}
public boolean isHasCollected() {
	return HasCollected;
}
public void setHasCollected(boolean hasCollected) {
	HasCollected = hasCollected;
}
public int getPraiseCount() {
	return PraiseCount;
}
public void setPraiseCount(int praiseCount) {
	PraiseCount = praiseCount;
}
public int getReportCount() {
	return ReportCount;
}
public void setReportCount(int reportCount) {
	ReportCount = reportCount;
}
public int getCommentCount() {
	return CommentCount;
}
public void setCommentCount(int commentCount) {
	CommentCount = commentCount;
}
public int getCollectCount() {
	return CollectCount;
}
public void setCollectCount(int collectCount) {
	CollectCount = collectCount;
}
public int getDownloadCount() {
	return DownloadCount;
}
public void setDownloadCount(int downloadCount) {
	DownloadCount = downloadCount;
}
public int getShareCount() {
	return ShareCount;
}
public void setShareCount(int shareCount) {
	ShareCount = shareCount;
}
public int getPlayCount() {
	return PlayCount;
}
public void setPlayCount(int playCount) {
	PlayCount = playCount;
}
public int getPlayingCount() {
	return PlayingCount;
}
public void setPlayingCount(int playingCount) {
	PlayingCount = playingCount;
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
/**
 * These fields are declared after the accessors that use them; Java allows this, and their
 * position has no effect on behaviour. Any counter that is never set reads as 0.
 */
private   boolean HasCollected;        // 是否已收藏
   private int PraiseCount;        // 点赞数
   private int ReportCount;        // 反馈数
   private int CommentCount;        // 评论次数
   private int CollectCount;        // 收藏次数
   private int DownloadCount;        // 下载次数
   private int ShareCount;        // 分享次数
   private int PlayCount;        // 播放次数
   private int PlayingCount;        // 正在播放的数量
   private String CoverUrl;        // 封面路径
   private String MediaUrl;        // 故事音频路径
   
}
