/*
 * Request parameters for fetching the comments of one IUSInfo entry: its id, app id and user id, a
 * CometTime string, and two int paging values. No field is checked or defaulted, so the ints start
 * at 0 and the strings at null until set.
 */
package com.jh.square.bean;

/**
 * 获取IUSInfo评论请求类
 */
public class GetCommentReqDTO {
	private String IUSInfoId;
	/**
	 * Kept as a String here, while NoticeCommentDTO holds its comet time as a Date.
	 */
	private String CometTime;
	private int CometPager;
	private String AppId;
	private String UserId;
	private int PageCount;
	public String getIUSInfoId() {
		return IUSInfoId;
	}
	public void setIUSInfoId(String iUSInfoId) {
		IUSInfoId = iUSInfoId;
	}
	public String getCometTime() {
		return CometTime;
	}
	public void setCometTime(String cometTime) {
		CometTime = cometTime;
	}
	public int getCometPager() {
		return CometPager;
	}
	public void setCometPager(int cometPager) {
		CometPager = cometPager;
	}
	public String getAppId() {
		return AppId;
	}
	public void setAppId(String appId) {
		AppId = appId;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public int getPageCount() {
		return PageCount;
	}
	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}
	
	
}
