/*
 * Dialog subclass that passes the cancelable flag and cancel listener to the platform dialog
 * without adding behaviour.
 */
package com.jh.mvp.common.view.wheel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class WheelChooseDialog extends Dialog{

	protected WheelChooseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
	}
}
