/*
 * Stand-in for the maker's task framework (com.jh.app.util.RunnableExecutor): runs plain
 * Runnables on a fixed number of threads.
 */
package com.jh.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RunnableExecutor {

	private final ExecutorService executor;

	public RunnableExecutor(int threadCount) {
		executor = Executors.newFixedThreadPool(threadCount);
	}

	public void executeTask(Runnable runnable) {
		executor.execute(runnable);
	}
}
