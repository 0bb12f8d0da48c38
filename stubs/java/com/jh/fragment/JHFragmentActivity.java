/*
 * Stand-in for the maker's base screen for fragments (com.jh.fragment.JHFragmentActivity), a
 * support-v4 FragmentActivity that can show and hide a loading dialog.
 */
package com.jh.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.jh.dialog.IDialog;

public class JHFragmentActivity extends FragmentActivity implements IDialog {

	private ProgressDialog loadingDialog;

	@Override
	public void showLoading(String message) {
		if (isFinishing()) {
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
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		hideLoading();
		super.onDestroy();
	}
}
