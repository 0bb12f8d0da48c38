package com.jh.square.db.database.callback;

import com.jh.square.bean.NoticeContentDTO;

/**
 * Delivers a single notice detail entry to the caller.
 */
public interface IGetNoticeDetailCallback {
	/**
	 * 返回广场详情数据
	 * 
	 * @param contentDTO
	 * @return void
	 */
	public void getNoticeDetail(NoticeContentDTO contentDTO);
}
