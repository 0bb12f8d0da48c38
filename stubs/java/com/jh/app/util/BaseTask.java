/*
 * Stand-in for the maker's task framework (com.jh.app.util.BaseTask). A task is run by
 * BaseExcutor, ConcurrenceExcutor or BaseActivity: prepareTask() on the main thread, doTask() on a
 * background thread, then success() or fail() on the main thread.
 */
package com.jh.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;

import java.util.concurrent.Executor;

public abstract class BaseTask {

	private static Handler mainHandler;
	private volatile boolean successFlag = true;

	/** A task that caught its own error clears the flag, and then fails instead of succeeding. */
	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}

	public Context getContext() {
		return AppSystem.getInstance().getContext();
	}

	/** Runs on the main thread before doTask. */
	public void prepareTask(Void... params) {
	}

	/** Runs on a background thread; an exception thrown here makes the task fail. */
	public abstract void doTask() throws JHException;

	/** Runs on the main thread after doTask returned normally. */
	public void success() {
	}

	/** Runs on the main thread after doTask threw; passes the message on to fail(String). */
	public void fail(JHException e) {
		fail(e == null ? null : e.getMessage());
	}

	/** Runs on the main thread after doTask threw. */
	public void fail(String errorMessage) {
	}

	static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/**
	 * Calls prepareTask on the main thread, doTask on the executor and then success or fail on the
	 * main thread; finished (may be null) runs on the main thread at the very end.
	 */
	static void run(final BaseTask task, final Executor executor, final Runnable finished) {
		final Runnable background = new Runnable() {
			@Override
			public void run() {
				JHException error = null;
				try {
					task.doTask();
				} catch (JHException e) {
					error = e;
				} catch (Exception e) {
					error = new JHException(e.getMessage(), e);
				}
				final JHException result = error;
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							if (result == null && task.successFlag) {
								task.success();
							} else {
								task.fail(result);
							}
						} finally {
							if (finished != null) {
								finished.run();
							}
						}
					}
				});
			}
		};
		Runnable start = new Runnable() {
			@Override
			public void run() {
				task.successFlag = true;
				task.prepareTask();
				executor.execute(background);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			start.run();
		} else {
			getMainHandler().post(start);
		}
	}
}
