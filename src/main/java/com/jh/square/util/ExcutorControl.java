package com.jh.square.util;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;

/**
 * The one place the square hands its tasks (server calls and local database reads) to the shared
 * task executor.
 */
public class ExcutorControl {
	/**
	 * This class holds no state; every task goes to ConcurrenceExcutor's single instance.
	 */
	private static ExcutorControl instance;

	private ExcutorControl() {
	}

	public static synchronized ExcutorControl getInstance() {
		if (instance == null) {
			instance = new ExcutorControl();
		}
		return instance;
	}

	public void excutorTask(BaseTask task) {
		ConcurrenceExcutor.getInstance().appendTask(task);
	}
}
