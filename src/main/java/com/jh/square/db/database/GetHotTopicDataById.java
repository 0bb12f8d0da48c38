/*
 * Hands a prepared GetHotTopicTask to the shared ExcutorControl instance to run; results arrive
 * through the task's own callback.
 */
package com.jh.square.db.database;

import com.jh.square.util.ExcutorControl;

public class GetHotTopicDataById {
	/**
	 * 获取本地热门话题
	 */
	public void getLocalHotTopContentList(GetHotTopicTask task) {
		ExcutorControl.getInstance().excutorTask(task);
	}

}
