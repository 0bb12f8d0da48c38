/*
 * Remembers the text it was given so callers can later ask whether the user edited it; null and
 * empty text count as the same value.
 */
package com.jh.mvp.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    private String mString;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initText(String string) {
        mString = string;
        if (TextUtils.isEmpty(mString)) {
            setText("");
        } else {
            setText(mString);
        }
    }

    /**
     * Returns false when the current text matches the remembered one: initText(null) with text ""
     * gives false, while initText("a") with text "ab" gives true.
     */
    public boolean hadChange() {
        boolean hadchanged = true;
        String changeString = getText().toString();
        if (TextUtils.isEmpty(mString)) {
            if (TextUtils.isEmpty(changeString)) {
                hadchanged = false;
            }
        } else {
            if (mString.equals(changeString)) {
                hadchanged = false;
            }
        }
        return hadchanged;
    }
}
