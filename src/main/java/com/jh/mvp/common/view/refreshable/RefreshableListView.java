package com.jh.mvp.common.view.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView that can be pulled to refresh. The ListView gets the attributes given to this view
 * (divider, selector ...), under the id android.R.id.list.
 */
public class RefreshableListView extends PullToRefreshBase<ListView> {

	private boolean mShowIndicator;

	public RefreshableListView(Context context) {
		super(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list carries one empty header row (the frame that the loading row uses while refreshing),
	 * so its items start at position 1, as the callers count them.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}

	/**
	 * Whether edge indicators should be shown; this list draws none, it only keeps the choice.
	 */
	public void setShowIndicator(boolean showIndicator) {
		mShowIndicator = showIndicator;
	}

	/**
	 * The view the list shows in its place while it has no items; null shows none. A view without
	 * a parent is put in the list's place here (and taken out again when another replaces it).
	 */
	public final void setEmptyView(View newEmptyView) {
		View oldEmptyView = getRefreshableView().getEmptyView();
		// The old empty view is removed only if it is a child of this view and not the one coming
		// in, so a view the caller placed elsewhere stays where it is.
		if (oldEmptyView != null && oldEmptyView != newEmptyView && oldEmptyView.getParent() == this) {
			removeView(oldEmptyView);
		}
		if (newEmptyView != null && newEmptyView.getParent() == null) {
			// The new view goes straight after the list, with height 0 and weight 1, so it takes
			// the free space the list would fill.
			addView(newEmptyView, indexOfChild(getRefreshableView()) + 1,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(newEmptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		// With no adapter, an empty adapter or no rows laid out yet, the list counts as being at
		// its edge, so a pull can start.
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		// Position 0 is the empty header frame, so the top is reached only when that frame shows
		// and is not scrolled above the list's top.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		// getCount includes the header row; for example, 10 items give a last position of 10.
		final int lastItemPosition = lv.getCount() - 1;
		final int lastVisiblePosition = lv.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition) {
			// The child index is counted from the first visible row; for example, first visible 3
			// and last visible 10 give child 7.
			View lastVisibleChild = lv.getChildAt(lastVisiblePosition - lv.getFirstVisiblePosition());
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= lv.getHeight();
			}
		}
		return false;
	}

	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View newEmptyView) {
			super.setEmptyView(newEmptyView);
		}

		@Override
		public void setEmptyView(View newEmptyView) {
			// Callers of the ListView's own setEmptyView, layouts included, are sent to the outer
			// method so the view is placed in this layout. setEmptyViewInternal reaches ListView's
			// method, so the two never call each other in a loop.
			RefreshableListView.this.setEmptyView(newEmptyView);
		}
	}
}
