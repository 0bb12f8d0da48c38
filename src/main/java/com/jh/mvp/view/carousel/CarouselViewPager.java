package com.jh.mvp.view.carousel;

import android.content.Context;
import android.util.AttributeSet;

import com.jh.mvp.ad.view.TurnViewPager;

/**
 * The carousel's pager: a horizontal swipe stays with it inside the scrolling lists that hold it.
 */
public class CarouselViewPager extends TurnViewPager {

	public CarouselViewPager(Context context) {
		super(context);
	}

	/**
	 * Used when the pager is inflated from a layout file.
	 */
	public CarouselViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
