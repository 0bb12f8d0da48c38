/*
 * Passes a GetNoticeContentTask to the shared ExcutorControl; the loaded entries come back through
 * that task's callback.
 */
package com.jh.square.db.database;

import com.jh.square.util.ExcutorControl;

/**
 * 异步方式获取本地广场条目数据
 */
public class SquareNoticeContent {
	public void getLocalNoticeContentList(GetNoticeContentTask task){
		ExcutorControl.getInstance().excutorTask(task);
	}
}
