package com.jh.square.task.service.callback;

/**
 * 删除公告回调方法
 * 
 *
 */
public interface IDeleteNoticeCallback {

	//[+statusInt:int+][+info:String+]（前者为0的时候info的值为Id,后者为-1的时候info的值为错误信息）
	public void notifyDeleteNoticeStatus(int statusInt,String info);
}
