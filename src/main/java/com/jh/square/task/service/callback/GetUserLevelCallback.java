/*
 * Single-method listener that receives a user's level as one DTO.
 */
package com.jh.square.task.service.callback;

import com.jh.square.bean.UserLevelDTO;

/**
 * 获取用户等级的会掉
 * 
 * 
 */
public interface GetUserLevelCallback {

	public void getUserLevelDTO(UserLevelDTO userLevelDTO);
}
