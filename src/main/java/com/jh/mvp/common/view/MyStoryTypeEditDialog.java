/*
 * Builds a title-less dialog in code: three full-width buttons stacked top to bottom in the order
 * they are added, with the window then stretched to the screen width. The buttons start without
 * listeners, and callers attach one per button through the three setters. Nothing in the dialog
 * dismisses it, so each listener has to do that itself if it is wanted.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The choices for a long-pressed play list, shown at the bottom of the screen: rename, delete
 * or cancel.
 */
public class MyStoryTypeEditDialog extends Dialog {
	private final Button mUpdate;
	private final Button mDelete;
	private final Button mCancel;

	public MyStoryTypeEditDialog(Context context) {
		super(context);
		// Must run before setContentView, because Android rejects a window feature request once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		mUpdate = addButton(context, root, "重命名");
		mDelete = addButton(context, root, "删除");
		mCancel = addButton(context, root, context.getString(android.R.string.cancel));
		setContentView(root);
		// Done after setContentView; a dialog window otherwise keeps its default width, and this
		// makes it match the parent.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Each call appends below the earlier buttons, so the order of the calls is the order on
	 * screen.
	 */
	private static Button addButton(Context context, LinearLayout root, String text) {
		Button button = new Button(context);
		button.setText(text);
		root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	public void setUpdateClickListener(View.OnClickListener listener) {
		mUpdate.setOnClickListener(listener);
	}

	public void setDeleteClickListener(View.OnClickListener listener) {
		mDelete.setOnClickListener(listener);
	}

	public void setCancleClickListener(View.OnClickListener listener) {
		mCancel.setOnClickListener(listener);
	}
}
