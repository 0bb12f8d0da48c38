/*
 * Listener that is handed the fetched hot data as a list.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.HotData;

import java.util.List;

/**
 * 热点数据回调
 * 
 *
 */
public interface IGetHotDataServiceCallback {
	public void getHotData(List<HotData> hotDataList);
}
