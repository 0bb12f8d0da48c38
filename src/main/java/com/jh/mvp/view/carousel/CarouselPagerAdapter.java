package com.jh.mvp.view.carousel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows the given page views in the carousel, one page a view; the list may be refilled and the
 * adapter notified.
 */
public class CarouselPagerAdapter extends PagerAdapter {
	private List<View> mPagers;

	public CarouselPagerAdapter(List<View> pagers) {
		mPagers = pagers;
	}

	@Override
	public int getCount() {
		// The list is read live, so every change to it must be followed by notifyDataSetChanged.
		return mPagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPagers.get(position);
		// A page view may still be attached to a parent when it is instantiated again. addView
		// would throw if it still had a parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Pages are rebuilt whenever the data changes, so no old page is kept.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
