/*
 * Deprecated listener that receives a list of praise entries and an error-info string in one call.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.NoticePraiseDTO;

import java.util.List;

@Deprecated
public interface IGetNoticePraiseCallback {
	/**
	 * G端获取动态点赞信息的返回方法
	 * @param noticePraiseList
	 * @param errorInfo
	 */
	public void getNoticePraise(List<NoticePraiseDTO> noticePraiseList, String errorInfo);
	
}
