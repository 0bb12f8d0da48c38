/*
 * The constructor builds the dialog from squ_dialog_alert and wires both buttons once. Callers
 * then only set the texts and the confirm listener before showing it.
 */
package com.jh.square.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jh.square.R;

/**
 * The square's confirm dialog: a title, a text, "cancel" and "ok". Ok calls the confirm listener
 * with BUTTON_POSITIVE and closes the dialog; cancel only closes it.
 */
public class AlertView extends Dialog {
	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mBtOk;
	private DialogInterface.OnClickListener confirmListener;

	public AlertView(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.squ_dialog_alert);
		mTvTitle = (TextView) findViewById(R.id.squ_alert_title);
		mTvContent = (TextView) findViewById(R.id.squ_alert_content);
		mBtOk = (TextView) findViewById(R.id.squ_alert_ok);
		mBtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener already sees
				// it closed.
				dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(AlertView.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		findViewById(R.id.squ_alert_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel, unlike dismiss, also fires any cancel listener. The confirm listener is
				// not called.
				cancel();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		mTvTitle.setText(title);
		// Setting a title also makes the title view visible, whatever visibility it had before.
		mTvTitle.setVisibility(View.VISIBLE);
	}

	public void setContent(String content) {
		mTvContent.setText(content);
	}

	public void setOkText(String text) {
		mBtOk.setText(text);
	}

	public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
		confirmListener = listener;
	}
}
