/*
 * Listener that receives the square page's entries as NoticeContentDTO objects.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.NoticeContentDTO;

import java.util.List;

/**
 * 广场页面的回调操作
 *
 */
public interface IGetSquareCallback {
	public void getSquareData(List<NoticeContentDTO> datalist);
}
