/*
 * Listener handed a topic's detail entries as a list of NoticeContentDTO.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.NoticeContentDTO;

import java.util.List;

/**
 * 获取话题详细
 *
 *
 */
public interface IGetTopicDetailCallback {
	public void getTopicDetailList(List<NoticeContentDTO> list);
}
