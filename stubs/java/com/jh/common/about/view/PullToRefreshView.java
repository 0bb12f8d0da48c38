// Stand-in for the maker's common component: com.jh.common.about.view.PullToRefreshView
// (a vertical layout around a list: pulling up when the list is at its end asks the footer
// listener for more and shows a "loading" footer until onFooterRefreshComplete; setNoRefresh
// turns the pull-down refresh of the header off). The footer is built in code.
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PullToRefreshView extends LinearLayout {

	/** Asked for more items when the list is pulled up at its end. */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnFooterRefreshListener footerListener;
	private boolean noRefresh;
	private boolean refreshing;
	private boolean pulling;
	private float downY;
	private final int touchSlop;
	private TextView footerView;

	public PullToRefreshView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		footerView = new TextView(getContext());
		footerView.setText("加载中…");
		footerView.setGravity(Gravity.CENTER);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		footerView.setPadding(pad, pad, pad, pad);
		footerView.setVisibility(GONE);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		this.footerListener = listener;
	}

	public void setNoRefresh(boolean noRefresh) {
		this.noRefresh = noRefresh;
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		if (footerView != null) {
			footerView.setVisibility(GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY - ev.getRawY() > touchSlop && !refreshing && footerListener != null
					&& isContentAtEnd()) {
				pulling = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			if (pulling) {
				pulling = false;
				startFooterRefresh();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			return true;
		default:
			return pulling;
		}
	}

	private void startFooterRefresh() {
		if (refreshing || footerListener == null) {
			return;
		}
		refreshing = true;
		if (footerView != null) {
			footerView.setVisibility(VISIBLE);
		}
		footerListener.onFooterRefresh(this);
	}

	/**
	 * Whether the list (or scroll view) inside shows its last item in full.
	 */
	private boolean isContentAtEnd() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == footerView || child.getVisibility() != VISIBLE) {
				continue;
			}
			if (child instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child;
				int count = list.getCount();
				if (count == 0) {
					return true;
				}
				if (list.getLastVisiblePosition() != count - 1) {
					return false;
				}
				View last = list.getChildAt(list.getChildCount() - 1);
				return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
			}
			if (child instanceof ScrollView) {
				ScrollView scroll = (ScrollView) child;
				View content = scroll.getChildAt(0);
				return content == null || scroll.getScrollY() + scroll.getHeight() >= content.getHeight();
			}
		}
		return true;
	}
}
