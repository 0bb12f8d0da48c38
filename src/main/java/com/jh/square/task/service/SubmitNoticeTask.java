/*
 * Publishes an image-and-text post to the IUS AddIUSPicText endpoint and notifies a callback of
 * the outcome. doTask delegates to sendNoticeText, which wraps the parameters in an
 * IUSPicTextReqDTO, posts it and parses the ReturnInfoExt reply into dto. On success the callback
 * receives the original parameters and the reply; on failure it receives only the parameters.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.IUSPicTextParamDTO;
import com.jh.square.bean.IUSPicTextReqDTO;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.task.service.callback.ISubmitNoticeCallback;
import com.jh.util.GsonUtil;

/**
 * 提交广播的TAsk
 * 
 * 
 */
public class SubmitNoticeTask extends BaseTask {
	private ISubmitNoticeCallback callback;
	private IUSPicTextParamDTO noticeReq;

	private Context context;
	private ReturnInfoExt dto;

	private int status = -1;

	public SubmitNoticeTask(Context context, IUSPicTextParamDTO noticeReq,
			ISubmitNoticeCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
		this.noticeReq = noticeReq;
	}

	@Override
	public void doTask() throws JHException {
		sendNoticeText(noticeReq);
		// Reached whenever sendNoticeText returns, including after a caught exception, since only
		// the network check throws out of it.
		status = 1;
	}

	private void sendNoticeText(IUSPicTextParamDTO noticeReq)
			throws JHException {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			throw new JHException("net do not work!");
		}
		try {
			final JHHttpClient client = ContextDTO.getWebClient();
			client.setConnectTimeout(30 * 1000);
			client.setRetryTimes(1);
			IUSPicTextReqDTO req = new IUSPicTextReqDTO();
			req.setDto(noticeReq);
			String colomns = client.request(
					InterfaceUrlManager.url_AddIUSPicText(),
					GsonUtil.format(req));
			this.dto = GsonUtil.parseMessage(colomns, ReturnInfoExt.class);
		} catch (Exception e) {
			setSuccessFlag(false);
			e.printStackTrace();
		}

	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			callback.submitNoticeFail(noticeReq);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.submitNoticeSuccess(noticeReq, dto);
		}

	}

}
