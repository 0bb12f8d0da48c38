/*
 * Deletes a comment on the server and then from the local NoticeCommentDao, reporting a status and
 * the parsed reply to a callback. status starts at -1 and becomes 1 only after both the request
 * and the local delete complete. fail and success pass the same pair, so callers tell the outcomes
 * apart by status.
 */
package com.jh.square.task.service;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.square.bean.DeleteCommentReqDTO;
import com.jh.square.bean.ReturnInfoExt;
import com.jh.square.db.helper.NoticeCommentDao;
import com.jh.square.task.service.callback.IDeleteNoticeCommentCallback;
import com.jh.util.GsonUtil;

public class DeleteNoticeCommentTask extends BaseTask{
	private Context context;
	private DeleteCommentReqDTO req;
	private IDeleteNoticeCommentCallback callback;
	private ReturnInfoExt dto;
	private int status=-1;
	private String noticeCommentId;
	public DeleteNoticeCommentTask(Context context,DeleteCommentReqDTO req,IDeleteNoticeCommentCallback callback){
		this.callback=callback;
		this.context=context;
		this.req=req;
	}
	@Override
	public void doTask() throws JHException {
		// Without a network the task throws before any request, leaving status -1 and dto null.
		if(!NetworkUtils.isNetworkAvailable(context)){
			throw new JHException("net do not work!");
		}
		noticeCommentId=req.getCometId();
		try {
			JHHttpClient http = ContextDTO.getWebClient();
			http.setConnectTimeout(30*1000);
			http.setRetryTimes(1);
			String result = http.request(InterfaceUrlManager.url_DelComment(), GsonUtil.format(req));
			dto=GsonUtil.parseMessage(result, ReturnInfoExt.class);
			// Once the reply has been parsed, the local row is removed whatever the reply
			// contains.
			NoticeCommentDao.getInstance(context).deleteNoticeComment(noticeCommentId);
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
			callback.notifyDeleteNoticeComment(status, dto);
		}
	}
	@Override
	public void success() {
		super.success();
		if(callback!=null){
			callback.notifyDeleteNoticeComment(status, dto);
		}
	}

}
