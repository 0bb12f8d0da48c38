package com.jh.square.db.database.callback;

import com.jh.square.bean.NoticeContentDTO;

import java.util.List;

/**
* @Description: 获取广场列表的回调
*/
public interface IGetPersonalForumLocalListCallback {
	/**
	 * 获取本地个人广场列表
	 * 
	 * @param noticeContentList
	 * @return void
	 */
	public void getLocalForumList(List<NoticeContentDTO> noticeContentList);

}
