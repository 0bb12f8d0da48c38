/*
 * Posts a comment to the IUS AddComment endpoint and reports the outcome through a callback.
 * doTask checks the network, serializes the request with GsonUtil.format and parses the reply into
 * dto. success and fail both deliver status and dto, so the callback must tell the outcomes apart
 * by those values.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.CommentReqDTO;
import com.jh.square.bean.NoticeCommentDTO;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.task.service.callback.ISubmitNoticeCommentCallback;
import com.jh.util.GsonUtil;

/**
 * 提交评论task
 * 
 */
public class SubmitNoticeCommentTask extends BaseTask {
	private Context context;
	private CommentReqDTO req;
	private ISubmitNoticeCommentCallback callback;
	private NoticeCommentDTO comment;
	private ReturnInfoExt dto;
	/**
	 * Stays -1 until a reply has been parsed, then becomes 1; a failure before parsing leaves it
	 * at -1 with dto null.
	 */
	private int status = -1;

	public SubmitNoticeCommentTask(Context context, CommentReqDTO req,
			ISubmitNoticeCommentCallback callback) {
		super();
		this.context = context;
		this.req = req;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			throw new JHException("net do not work!");
		}
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			client.setConnectTimeout(30 * 1000);
			client.setRetryTimes(1);
			String colomns = client.request(
					InterfaceUrlManager.url_AddComment(), GsonUtil.format(req));
			this.dto = GsonUtil.parseMessage(colomns, ReturnInfoExt.class);
			// Set only after parsing returns, so 1 means a reply was read, not that the server
			// accepted the comment; dto carries the server's own success flag.
			status=1;
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			setSuccessFlag(false);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callback != null) {
			callback.submitNoticeComment(status, dto);
		}
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.submitNoticeComment(status, dto);
		}
	}

}
