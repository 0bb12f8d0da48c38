/*
 * Stand-in for the maker's web page bridge (com.jh.util.callback.WebJsBaseFactory): hooks a web
 * view's page events to an IPublicClientWebViewCallback and exposes the page calls (share, join,
 * pay data, ...) to JavaScript under the name "webjs".
 */
package com.jh.util.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jh.paymentcomponentinterface.callback.IPublicClientWebViewCallback;
import com.jh.paymentcomponentinterface.callback.IWebViewCallback;

public class WebJsBaseFactory implements IWebViewCallback {

	private final Context context;
	private IPublicClientWebViewCallback callback;
	private WebView webView;

	public WebJsBaseFactory(Context context) {
		this.context = context;
	}

	public void setCallback(IPublicClientWebViewCallback callback) {
		this.callback = callback;
	}

	/** Hooks the view's events to the callback set before; call setCallback first. */
	public void setWebView(WebView view) {
		this.webView = view;
		view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (callback != null) {
					callback.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (callback != null) {
					callback.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (callback != null) {
					callback.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (callback != null) {
					callback.shouldOverrideUrlLoading(view, url);
				}
				return false;
			}
		});
		view.setWebChromeClient(new WebChromeClient() {
			private boolean halfReported;

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (callback == null) {
					return;
				}
				callback.onProgressChanged(view, newProgress);
				if (newProgress < 50) {
					halfReported = false;
				} else if (!halfReported) {
					halfReported = true;
					callback.loadProgressHalf(view);
				}
				if (newProgress == 100) {
					callback.loadProgressFull(view);
				}
			}
		});
		view.addJavascriptInterface(new JsObject(), "webjs");
		if (callback != null) {
			callback.addJavascriptInterfaceExt(view);
		}
	}

	/** The calls a page makes through window.webjs. */
	private class JsObject {
		@JavascriptInterface
		public void shareGame() {
			if (callback != null) {
				callback.shareGame();
			}
		}

		@JavascriptInterface
		public void notifyJoin(String lotteryId) {
			if (callback != null) {
				callback.notifyJoin(lotteryId);
			}
		}

		@JavascriptInterface
		public void saveGoldPayData(String objectJson) {
			if (callback != null) {
				callback.saveGoldPayData(objectJson);
			}
		}

		@JavascriptInterface
		public void setModifyInfo(String name, String type) {
			if (callback != null) {
				callback.setModifyInfo(name, type);
			}
		}

		@JavascriptInterface
		public void gotoMyOrderHtml() {
			if (callback != null) {
				callback.gotoMyOrderHtml();
			}
		}
	}
}
