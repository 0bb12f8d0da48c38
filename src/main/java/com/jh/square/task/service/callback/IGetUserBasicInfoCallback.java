/*
 * Listener that receives a user's basic information bundled in one DTO.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.UserBasicInfoDTO;

/**
 * 用户个人基本信息的回调接口
 * 
 * 
 */
public interface IGetUserBasicInfoCallback {

	public void getUserBasicInfo(UserBasicInfoDTO userBasicInfoDTO);
}
