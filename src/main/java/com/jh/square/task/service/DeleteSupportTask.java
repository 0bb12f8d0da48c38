/*
 * Sends a support-removal request and passes the parsed ReturnInfoExt to the callback from both
 * success and fail. With no network, or when ContextDTO throws UnInitiateException, no reply is
 * parsed and the callback receives null, so callers must check for null.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.DeleteSupportReqDTO;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.task.service.callback.IDeleteSupportCallback;
import com.jh.util.GsonUtil;

public class DeleteSupportTask extends BaseTask {
	private DeleteSupportReqDTO req;
	private ReturnInfoExt dto;
	private IDeleteSupportCallback callback;
	private Context context;
	/**
	 * The context is used only for the network check.
	 */
	public DeleteSupportTask(Context context,DeleteSupportReqDTO req,IDeleteSupportCallback callback){
		this.context=context;
		this.req=req;
		this.callback=callback;
	}
	@Override
	public void doTask() throws JHException {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			throw new JHException("net do not work!");
		}
		try {
			JHHttpClient http = ContextDTO.getWebClient();
			http.setConnectTimeout(30*1000);
			http.setRetryTimes(1);
			// The request uses a 30 second connect timeout with one retry, and its body is req
			// serialized by GsonUtil.
			String result = http.request(InterfaceUrlManager.url_DelSupport(), GsonUtil.format(req));
			dto=GsonUtil.parseMessage(result, ReturnInfoExt.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			this.setSuccessFlag(false);
		}
	}
	@Override
	public void fail(String debugInfo) {
		super.fail(debugInfo);
		if(callback!=null){
			callback.deleteSupport(dto);
		}
	}
	@Override
	public void success() {
		super.success();
		if(callback!=null){
			callback.deleteSupport(dto);
		}
	}

}
