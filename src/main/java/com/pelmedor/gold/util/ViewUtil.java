package com.pelmedor.gold.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time, shown over the given activity while a request runs.
 */
public class ViewUtil {
	/**
	 * Static, so it holds the last dialog's activity until dimissProgressView runs.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Shows the progress dialog with the text of resId; one already shown is closed first.
	 */
	public static void showProgressView(Context context, int resId) {
		dimissProgressView(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(resId));
		// Back closes the dialog but leaves the field set until the next show or dimiss.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public static void dimissProgressView(Context context) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
