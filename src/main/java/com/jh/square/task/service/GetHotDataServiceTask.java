/*
 * Fetches hot data from the server, replaces the HotDataDao cache with it, and hands the list to
 * the callback from both success and fail. list is null when the network check fails or ContextDTO
 * is not initiated.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.HotData;
import com.jh.square.db.helper.HotDataDao;
import com.jh.square.task.service.callback.IGetHotDataServiceCallback;
import com.jh.util.GsonUtil;

import java.util.List;

public class GetHotDataServiceTask extends BaseTask {
	private IGetHotDataServiceCallback callback;
	private List<HotData> list;
	private Context context;

	public GetHotDataServiceTask(Context context,
			IGetHotDataServiceCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		 if (!NetworkUtils.isNetworkAvailable(context)) {
				throw new JHException("net do not work!");
			}
        try {
			JHHttpClient jhHttpClient=ContextDTO.getWebClient();			
			jhHttpClient.setConnectTimeout(30*1000);
			jhHttpClient.setRetryTimes(1);
			// The hot data request sends an empty body.
			String result=jhHttpClient.request(InterfaceUrlManager.url_GetHotData(), "");
			list=GsonUtil.parseList(result, HotData.class);
			// The old cache is cleared only for a non-empty reply, so an empty list keeps the
			// existing rows; the list is then inserted either way.
			if(list!=null&&list.size()>0){
				HotDataDao.getInstance(context).clear();
			}
			HotDataDao.getInstance(context).insertHotDataBat(list);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			this.setSuccessFlag(false);
		}
	}

	@Override
	public void fail(String debugInfo) {
		super.fail(debugInfo);
		if (callback != null) {
			callback.getHotData(list);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.getHotData(list);
		}
	}

}
