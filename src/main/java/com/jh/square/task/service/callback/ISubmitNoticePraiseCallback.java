/*
 * Listener reporting a praise submission as an int status and its NoticePraiseDTO.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.NoticePraiseDTO;

/**
 * 提交点赞的回调接口
 * 
 * 
 */
public interface ISubmitNoticePraiseCallback {
	public void submitNoticePraise(int status, NoticePraiseDTO noticePraiseDTO);
}
