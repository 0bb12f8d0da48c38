/*
 * Loads one user's notices from NoticeMainDao, by user id and time with a count of 20, and reports
 * them to a callback. Both success and fail deliver the list field.
 */
package com.jh.square.db.database;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.database.callback.IGetPersonalCallback;
import com.jh.square.db.helper.NoticeMainDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 上拉下拉获取本地个人主页数据
 */
public class GetPersonalHomeLocalDataTask extends BaseTask {
	private IGetPersonalCallback callback;
	private Context context;
	private long time;
	private String userId;
	private List<NoticeContentDTO> list;

	public GetPersonalHomeLocalDataTask(Context context, long time,
			String userId, IGetPersonalCallback callback) {
		this.callback = callback;
		this.context = context;
		this.userId = userId;
		this.time = time;
	}

	@Override
	public void doTask() throws JHException {
		// Because this runs first, a DAO call below that throws leaves an empty list, which fail
		// then delivers instead of null.
		list = new ArrayList<NoticeContentDTO>();
		// The userId and time come unchanged from the constructor; 20 is a fixed count.
		list = NoticeMainDao.getInstance(context).getNotieListForUser(userId,
				time, 20);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			callback.notifyPersonalData(list);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.notifyPersonalData(list);
		}
	}

}
