/*
 * Listener handed the personal home page's data as a list of NoticeContentDTO.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.NoticeContentDTO;

import java.util.List;

/**
 * 获取个人主页的回调操作
 * 
 * 
 */
public interface IGetPersonalHomeCallback {

	public void getPersonalData(List<NoticeContentDTO> datalist);
}
