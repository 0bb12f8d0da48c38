package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for the name of a play list: a title, one line to type the name in, OK and cancel. Used
 * both to make a new list and, with setEditText giving the present name, to rename one;
 * getOldName then answers that present name.
 */
public class MyStoryTypeCreateDialog extends Dialog {
	private final TextView mTitle;
	private final EditText mEdit;
	private final Button mOk;
	private final Button mCancel;
	private String mOldName;

	public MyStoryTypeCreateDialog(Context context) {
		super(context);
		// Must run before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, e.g. 32 px at density 2.0.
		int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		mTitle = new TextView(context);
		mTitle.setText("新建列表");
		mTitle.setTextSize(18);
		mTitle.setGravity(Gravity.CENTER);
		root.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mEdit = new EditText(context);
		mEdit.setSingleLine(true);
		mEdit.setHint("请输入列表名称");
		root.addView(mEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mCancel = new Button(context);
		mCancel.setText(android.R.string.cancel);
		mOk = new Button(context);
		mOk.setText(android.R.string.ok);
		// Zero width and weight 1 each, so the two buttons share the row equally, cancel on the
		// left.
		buttons.addView(mCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	public void setDialogTitle(String title) {
		mTitle.setText(title);
	}

	public void setDialogEditHit(String hint) {
		mEdit.setHint(hint);
	}

	/**
	 * Puts the name into the line; it is also the name that getOldName answers.
	 */
	public void setEditText(String text) {
		// Kept as given, even null or empty; getOldName answers this, not what the user typed
		// afterwards.
		mOldName = text;
		mEdit.setText(text);
		if (!TextUtils.isEmpty(text)) {
			// Puts the cursor after the last character, so typing appends to the present name.
			mEdit.setSelection(text.length());
		}
	}

	public String getNewName() {
		// The text as typed, untrimmed; it may be empty.
		return mEdit.getText().toString();
	}

	public String getOldName() {
		return mOldName;
	}

	public void setOKClickListener(View.OnClickListener listener) {
		mOk.setOnClickListener(listener);
	}

	/**
	 * Nothing here closes the dialog; the listener has to dismiss it.
	 */
	public void setCancleClickListener(View.OnClickListener listener) {
		mCancel.setOnClickListener(listener);
	}
}
