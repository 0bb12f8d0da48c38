/*
 * Holds one cached request: its database row id, URL, parameter string and owning user id.
 */
package com.jh.mvp.common.cache;

import com.jh.common.login.ILoginService;

public class CacheItem 
{
	private String mUrl = null;
	private String mParams = null;
	private String mUid = null;
	private String mId = null;
	
	public CacheItem(String id, String url,String param, String uid)
	{
		mUrl = url;
		mParams = param;
		mUid = uid;
		mId = id;
	}
	
	/**
	 * For new entries the id stays null until the database assigns one, and the uid is the last
	 * logged-in user at construction time.
	 */
	public CacheItem(String url, String param)
	{
		this(null, url, param, ILoginService.getIntance().getLastUserId());
	}
	
	public String getUid() 
	{
		return mUid;
	}
	
	public String getId() 
	{
		return mId;
	}
	
	public String getUrl()
	{
		return mUrl;
	}
	
	public String getParam()
	{
		return mParams;
	}
	
	@Override
	public String toString() 
	{
		return "mid = "+mId + "\tmUid = " + mUid + "\tmUrl = " + mUrl + "\tmParams = "+ mParams;
	}
}
