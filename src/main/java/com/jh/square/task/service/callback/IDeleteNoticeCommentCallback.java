/*
 * Receives a comment-deletion outcome as an int status plus ReturnInfoExt details.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.ReturnInfoExt;

/**
 * 广场删除评论的回调方法
 * 
 *
 */
public interface IDeleteNoticeCommentCallback {

	public void notifyDeleteNoticeComment(int status, ReturnInfoExt returnInfoExt);
}
