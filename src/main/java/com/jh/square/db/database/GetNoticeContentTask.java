/*
 * Asks NoticeMainDao for notice entries by a given time, with a count of 20, and reports them to a
 * callback. success passes the loaded list; fail always passes null.
 */
package com.jh.square.db.database;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.database.callback.IGetLocalNoticeContentListCallback;
import com.jh.square.db.helper.NoticeMainDao;

import java.util.List;

public class GetNoticeContentTask extends BaseTask {
	private Context context;
	private IGetLocalNoticeContentListCallback callback;
	private List<NoticeContentDTO> list;
	private long time;
	public GetNoticeContentTask(Context context,long time, IGetLocalNoticeContentListCallback callback) {
		this.context = context;
		this.callback = callback;
		this.time = time;
	}
	@Override
	public void doTask() throws JHException {
		// The time comes unchanged from the constructor, 20 is a fixed count, and false is passed
		// as the DAO's third argument.
		list = NoticeMainDao.getInstance(context).getNotieList(time, 20, false);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		// A null callback is allowed; the failure is then not reported further.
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
