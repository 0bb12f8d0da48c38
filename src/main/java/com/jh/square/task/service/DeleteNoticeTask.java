/*
 * Deletes a notice on the server and then from NoticeMainDao, reporting a status and the notice id
 * to a callback. status stays -1 unless both the request and the local delete finish, and then it
 * becomes 1. success and fail send the same values.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.DelIUSInfoReqDTO;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.task.service.callback.IDeleteNoticeCallback;
import com.jh.util.GsonUtil;

public class DeleteNoticeTask extends BaseTask {
	private Context context;
	private DelIUSInfoReqDTO req;
	private IDeleteNoticeCallback callback;
	private int status=-1;
	private String noticeId;
	
	public DeleteNoticeTask(Context context,DelIUSInfoReqDTO req,IDeleteNoticeCallback callback){
		this.context=context;
		this.req=req;
		this.callback=callback;
	}
	@Override
	public void doTask() throws JHException {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			throw new JHException("net do not work!");
		}
		// The id is captured before the request so both callbacks can report it even if later
		// steps fail.
		noticeId=req.getIUSInfoId();
		try {
			String userId = ContextDTO.getUserId();
			// The current user id is written into the request before the request is serialized.
			req.setUserId(userId);
			JHHttpClient http = ContextDTO.getWebClient();
			http.setConnectTimeout(30*1000);
			http.setRetryTimes(1);
			String result = http.request(InterfaceUrlManager.url_DelIUSInfo(), GsonUtil.format(req));
			ReturnInfoExt dto=GsonUtil.parseMessage(result, ReturnInfoExt.class);
			// The local row is removed regardless of what the parsed reply says.
			NoticeMainDao.getInstance(context).deleteNotice(noticeId);
			status=1;
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			this.setSuccessFlag(false);
		}
	}
	@Override
	public void fail(String debugInfo) {
		super.fail(debugInfo);
		if(callback!=null){
			callback.notifyDeleteNoticeStatus(status, noticeId);
		}
	}
	@Override
	public void success() {
		super.success();
		if(callback!=null){
			callback.notifyDeleteNoticeStatus(status, noticeId);
		}
	}

}
