/*
 * Passes a GetHotDataTask to the shared ExcutorControl to run; results come back through the
 * task's callback.
 */
package com.jh.square.db.database;

import com.jh.square.util.ExcutorControl;

public class SquareHotData {
	public void getLocalHotDataList(GetHotDataTask task){
		ExcutorControl.getInstance().excutorTask(task);
	}
}
