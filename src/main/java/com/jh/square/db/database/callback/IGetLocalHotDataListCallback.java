package com.jh.square.db.database.callback;

import com.jh.square.bean.HotData;

import java.util.List;

/**
* @Description: 获取本地首页热门内容列表的回调
*/
public interface IGetLocalHotDataListCallback {
	/**
	 * 本地首页热门内容列表
	 * 
	 * @param hotDataList
	 * @return void
	 */
	public void notifyLocalHotDataList(List<HotData> hotDataList);
}
