/*
 * Listener reporting a comment submission as an int status and ReturnInfoExt message.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.ReturnInfoExt;

/**
 * 提交评论的回调方法
 * 
 * 
 */
public interface ISubmitNoticeCommentCallback {
	public void submitNoticeComment(int status, ReturnInfoExt returnMsg);
}
