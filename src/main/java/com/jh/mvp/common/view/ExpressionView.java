/*
 * Builds, at construction, one GridView page for each of the four icon and content list pairs from
 * the ExpressionStorage singleton, and hosts them in a ViewPager whose inline adapter adds and
 * removes those prebuilt pages. Each grid's click listener uses the clicked position to look up
 * the token in the contents list, so that list must line up index for index with the icon list.
 * The operate callback is read at click time, so setOperate may be called after construction;
 * clicks made before that are ignored.
 */
package com.jh.mvp.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jh.mvp.common.adapter.ExpressionPageAdapter;
import com.jh.mvp.common.utils.ExpressionStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The expression (emoticon) panel under a comment box: the four pages of ExpressionStorage in a
 * pager, each a grid of icons whose last one deletes. Tapping an icon hands its token, shown as
 * the icon, to the ExpressionOperate; the delete icon asks it to delete.
 */
public class ExpressionView extends LinearLayout {
	/**
	 * Seven icons per row on every page.
	 */
	private static final int COLUMNS = 7;
	/**
	 * A content entry equal to this token triggers delete instead of an insert; the test is equals
	 * on the token, not a check of the position.
	 */
	private static final String DELETE_TOKEN = "[删除]";

	public interface ExpressionOperate {
		void delete();

		void add(SpannableString str);
	}

	/**
	 * Stays null until setOperate is called; while it is null, item clicks do nothing.
	 */
	private ExpressionOperate mOperate;

	public ExpressionView(Context context) {
		super(context);
		init(context);
	}

	public ExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setOperate(ExpressionOperate operate) {
		mOperate = operate;
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		ExpressionStorage storage = ExpressionStorage.getInstance();
		// Final so the anonymous adapter can capture it; it is filled only here, so getCount stays
		// at four.
		final List<View> pages = new ArrayList<View>();
		pages.add(createPage(context, storage.getExpIconOne(), storage.getExpContentOne()));
		pages.add(createPage(context, storage.getExpIconTwo(), storage.getExpContentTwo()));
		pages.add(createPage(context, storage.getExpIconThree(), storage.getExpContentThree()));
		pages.add(createPage(context, storage.getExpIconFour(), storage.getExpContentFour()));

		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity test is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once and reused; destroyItem detaches them, so the same view can
				// be added again later without still having a parent.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private GridView createPage(final Context context, final List<Integer> icons, final List<String> contents) {
		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		grid.setGravity(Gravity.CENTER);
		// The adapter only gets the icons; the contents list is used by the click listener alone.
		grid.setAdapter(new ExpressionPageAdapter(icons, context));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOperate == null) {
					return;
				}
				// The position indexes both lists, so contents must have an entry for every icon
				// shown.
				String token = contents.get(position);
				if (DELETE_TOKEN.equals(token)) {
					mOperate.delete();
				} else {
					SpannableString str = new SpannableString(token);
					// The span covers the whole token, so the text shows the icon while the token
					// characters stay in the string; a four-character token is spanned 0..4, and
					// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image.
					str.setSpan(new ImageSpan(context, icons.get(position)), 0, token.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mOperate.add(str);
				}
			}
		});
		return grid;
	}
}
