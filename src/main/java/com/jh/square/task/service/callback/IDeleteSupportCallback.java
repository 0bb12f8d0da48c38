/*
 * Receives a single ReturnInfoExt reporting the outcome of removing a like.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.ReturnInfoExt;

/**
 * 删除赞回调方法
 * 
 *
 */
public interface IDeleteSupportCallback {

	public void deleteSupport(ReturnInfoExt returnInfoExt);
}
