/*
 * Stand-in for the payment component's interface (com.jh.paymentcomponentinterface.callback.
 * IPublicClientWebViewCallback): what a page in a PublicClientWebView reports to its screen.
 */
package com.jh.paymentcomponentinterface.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface IPublicClientWebViewCallback {

	void shareGame();

	void notifyJoin(String lotteryId);

	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	void onPageFinished(WebView view, String url);

	void loadProgressHalf(WebView view);

	void loadProgressFull(WebView view);

	void onPageStarted(WebView view, String url, Bitmap favicon);

	void saveGoldPayData(String objectJson);

	void setModifyInfo(String name, String type);

	void gotoMyOrderHtml();

	void addJavascriptInterfaceExt(WebView webView);

	void onProgressChanged(WebView view, int newProgress);

	void shouldOverrideUrlLoading(WebView view, String url);
}
