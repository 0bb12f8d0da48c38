/*
 * Submits a GetHotTopicListTask to the shared ExcutorControl; the task reports its result through
 * its callback.
 */
package com.jh.square.db.database;

import com.jh.square.util.ExcutorControl;

public class GetHotTopicListData {
	public void getLocalHotTopicList(GetHotTopicListTask task) {
		ExcutorControl.getInstance().excutorTask(task);
	}
}
