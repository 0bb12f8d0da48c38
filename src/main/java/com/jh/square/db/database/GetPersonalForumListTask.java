/*
 * Loads notices from NoticeMainDao through getNoticeFilterApp, passing the constructor's time and
 * a count of 20, and reports them to a callback.
 */
package com.jh.square.db.database;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.database.callback.IGetPersonalForumLocalListCallback;
import com.jh.square.db.helper.NoticeMainDao;

import java.util.List;

public class GetPersonalForumListTask extends BaseTask {
	private long time;
	private Context context;
	private List<NoticeContentDTO> list;
	private IGetPersonalForumLocalListCallback callback;
	public GetPersonalForumListTask(Context context,long time,IGetPersonalForumLocalListCallback callback){
		this.context = context;
		this.time = time;
		this.callback =callback;
	}
	@Override
	public void doTask() throws JHException {
		// The result stays in the list field until success or fail hands it to the callback.
		list = NoticeMainDao.getInstance(context).getNoticeFilterApp(
				time, 20);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if(callback!=null){
			// On failure the callback still gets the list field, which is null unless doTask
			// assigned it before the error.
			callback.getLocalForumList(list);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.getLocalForumList(list);
		}
	}
	
}
