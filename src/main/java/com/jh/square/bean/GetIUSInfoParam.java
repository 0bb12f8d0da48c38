/*
 * Parameter object for listing IUSInfo entries: a page size and a pager int, an app id, a LastId,
 * a login user id and an IUSInfoTime date. All members are plain accessors with no checks; the
 * ints default to 0 and the rest to null.
 */
package com.jh.square.bean;

import java.util.Date;

public class GetIUSInfoParam {
	private int PageCount;
	private String AppId;
	private int IUSInfoPager;
	private Date IUSInfoTime;
	private String LastId;
	private String LoginUserId;
	public String getLastId() {
		return LastId;
	}
	public void setLastId(String lastId) {
		LastId = lastId;
	}
	public Date getIUSInfoTime() {
		return IUSInfoTime;
	}
	/**
	 * Stores the caller's Date object itself, so changing that Date afterwards also changes what
	 * getIUSInfoTime returns.
	 */
	public void setIUSInfoTime(Date iUSInfoTime) {
		IUSInfoTime = iUSInfoTime;
	}
	public int getIUSInfoPager() {
		return IUSInfoPager;
	}
	public void setIUSInfoPager(int iUSInfoPager) {
		IUSInfoPager = iUSInfoPager;
	}
	public String getAppId() {
		return AppId;
	}
	public void setAppId(String appId) {
		AppId = appId;
	}
	public int getPageCount() {
		return PageCount;
	}
	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}
	public String getLoginUserId() {
		return LoginUserId;
		
	}
	public void setLoginUserId(String loginUserId) {
		LoginUserId = loginUserId;
	}
	
}
