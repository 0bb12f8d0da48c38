/*
 * Stand-in for the maker's task framework (com.jh.app.util.ConcurrenceExcutor): runs BaseTasks on
 * a fixed number of threads and remembers the tasks queued or running, so the same task is not
 * queued twice.
 */
package com.jh.app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConcurrenceExcutor {

	private static ConcurrenceExcutor instance;

	private final ExecutorService executor;
	private final List<BaseTask> tasks = new ArrayList<BaseTask>();

	public ConcurrenceExcutor(int threadCount) {
		executor = Executors.newFixedThreadPool(threadCount);
	}

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			instance = new ConcurrenceExcutor(5);
		}
		return instance;
	}

	public void addTask(final BaseTask task) {
		synchronized (tasks) {
			tasks.add(task);
		}
		BaseTask.run(task, executor, new Runnable() {
			@Override
			public void run() {
				synchronized (tasks) {
					tasks.remove(task);
				}
			}
		});
	}

	public void appendTask(BaseTask task) {
		addTask(task);
	}

	public boolean hasTask(BaseTask task) {
		synchronized (tasks) {
			return tasks.contains(task);
		}
	}

	public void executeTaskIfNotExist(BaseTask task) {
		if (!hasTask(task)) {
			addTask(task);
		}
	}
}
