/*
 * Stand-in for the maker's web page component (com.jh.normalwebcomponent.NormalWebActivity): shows
 * the page of a CusTomTable (its address, titled with its name) in a WebView.
 */
package com.jh.normalwebcomponent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.paymentcomponentinterface.model.CusTomTable;

public class NormalWebActivity extends Activity {

	private static final String EXTRA_TABLE = "CusTomTable";

	private WebView webView;

	public static void startNormalActivity(Context context, CusTomTable table) {
		Intent intent = new Intent(context, NormalWebActivity.class);
		intent.putExtra(EXTRA_TABLE, table);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CusTomTable table = (CusTomTable) getIntent().getSerializableExtra(EXTRA_TABLE);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setPadding(24, 24, 24, 24);
		title.setTextSize(18);
		title.setText(table == null || table.getName() == null ? "" : table.getName());
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		if (table != null && table.getHrefUrl() != null) {
			webView.loadUrl(table.getHrefUrl());
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
