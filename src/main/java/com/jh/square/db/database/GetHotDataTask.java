/*
 * Loads the locally stored hot data list from HotDataDao inside a BaseTask and reports it to a
 * callback. doTask fills the list field; success then passes that list on, while fail always
 * passes null.
 */
package com.jh.square.db.database;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.square.bean.HotData;
import com.jh.square.db.database.callback.IGetLocalHotDataListCallback;
import com.jh.square.db.helper.HotDataDao;

import java.util.List;

public class GetHotDataTask extends BaseTask {
	private IGetLocalHotDataListCallback callback;
	private Context context;
	private List<HotData> list;

	public GetHotDataTask(Context context, IGetLocalHotDataListCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		// The DAO query runs in doTask, and its result waits in the field until success hands it
		// over.
		list = HotDataDao.getInstance(context).getHotData();
	}
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		// A null callback is allowed; the result is then simply dropped.
		if(callback!=null){
			callback.notifyLocalHotDataList(null);
		}
		
	}
	@Override
	public void success() {
		super.success();
		if(callback!=null){
			callback.notifyLocalHotDataList(list);
		}
	}

}
