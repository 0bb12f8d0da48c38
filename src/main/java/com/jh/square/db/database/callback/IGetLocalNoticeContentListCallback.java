package com.jh.square.db.database.callback;

import com.jh.square.bean.NoticeContentDTO;

import java.util.List;

/**
* @Description: 获取本地广场列表的回调
*/
public interface IGetLocalNoticeContentListCallback {
	/**
	 * 本地广场内容列表
	 * 
	 * @param noticeContentList
	 * @return void
	 */
	public void notiyLocalNoticeContentData(List<NoticeContentDTO> noticeContentList);
}
