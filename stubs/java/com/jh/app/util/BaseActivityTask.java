/*
 * Stand-in for the maker's task framework (com.jh.app.util.BaseActivityTask): a BaseTask that
 * shows a progress dialog with the given message over its activity while it runs.
 */
package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public abstract class BaseActivityTask extends BaseTask {

	private final Context context;
	private final String message;
	private ProgressDialog dialog;

	public BaseActivityTask(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void prepareTask(Void... params) {
		super.prepareTask(params);
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(message);
			dialog.show();
		}
	}

	@Override
	public void success() {
		super.success();
		dismiss();
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		dismiss();
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
