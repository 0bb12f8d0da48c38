package com.pelmedor.gold.hey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jinhe.goldappInterface.interfaces.IClickHeyDialogCallBack;

/**
 * The greeting that asks a user who is not logged in to log in and take the gold gathered so
 * far; "login" hands over to the callback.
 */
public class HeyDialog {
	private Context context;
	private IClickHeyDialogCallBack callBack;

	public HeyDialog(Context context) {
		this.context = context;
	}

	public void setCallBack(IClickHeyDialogCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * A new dialog is built on each call, so two calls show two dialogs. The context must be an
	 * activity that can show a window.
	 */
	public void showHeyDialog() {
		new AlertDialog.Builder(context).setTitle("嘿！")
				.setMessage("注册账号并登录，立即领取您累积的金币，还有更多金币玩法等您来！")
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is closed before the callback runs. Without a callback, this
						// button only closes the dialog.
						dialog.dismiss();
						if (callBack != null) {
							callBack.gotoLoginTask();
						}
					}
				}).create().show();
	}
}
