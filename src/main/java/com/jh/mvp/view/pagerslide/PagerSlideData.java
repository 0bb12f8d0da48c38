package com.jh.mvp.view.pagerslide;

import android.support.v4.app.Fragment;

/**
 * One page of a PagerSlideView: its title in the tab row and the fragment it shows.
 */
public class PagerSlideData {
	private String pagerTitle;
	/**
	 * getItem hands this same fragment instance to the pager each time.
	 */
	private Fragment pager;

	public String getPagerTitle() {
		return pagerTitle;
	}

	public void setPagerTitle(String pagerTitle) {
		this.pagerTitle = pagerTitle;
	}

	public Fragment getPager() {
		return pager;
	}

	public void setPager(Fragment pager) {
		this.pager = pager;
	}
}
