/*
 * Listener that receives the personal page's discussion entries as a list of NoticeContentDTO.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.NoticeContentDTO;

import java.util.List;

/**
 * 个人主页--我的讨论回调接口
 * 
 * 
 */
public interface IGetPersonalFrumListCallback {
	public void getPersonalForumList(List<NoticeContentDTO> personalForumList);

}
