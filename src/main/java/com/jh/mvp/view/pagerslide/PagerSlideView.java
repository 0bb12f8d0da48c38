package com.jh.mvp.view.pagerslide;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments that slide sideways, under a row of their titles; tapping a title opens its
 * page and the title of the page shown is marked.
 */
public class PagerSlideView extends LinearLayout {
	private static final int TITLE_COLOR = Color.GRAY;
	/**
	 * Opaque (alpha FF) colour of the current page's title.
	 */
	private static final int TITLE_SELECTED_COLOR = 0xFF3BA776;

	private LinearLayout mTitles;
	private ViewPager mViewPager;
	private final List<PagerSlideData> mPages = new ArrayList<PagerSlideData>();

	public PagerSlideView(Context context) {
		super(context);
		init();
	}

	public PagerSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTitles = new LinearLayout(getContext());
		mTitles.setOrientation(HORIZONTAL);
		addView(mTitles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewPager = new ViewPager(getContext());
		// The fragments of the pages are placed in the pager by its id, so each pager needs its own.
		mViewPager.setId(View.generateViewId());
		// A swipe marks its title here. Taps go through setCurrentPager, which marks the title
		// too.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTitle(position);
			}
		});
		// Height 0 with weight 1 gives the pager all the height left under the titles.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Shows these pages, replacing any shown before; fm is the manager the page fragments belong
	 * to (the child manager of the fragment holding this view).
	 */
	public void setData(List<PagerSlideData> pages, FragmentManager fm) {
		mPages.clear();
		// The pages are copied, so later changes to the caller's list reach the pager only through
		// another setData.
		mPages.addAll(pages);
		mTitles.removeAllViews();
		// 10 dp in pixels. At density 2.0 this is 20 px.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mPages.size(); i++) {
			// Each click listener keeps its own page number.
			final int position = i;
			TextView title = new TextView(getContext());
			title.setText(mPages.get(i).getPagerTitle());
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, padding, 0, padding);
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentPager(position);
				}
			});
			// Width 0 with weight 1 gives the titles equal shares of the row.
			mTitles.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mViewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				return mPages.get(position).getPager();
			}

			@Override
			public int getCount() {
				return mPages.size();
			}
		});
		// Marks whichever page the pager shows after the new adapter is set.
		markTitle(mViewPager.getCurrentItem());
	}

	public void setCurrentPager(int position) {
		// Positions outside the pages, such as -1 or the page count, are ignored.
		if (position >= 0 && position < mPages.size()) {
			mViewPager.setCurrentItem(position);
			markTitle(position);
		}
	}

	private void markTitle(int position) {
		// Every title is recoloured. A position past the last title leaves none marked.
		for (int i = 0; i < mTitles.getChildCount(); i++) {
			((TextView) mTitles.getChildAt(i)).setTextColor(i == position ? TITLE_SELECTED_COLOR : TITLE_COLOR);
		}
	}
}
