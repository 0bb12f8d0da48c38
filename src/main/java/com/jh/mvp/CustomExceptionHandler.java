/*
 * Lazily created singleton that, after init, replaces the default uncaught-exception handler for
 * every thread. When such an exception arrives it writes each stack frame to the error log and
 * kills its own process, but only if some handler was installed before it. The previous handler is
 * kept but never called.
 */
package com.jh.mvp;

import android.content.Context;
import android.os.Process;

import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.mvp.common.utils.LogUtils;

import java.lang.Thread.UncaughtExceptionHandler;

public class CustomExceptionHandler implements UncaughtExceptionHandler {

	private static CustomExceptionHandler instance = null;

	private Context context;
	private UncaughtExceptionHandler defaultExceptionHandler;

	private CustomExceptionHandler() {
	}

	/**
	 * Double-checked creation, so only the first caller builds the instance.
	 */
	public static CustomExceptionHandler getInst() {
		if (null == instance) {
			synchronized (CustomExceptionHandler.class) {
				if (null == instance) {
					instance = new CustomExceptionHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Calls ContactDetailHelper.updateAllState() first, then saves the current default handler and
	 * installs this one; the saved handler decides whether uncaughtException does anything.
	 */
	public void init(Context context) {
		this.context = context;
		
		ContactDetailHelper.getInstance().updateAllState(); 

		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// With no earlier default handler the exception is neither logged nor acted on here.
		if (null != defaultExceptionHandler) {
			StackTraceElement[] stackTrace = ex.getStackTrace();
			for (StackTraceElement stack : stackTrace) {
				LogUtils.getInst().logE("zhu:UnhandleException", stack.toString());
			}

			reBoot();
		}

	}

	private void reBoot() {
		Process.killProcess(Process.myPid());
	}
}
