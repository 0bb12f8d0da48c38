/*
 * Receives the locally stored hot topic list, delivered as notice content entries.
 */
package com.jh.square.db.database.callback;

import com.jh.square.bean.NoticeContentDTO;

import java.util.List;

public interface IGetHotTopicCallback {
	/**
	 * 本地热门话题列表回调
	 * 
	 * @param noticeContentList
	 */
	public void notiyLocalTopicList(List<NoticeContentDTO> noticeContentList);
}
