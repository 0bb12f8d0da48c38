/*
 * Request naming one IUSInfo entry, a user id, and TopNum, an int count that defaults to 0 and is
 * not checked.
 */
package com.jh.square.bean;

/**
 * 获取最新评论请求
 */
public class GetNoticeCommentTopReqDTO {
	private String IUSInfoId;
	private String userId;
	private int TopNum;
	public String getIUSInfoId() {
		return IUSInfoId;
	}
	public void setIUSInfoId(String iUSInfoId) {
		IUSInfoId = iUSInfoId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getTopNum() {
		return TopNum;
	}
	public void setTopNum(int topNum) {
		TopNum = topNum;
	}
	
}
