/*
 * Posts the app id to the gold earner service in doTask and parses the reply into the tuple field.
 * success hands that tuple to the callback when it holds data, and fail or an empty tuple ends in
 * getItemsFail. The tuple field is the only state passed from doTask to the result methods.
 */
package com.pelmedor.gold.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.controller.IGetEarnItemsCallBack;
import com.pelmedor.gold.dto.GoldTuple;
import com.pelmedor.gold.util.NetUtils;

import java.util.HashMap;

/**
 * Asks the gold earner service for the app's ways to earn gold. The same task may be run
 * again to retry.
 */
public class GetEarnItemsTask extends BaseTask {
	private Context context;
	private IGetEarnItemsCallBack callBack;
	private GoldTuple tuple;

	public GetEarnItemsTask(Context context) {
		this.context = context;
	}

	public void setCallBack(IGetEarnItemsCallBack callBack) {
		this.callBack = callBack;
	}

	private static String getUrl() {
		return AddressConfig.getInstance().getAddress("GoldAddress")
				+ "Pelmedor.AMP.FSP.SV.GoldEarnerSV.svc/GetEarners";
	}

	@Override
	public void doTask() throws JHException {
		// Cleared first so that a rerun never passes an earlier answer to success.
		tuple = null;
		if (!NetUtils.isNetworkConnected(context)) {
			throw new JHException("net do not work!!!");
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		// Each request carries the encoded application context as a header.
		headers.put("ApplicationContext", ContextDTO.getEncodedString());
		try {
			JHHttpClient webClient = ContextDTO.getWebClient();
			// The connect timeout is 30000 ms and there is one retry.
			webClient.setConnectTimeout(30000);
			webClient.setRetryTimes(1);
			webClient.setHeaders(headers);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("appId", AppSystem.getInstance().getAppId());
			String str = webClient.request(getUrl(), GsonUtil.toJson(map));
			tuple = GsonUtil.parseMessage(str, GoldTuple.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callBack != null) {
			callBack.getItemsFail();
		}
	}

	@Override
	public void success() {
		super.success();
		if (callBack == null) {
			return;
		}
		// The callers read the list of the answer straight away.
		if (tuple != null && tuple.getData() != null) {
			callBack.initItemsData(tuple);
		} else {
			callBack.getItemsFail();
		}
	}
}
