/*
 * Pairs a page title string with the Android View shown for that page; both start null and change
 * only through the setters.
 */
package com.jh.mvp.common.entity;

import android.view.View;

public class PageSlidingData {

	private String pageTitle;
	
	private View pageView;

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public View getPageView() {
		return pageView;
	}

	public void setPageView(View pageView) {
		this.pageView = pageView;
	}
	
}
