/*
 * Extends the category story response with download bookkeeping. The constructor that takes a
 * StoryExpandDTO copies the listed story fields through the superclass setters. The download
 * fields keep their defaults and are filled in afterwards through their setters. Progress is kept
 * as current and total byte counts, while the failure count, retry delay and deleted marker are
 * stored as strings.
 */
package com.jh.mvp.my.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;

/**
 * 下载的所有为此对象实体
 * 
 */
public class MyDowloadStoryDTO extends CategoryStoryResponseDTO {
	/**
	 * Kept as text, so counting another failure means parsing the string, adding one and storing
	 * it back.
	 */
	private String downloadNumFailed;// 该ID下载失败的数目
	/**
	 * Kept as text with no unit fixed in this class.
	 */
	private String downloadRetryAfter;// 该ID下载失败后的重新下载前的等待时间
	/**
	 * A string rather than a boolean; this class fixes no values for set and unset.
	 */
	private String downloadDeleted;// 设置是否手动删除
	/**
	 * Both sizes default to 0, so a progress ratio of current over total must guard the zero
	 * total. For example, 2048 of 8192 bytes gives 25 percent.
	 */
	private long downloadCurrentSize;// 当前下载内容的大小
	private long downloadTotalSize;// 下载内容的总大小
	/**
	 * Separate from the story Id copied into the superclass; the copying constructor leaves it
	 * null.
	 */
	private String downalodID;// 下载的ID
	/**
	 * Control and status are raw int codes with no range check, both 0 until set.
	 */
	private int downloadControl;// 用于设置下载开始暂停等的操作
	private int downloadStatus;// 此下载的当前状态
	private String downloadLocalURI;// 此下载所接收到的本地存储的文件的名称
	private String downloadUri;// 用于下载的服务器的存储的文件的http网址或者ftp网址
	private String downloadLastmod;// 下载存储内容被修改的时间
	private String downloadReferer;// 下载的HTTP引用标题
	private String downloadCookiedata;// 此下载相关的Cookie标题
	private String downloadETag;// 此下载相关的ETAG标题
	private String downloadUseragent;// HTTP请求的用户代理

	/**
	 * 空构造函数
	 */
	public MyDowloadStoryDTO() {

	}

	/**
	 * 把StoryExpandDTO的数据转为MyDowloadStoryDTO的数据
	 * 
	 * @param story 源故事数据
	 */
	public MyDowloadStoryDTO(StoryExpandDTO story) {
		// Each value is copied one at a time through a superclass setter, so a null story throws a
		// NullPointerException at this first call. A field added later to either class is not
		// carried over unless a matching line is added to this constructor.
		super.setCategoryId(story.getCategoryId());
		super.setCategoryName(story.getCategoryName());
		super.setCategoryPath(story.getCategoryPath());
		super.setCollectCount(story.getCollectCount());
		super.setCommentCount(story.getCommentCount());
		super.setCoverUrl(story.getCoverUrl());
		super.setCreatorId(story.getCreatorId());
		super.setCreatorNickName(story.getCreatorNickName());
		super.setDownloadCount(story.getDownloadCount());
		super.setGiftCount(story.getGiftCount());
		super.setGold(story.getGold());
		super.setHasCollected(story.isHasCollected());
		super.setHasPraised(story.isHasPraised());
		super.setHtml(story.getHtml());
		super.setId(story.getId());
		// The getter is named isIsRecommended to pair with setIsRecommended.
		super.setIsRecommended(story.isIsRecommended());
		super.setMediaFileName(story.getMediaFileName());
		super.setMediaType(story.getMediaType());
		super.setMediaUrl(story.getMediaUrl());
		super.setName(story.getName());
		super.setPictureUrlList(story.getPictureUrlList());
		super.setPlayCount(story.getPlayCount());
		super.setPlayingCount(story.getPlayingCount());
		super.setPraiseCount(story.getPraiseCount());
		super.setPublishTime(story.getPublishTime());
		super.setReportCount(story.getReportCount());
		super.setScriptUrl(story.getScriptUrl());
		super.setSeconds(story.getSeconds());
		super.setSeriesId(story.getSeriesId());
		super.setSeriesName(story.getSeriesName());
		super.setShareCount(story.getShareCount());
		super.setStatus(story.getStatus());
		super.setText(story.getText());
		// After the copy, only the story fields are filled; every download field still holds its
		// default.
		super.setOrder(story.getOrder());
	}

	public int getDownloadControl() {
		return downloadControl;
	}

	public void setDownloadControl(int downloadControl) {
		this.downloadControl = downloadControl;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getDownalodID() {
		return downalodID;
	}

	public void setDownalodID(String downalodID) {
		this.downalodID = downalodID;
	}

	public long getDownloadCurrentSize() {
		return downloadCurrentSize;
	}

	/**
	 * Stored as given; nothing keeps it at or below downloadTotalSize.
	 */
	public void setDownloadCurrentSize(long downloadCurrentSize) {
		this.downloadCurrentSize = downloadCurrentSize;
	}

	public long getDownloadTotalSize() {
		return downloadTotalSize;
	}

	/**
	 * A total of 0 means no size is known yet, which is also its default.
	 */
	public void setDownloadTotalSize(long downloadTotalSize) {
		this.downloadTotalSize = downloadTotalSize;
	}

	public String getDownloadUri() {
		return downloadUri;
	}

	public void setDownloadUri(String downloadUri) {
		this.downloadUri = downloadUri;
	}

	public String getDownloadLocalURI() {
		return downloadLocalURI;
	}

	public void setDownloadLocalURI(String downloadLocalURI) {
		this.downloadLocalURI = downloadLocalURI;
	}

	public String getDownloadRetryAfter() {
		return downloadRetryAfter;
	}

	/**
	 * Accepted as any string; no format is checked.
	 */
	public void setDownloadRetryAfter(String downloadRetryAfter) {
		this.downloadRetryAfter = downloadRetryAfter;
	}

	public String getDownloadNumFailed() {
		return downloadNumFailed;
	}

	/**
	 * Accepted as any string; no numeric check is made.
	 */
	public void setDownloadNumFailed(String downloadNumFailed) {
		this.downloadNumFailed = downloadNumFailed;
	}

	public String getDownloadLastmod() {
		return downloadLastmod;
	}

	public void setDownloadLastmod(String downloadLastmod) {
		this.downloadLastmod = downloadLastmod;
	}

	public String getDownloadCookiedata() {
		return downloadCookiedata;
	}

	public void setDownloadCookiedata(String downloadCookiedata) {
		this.downloadCookiedata = downloadCookiedata;
	}

	public String getDownloadUseragent() {
		return downloadUseragent;
	}

	public void setDownloadUseragent(String downloadUseragent) {
		this.downloadUseragent = downloadUseragent;
	}

	public String getDownloadReferer() {
		return downloadReferer;
	}

	public void setDownloadReferer(String downloadReferer) {
		this.downloadReferer = downloadReferer;
	}

	public String getDownloadDeleted() {
		return downloadDeleted;
	}

	public void setDownloadDeleted(String downloadDeleted) {
		// Any string is accepted, including null.
		this.downloadDeleted = downloadDeleted;
	}

	public String getDownloadETag() {
		return downloadETag;
	}

	public void setDownloadETag(String downloadETag) {
		this.downloadETag = downloadETag;
	}
}
