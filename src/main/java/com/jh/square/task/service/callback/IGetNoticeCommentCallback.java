/*
 * Listener that is handed a post's loaded comments as one NoticeCommentDTO list.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.NoticeCommentDTO;

import java.util.List;

/**
 * 获取动态评论的回调接口
 * 
 * 
 */
public interface IGetNoticeCommentCallback {

	public void getNoticeComment(List<NoticeCommentDTO> noticeCommentList);
}
