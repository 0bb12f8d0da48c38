/*
 * Submits a GetPersonalHomeLocalDataTask to the shared ExcutorControl; the task's callback
 * delivers the result.
 */
package com.jh.square.db.database;

import com.jh.square.util.ExcutorControl;

/**
 * 个人主页
 */
public class PersonalHome {
	public void getLocalPersonalHomeList(GetPersonalHomeLocalDataTask task){
		ExcutorControl.getInstance().excutorTask(task);
	}
}
