/*
 * Fetches one user's basic profile from the CBC user service and hands it to a callback. doTask
 * checks connectivity, posts a JSON body to the GetUserBasicInfoNew address and parses the reply
 * into userInfo. success and fail both pass that same field to the callback, so the receiver must
 * treat null as "no data".
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.UserBasicInfoDTO;
import com.jh.square.task.service.callback.IGetUserBasicInfoCallback;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 取得人员信息接口
 * */
public class GetUserBasicInfoNewTask extends BaseTask {
	private Context context;
	private IGetUserBasicInfoCallback callback;
	private UserBasicInfoDTO userInfo;
	private String userId;

	public GetUserBasicInfoNewTask(Context context, String userId,
			IGetUserBasicInfoCallback callback) {
		this.userId = userId;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		// Without a network the task throws JHException before any request is made, leaving
		// userInfo null.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			throw new JHException("net do not work!");
		}
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			client.setConnectTimeout(30 * 1000);
			client.setRetryTimes(1);

			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("userId", userId);
			// isCheck is always sent as false, so the body is {"userId": ..., "isCheck": false} as
			// serialized by GsonUtil.toJson.
			maps.put("isCheck", false);
			String colomns = client.request(
					InterfaceUrlManager.url_GetUserBasicInfoNew(),
					GsonUtil.toJson(maps));
			this.userInfo = GsonUtil.parseMessage(colomns,
					UserBasicInfoDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			// Only a missing web client is caught here: it is marked as failure and userInfo stays
			// null, while other exceptions leave the method.
			e.printStackTrace();
			setSuccessFlag(false);
		}

	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			callback.getUserBasicInfo(userInfo);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.getUserBasicInfo(userInfo);
		}
	}

}
