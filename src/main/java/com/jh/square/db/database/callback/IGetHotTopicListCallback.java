/*
 * Receives a list of hot topic entries through one notification method.
 */
package com.jh.square.db.database.callback;

import com.jh.square.bean.HotTopicDTO;

import java.util.List;

public interface IGetHotTopicListCallback {
	/**
	 * @param hotTopicList
	 * @return void
	 */
	public void notifyHotTopicList(List<HotTopicDTO> hotTopicList);
}
