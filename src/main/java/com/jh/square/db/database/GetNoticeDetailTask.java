/*
 * Looks up one notice by id through NoticeMainDao and hands it to a callback from both the success
 * and failure paths.
 */
package com.jh.square.db.database;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.database.callback.IGetNoticeDetailCallback;
import com.jh.square.db.helper.NoticeMainDao;

public class GetNoticeDetailTask extends BaseTask {
	private Context context;
	private IGetNoticeDetailCallback callback;
	private String noticeId;
	private NoticeContentDTO notice;

	public GetNoticeDetailTask(Context context, String noticeId,
			IGetNoticeDetailCallback callback) {
		this.callback = callback;
		this.context = context;
		this.noticeId = noticeId;
	}

	@Override
	public void doTask() throws JHException {
		// If this call throws, notice stays null, so fail delivers null. Callers should check for
		// null.
		notice = NoticeMainDao.getInstance(context).getNoticeById(noticeId);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			callback.getNoticeDetail(notice);
		}

	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.getNoticeDetail(notice);
		}
	}
}
