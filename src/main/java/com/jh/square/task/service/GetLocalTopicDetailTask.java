/*
 * Reads a page of notices for one topic from the local NoticeMainDao in the background, with no
 * network step. success passes the loaded list to the callback, while fail passes null.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.database.callback.IGetLocalNoticeContentListCallback;
import com.jh.square.db.helper.NoticeMainDao;

import java.util.Date;
import java.util.List;

public class GetLocalTopicDetailTask extends BaseTask{
	private Context context;
	private IGetLocalNoticeContentListCallback callback;
	private List<NoticeContentDTO> list;
	private String topicName;
	private int loadType;
	private int pageSize;
	private Date lastTime;
	/**
	 * lastTime must be non-null because doTask converts it to milliseconds; loadType and pageSize
	 * go to the DAO unchanged.
	 */
	public GetLocalTopicDetailTask(Context context,String topicName,int loadType,int pageSize,Date lastTime,IGetLocalNoticeContentListCallback callback){
		this.context=context;
		this.topicName=topicName;
		this.loadType=loadType;
		this.pageSize=pageSize;
		this.lastTime=lastTime;
		this.callback=callback;
	}
	@Override
	public void doTask() throws JHException {
    // The paging cursor is lastTime in epoch milliseconds.
    list=NoticeMainDao.getInstance(context).getHotTopicDetailList(topicName,loadType, lastTime.getTime(), pageSize);
	}
	@Override
	public void fail(String debugInfo) {
		super.fail(debugInfo);
		if(callback!=null){
			callback.notiyLocalNoticeContentData(null);
		}
	}
	@Override
	public void success() {
		super.success();
		if(callback!=null){
			callback.notiyLocalNoticeContentData(list);
		}
	}

}
