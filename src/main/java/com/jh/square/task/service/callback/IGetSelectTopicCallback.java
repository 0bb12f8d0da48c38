package com.jh.square.task.service.callback;

import com.jh.square.bean.HotTopicDTO;

import java.util.List;

/**
 * 
 * 选择话题回调接口
 * 
 * 
 */
public interface IGetSelectTopicCallback {
	/**
	 * 获取返回的话题列表
	 * 
	 * @param list
	 */
	public void getSelectTopicList(List<HotTopicDTO> list);
}
