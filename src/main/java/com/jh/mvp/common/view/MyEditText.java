package com.jh.mvp.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The editable counterpart of MyTextView: it remembers the text it was initialised with, so a
 * caller can ask whether the user edited it. Null and empty count as the same value.
 */
public class MyEditText extends EditText {
	private String mString;

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initText(String string) {
		mString = string;
		// A null initial text is shown as empty; mString keeps the null, and hadChange treats both
		// alike.
		if (TextUtils.isEmpty(mString)) {
			setText("");
		} else {
			setText(mString);
		}
	}

	/**
	 * True unless the current text equals the initial text; an initial null or empty string
	 * matches any empty current text.
	 */
	public boolean hadChange() {
		String changeString = getText().toString();
		if (TextUtils.isEmpty(mString)) {
			return !TextUtils.isEmpty(changeString);
		}
		// An exact, case-sensitive comparison: added spaces count as a change.
		return !mString.equals(changeString);
	}
}
