/*
 * Two-outcome listener for posting: success gets the submitted parameters and server result,
 * failure only the parameters.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.IUSPicTextParamDTO;
import com.jh.square.bean.ReturnInfoExt;

/**
 * 提交动态回调接口
 * 
 * 
 */
public interface ISubmitNoticeCallback {

	void submitNoticeSuccess(IUSPicTextParamDTO mdipicParam,ReturnInfoExt returnInfo);

	void submitNoticeFail(IUSPicTextParamDTO mdipicParam);
	
}
