/*
 * Stand-in for the maker's task framework (com.jh.app.util.BaseExcutor): runs one BaseTask on a
 * thread of its own.
 */
package com.jh.app.util;

import java.util.concurrent.Executor;

public class BaseExcutor {

	private final BaseTask task;

	public BaseExcutor(BaseTask task) {
		this.task = task;
	}

	public void execute() {
		BaseTask.run(task, new Executor() {
			@Override
			public void execute(Runnable command) {
				new Thread(command, "BaseExcutor").start();
			}
		}, null);
	}
}
