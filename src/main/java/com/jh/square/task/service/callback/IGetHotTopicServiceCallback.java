/*
 * Listener that receives the loaded hot topics as a list of HotTopicDTO.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.HotTopicDTO;

import java.util.List;

/**
 * 热门话题回调
 * 
 *
 */
public interface IGetHotTopicServiceCallback {

	public void getHotTopicService(List<HotTopicDTO> hotTopicList);
}
