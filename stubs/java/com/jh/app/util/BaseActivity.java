/*
 * Stand-in for the maker's base activity (com.jh.app.util.BaseActivity): runs BaseTasks for its
 * screen, shows a loading dialog and tells whether it has been destroyed.
 */
package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseActivity extends Activity {

	private boolean destroyed;
	private ProgressDialog loadingDialog;

	/** Runs the task on the shared executor. */
	public void excuteTask(BaseTask task) {
		ConcurrenceExcutor.getInstance().addTask(task);
	}

	/** Runs the task unless the same task is still queued or running. */
	public void executeExclude(BaseTask task) {
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(task);
	}

	public void showToast(int messageId) {
		BaseToast.getInstance(this, getString(messageId)).show();
	}

	public void showToast(String message) {
		BaseToast.getInstance(this, message).show();
	}

	public boolean isDestory() {
		return destroyed;
	}

	public void showLoading() {
		showLoadingDialog(null);
	}

	public void showLoading(int messageId) {
		showLoadingDialog(getString(messageId));
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void showLoadingDialog(String message) {
		if (isFinishing() || destroyed) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.setMessage(message);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		hideLoading();
		destroyed = true;
		super.onDestroy();
	}
}
