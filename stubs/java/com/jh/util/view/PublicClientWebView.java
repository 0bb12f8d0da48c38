/*
 * Stand-in for the maker's web view (com.jh.util.view.PublicClientWebView): a WebView with
 * JavaScript and DOM storage on, as the pay and gold pages need.
 */
package com.jh.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PublicClientWebView extends WebView {

	public PublicClientWebView(Context context) {
		super(context);
		init();
	}

	public PublicClientWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublicClientWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
