package com.pelmedor.gold.util;

import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;

/**
 * The known WebView leak work-around: the WebView's static config callback holds the window
 * manager of the last activity that made a WebView. Setting it to the application's window
 * manager (and to null when the page goes) lets that activity be freed. WebViews without that
 * callback are left as they are.
 */
public class PublicWebViewUtil {

	public static void setConfigCallback(WindowManager windowManager) {
		try {
			// Each lookup uses the type of the field before it, so the first missing field ends
			// the chain and nothing is set.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			// The field is static, hence get(null). Null means no WebView has set the callback
			// yet.
			Object configCallback = field.get(null);
			if (configCallback == null) {
				return;
			}
			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
			// this WebView has no such callback
		}
	}
}
