/*
 * Fetches hot topics for a request, adds them to HotTopicDao, and passes the list to the callback
 * from both success and fail. list stays null when the network is down or ContextDTO is not
 * initiated, so the callback must accept null.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.GetHotTopicReqDTO;
import com.jh.square.bean.HotTopicDTO;
import com.jh.square.db.helper.HotTopicDao;
import com.jh.square.task.service.callback.IGetHotTopicServiceCallback;
import com.jh.util.GsonUtil;

import java.util.List;

public class GetHotTopicServiceTask extends BaseTask{
	private Context context;
	private IGetHotTopicServiceCallback callback;
	private GetHotTopicReqDTO req;
	private List<HotTopicDTO> list;
	public GetHotTopicServiceTask(Context context,GetHotTopicReqDTO req,IGetHotTopicServiceCallback callback){
		this.context=context;
		this.callback=callback;
		this.req=req;
	}

	@Override
	public void doTask() throws JHException {
		if(!NetworkUtils.isNetworkAvailable(context)){
			throw new JHException("net do not work!");
		}
		try {
			JHHttpClient jhHttpClient=ContextDTO.getWebClient();
			jhHttpClient.setConnectTimeout(30*1000);
			jhHttpClient.setRetryTimes(1);
			// The request uses a 30 second connect timeout with one retry, and its body is req
			// serialized by GsonUtil.
			String result=jhHttpClient.request(InterfaceUrlManager.url_GetHotTopic(), GsonUtil.format(req));
			list=GsonUtil.parseList(result, HotTopicDTO.class);
			// No clear call comes before this batch insert, unlike the hot data task.
			HotTopicDao.getInstance(context).insertHotTopDataBat(list);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			this.setSuccessFlag(false);
		}
	}

	@Override
	public void fail(String debugInfo) {
		super.fail(debugInfo);
		if(callback!=null){
			callback.getHotTopicService(list);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.getHotTopicService(list);
		}
	}

}
