/*
 * A BaseTask whose doTask only builds a new empty list of notice contents. On success the callback
 * receives that empty list; on failure it receives null.
 */
package com.jh.square.db.database;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.database.callback.IGetHotTopicCallback;

import java.util.ArrayList;
import java.util.List;

public class GetHotTopicTask extends BaseTask {
	private IGetHotTopicCallback callback;
	private Context context;
	private List<NoticeContentDTO> list;

	public GetHotTopicTask(Context context, IGetHotTopicCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		// No query runs here, so a successful run always delivers an empty list.
		list = new ArrayList<NoticeContentDTO>();
	}
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if(callback!=null){
			callback.notiyLocalTopicList(null);
		}
		
	}
	@Override
	public void success() {
		super.success();
		if(callback!=null){
			callback.notiyLocalTopicList(list);
		}
	}
}
