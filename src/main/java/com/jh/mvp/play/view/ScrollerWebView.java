package com.jh.mvp.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView placed inside a ScrollView: it measures to the full height of its content, so the
 * outer ScrollView scrolls the page together with the views around it.
 */
public class ScrollerWebView extends WebView {

	public ScrollerWebView(Context context) {
		super(context);
	}

	public ScrollerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the page grow to its full content height. MAX_VALUE
		// >> 2 = 536870911 fits the 30 size bits of a MeasureSpec; the top two bits hold the mode.
		// Width is measured as given.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
