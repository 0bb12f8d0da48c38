/*
 * Reads hot topics from HotTopicDao using the topic count, page size and load type given at
 * construction, then reports the list to a callback. Unlike the sibling tasks, both success and
 * fail go through one helper that passes the current list field. On failure that field is null
 * unless doTask assigned it before the error.
 */
package com.jh.square.db.database;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.square.bean.HotTopicDTO;
import com.jh.square.db.database.callback.IGetHotTopicListCallback;
import com.jh.square.db.helper.HotTopicDao;

import java.util.List;

public class GetHotTopicListTask extends BaseTask{
	private IGetHotTopicListCallback callback;
	private Context context;
	private List<HotTopicDTO> list;
	public GetHotTopicListTask(Context context,IGetHotTopicListCallback callback,int topicCount,int pagerSize,int loadType){
		this.context = context;
		this.callback = callback;
		this.topicCount = topicCount;
		this.pagerSize = pagerSize;
		this.loadType = loadType;
	}
	
	/**
	 * These three values are passed unchanged, in this order, to HotTopicDao.getHotTopic.
	 */
	private int topicCount;
	private int pagerSize;
	private int loadType;
	@Override
	public void doTask() throws JHException {
		list = HotTopicDao.getInstance(context).getHotTopic(topicCount,pagerSize,loadType);
	}
	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		callback();
	}
	
	@Override
	public void success() {
		super.success();
		callback();
	}
	
	/**
	 * Shared by success and fail; it skips notifying when no callback was given.
	 */
	private void callback(){
		if(callback!=null){
			callback.notifyHotTopicList(list);
		}
	}

}
