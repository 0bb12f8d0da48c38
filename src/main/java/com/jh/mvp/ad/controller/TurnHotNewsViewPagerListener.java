package com.jh.mvp.ad.controller;

import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Page listener of the rotating banner: when a page is selected it hands the banner's items and
 * the new position to its IDoTaskTurnOnPageSelected.
 */
public class TurnHotNewsViewPagerListener<T> implements ViewPager.OnPageChangeListener {

	/**
	 * What to do when the banner shows another page.
	 */
	public interface IDoTaskTurnOnPageSelected {
		<T> void doTask(List<T> list, int position);
	}

	private List<T> mList;
	private IDoTaskTurnOnPageSelected mDoTask;

	public void setList(List<T> list) {
		mList = list;
	}

	public void setDoTask(IDoTaskTurnOnPageSelected doTask) {
		mDoTask = doTask;
	}

	@Override
	public void onPageSelected(int position) {
		if (mDoTask != null) {
			// mList is whatever setList last gave, null if it was never called. The interface's
			// <T> is its own type parameter, not the class's T.
			mDoTask.doTask(mList, position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
