package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog for editing a play list of stories; MyCustomPlayListFragment keeps a field of it.
 */
public class MyStoryListEditDialog extends Dialog {

	/**
	 * Dialog with the context's default theme.
	 */
	public MyStoryListEditDialog(Context context) {
		super(context);
	}
}
