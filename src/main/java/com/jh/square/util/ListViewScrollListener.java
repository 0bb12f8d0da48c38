package com.jh.square.util;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Scroll listener of the square's picture lists: while the list flings, its rows are not redrawn
 * for each picture; once it stops, the adapter redraws the rows in view.
 */
public class ListViewScrollListener implements AbsListView.OnScrollListener {
	private BaseAdapter adapter;
	/**
	 * Set by a fling and cleared at the next idle. A touch scroll that stops without a fling never
	 * refreshes the adapter.
	 */
	private boolean fling;

	public ListViewScrollListener(Context context, BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			fling = true;
		} else if (scrollState == SCROLL_STATE_IDLE && fling) {
			fling = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
