/*
 * Listener notified with an online user count as a plain int.
 */
package com.jh.square.task.service.callback;

/**
 * 获取在线人数的回调
 * 
 * 
 */
public interface IGetOnlineUserCallback {
	
	public void notifyOnlineUserCount(int count);
	
}
