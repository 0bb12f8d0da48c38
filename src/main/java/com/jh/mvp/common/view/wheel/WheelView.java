/*
 * Draws a vertical picker whose rows come from a WheelAdapter and turns it by touch. Each drag
 * step goes through scrollBy, which keeps a pixel offset from the current item, moves the current
 * item whenever a whole row height has passed, and tells changing listeners. On release the
 * Scroller is either flung or started on a settle, and mScrollRunnable feeds the Scroller's
 * progress through the same scrollBy once a frame. When the Scroller stops between rows, the
 * runnable starts a settle and keeps going; the scrolling listeners hear that the turn has
 * finished only once the offset is zero. A new touch-down stops any running turn, so the finger
 * holds the wheel.
 */
package com.jh.mvp.common.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items with the current item in the middle, between two
 * lines. Dragging or flinging turns it; when it stops it settles on the nearest item. Changing
 * listeners hear each change of the current item, scrolling listeners the start and the end of
 * each turn.
 */
public class WheelView extends View {
	/**
	 * Rows the unconstrained height is measured for; onDraw draws one extra row above and below
	 * (half = 5 / 2 + 1 = 3), so rows sliding in at the edges show while the wheel turns.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION_MS = 300;
	/** The turn goes on once a frame. */
	private static final int FRAME_MS = 16;

	/**
	 * When null, only the two lines are drawn and touches are consumed without turning the wheel.
	 */
	private WheelAdapter mAdapter;
	/**
	 * Index of the row drawn in the middle; setAdapter keeps it below the item count and scrollBy
	 * keeps it within 0..count-1.
	 */
	private int mCurrentItem;
	/** How far the wheel is turned away from the current item, in pixels. */
	private int mScrollOffset;
	/**
	 * True from the started call to the finished call, so listeners hear each of them once per
	 * turn even when several moves and releases feed that turn.
	 */
	private boolean mScrolling;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Y of the previous touch event; each move turns the wheel by the difference from it.
	 */
	private float mLastY;
	/**
	 * Scroller Y already passed to scrollBy; the Scroller reports positions counted from 0, so
	 * only the change since the last frame is applied, and this is reset to 0 before each fling or
	 * settle.
	 */
	private int mLastScrollerY;
	/**
	 * A release at or below this speed, in pixels per second, settles instead of flinging.
	 */
	private final int mMinFlingVelocity;

	/**
	 * A LinkedList accepts duplicates, so a listener added twice is called twice, in the order
	 * added.
	 */
	private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// scaledDensity makes the text follow the user's font scale; at 1.0 the middle text is 20
		// px and each row is 40 px high.
		float density = getResources().getDisplayMetrics().scaledDensity;
		mTextPaint.setTextSize(18 * density);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setTextSize(20 * density);
		mCurrentPaint.setColor(Color.BLACK);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(Color.LTGRAY);
		mLinePaint.setStrokeWidth(density);
		mScroller = new Scroller(context);
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// The old offset belonged to the old items; the clamp below does not notify changing
		// listeners, and an empty adapter gives max(-1, 0) = 0.
		mScrollOffset = 0;
		if (mAdapter != null && mCurrentItem >= mAdapter.getItemsCount()) {
			mCurrentItem = Math.max(mAdapter.getItemsCount() - 1, 0);
		}
		// A new adapter can change the longest item, so the view is measured again.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Makes the item the current one; an index outside the adapter is ignored.
	 */
	public void setCurrentItem(int index) {
		// The same index returns early, so listeners hear only real changes.
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		// Jumps straight to the row with no animation and drops any partial turn.
		mScrollOffset = 0;
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	/** Twice the size of the current item's text. */
	private int getItemHeight() {
		return (int) Math.ceil(mCurrentPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Unless the width is EXACTLY, it is the width of "0" times (longest item + 2) plus
		// padding, capped under AT_MOST: a longest item of 4 and a 12 px digit give 72 px plus
		// padding.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			// Without an adapter a length of 4 is used; the floor of 1 keeps a reported length of
			// 0 from leaving only the margin.
			int length = mAdapter == null ? 4 : Math.max(mAdapter.getMaximumLength(), 1);
			int wanted = (int) (mCurrentPaint.measureText("0") * (length + 2)) + getPaddingLeft() + getPaddingRight();
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		// The two lines lie half a row above and half a row below the centre, framing the middle
		// row, and they are drawn even without an adapter.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);
		if (mAdapter == null) {
			return;
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		// Indices below 0 and past the end are passed to the adapter as well; any row whose text
		// comes back null is skipped.
		for (int i = -half; i <= half; i++) {
			String text = mAdapter.getItem(mCurrentItem + i);
			if (text == null) {
				continue;
			}
			// The larger black paint is used only while the middle row sits exactly between the
			// lines; during a turn every row is gray.
			Paint paint = (i == 0 && mScrollOffset == 0) ? mCurrentPaint : mTextPaint;
			// A positive offset moves every row up: with offset 10 and height 40, the row below
			// the middle is drawn at centreY + 30.
			float y = centerY + i * itemHeight - mScrollOffset;
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting the mean of ascent and descent centres the glyphs on y instead of using
			// y as the baseline.
			canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true here still consumes the gesture, so it does not reach views underneath.
		if (!isEnabled() || mAdapter == null || mAdapter.getItemsCount() == 0) {
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stopping both the Scroller and the pending frame lets the finger catch a running
			// fling or settle; mScrolling stays set, so no finish is reported until this gesture
			// ends.
			mScroller.forceFinished(true);
			removeCallbacks(mScrollRunnable);
			mLastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			// A finger moving up gives a positive delta, which turns toward later items.
			scrollBy((int) (mLastY - event.getY()));
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// A tap with no move still reports a start here, and the runnable reports the finish.
			startScrolling();
			mLastScrollerY = 0;
			if (Math.abs(velocity) > mMinFlingVelocity) {
				// Velocity is negated so that a downward flick (positive velocity) turns toward
				// earlier rows, matching scrollBy's sign; the wide bounds leave the wheel's ends
				// to scrollBy.
				mScroller.fling(0, 0, 0, -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			} else {
				settle();
			}
			// Both branches leave the Scroller running, and the runnable applies it frame by
			// frame.
			post(mScrollRunnable);
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Turns the wheel by dy pixels, moving the current item along when a whole item has passed;
	 * the wheel stops at its first and last item.
	 */
	private void scrollBy(int dy) {
		int itemHeight = getItemHeight();
		int offset = mScrollOffset + dy;
		// Java division truncates toward zero, so the offset keeps its sign and stays within one
		// row: with height 40, offset 55 gives 1 step and 15 left, and -55 gives -1 step and -15
		// left.
		int steps = offset / itemHeight;
		int target = mCurrentItem + steps;
		int count = mAdapter.getItemsCount();
		offset -= steps * itemHeight;
		// Past either end, the index stops at the first or last row and the offset is dropped; at
		// the end rows, an offset pointing beyond them is dropped too, so the wheel cannot be
		// pulled past its ends.
		if (target < 0) {
			target = 0;
			offset = 0;
		} else if (target > count - 1) {
			target = count - 1;
			offset = 0;
		} else if ((target == 0 && offset < 0) || (target == count - 1 && offset > 0)) {
			offset = 0;
		}
		// One call per scrollBy with the old and new index, even when several rows passed at once.
		if (target != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = target;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, target);
			}
		}
		mScrollOffset = offset;
		invalidate();
	}

	/**
	 * Starts the short turn to the nearest item.
	 */
	private void settle() {
		int itemHeight = getItemHeight();
		int distance = -mScrollOffset;
		// Offsets up to half a row go back to the current row, and larger ones finish the row:
		// with height 40, offset 30 gives distance 10, which scrollBy turns into the next row at
		// offset 0, and -30 gives -10.
		if (Math.abs(mScrollOffset) > itemHeight / 2) {
			distance = mScrollOffset > 0 ? itemHeight - mScrollOffset : -itemHeight - mScrollOffset;
		}
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, distance, SETTLE_DURATION_MS);
	}

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// This has to run before getCurrY so that getCurrY reads this frame's position; it
			// returns false once the Scroller has finished.
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			scrollBy(y - mLastScrollerY);
			mLastScrollerY = y;
			if (more && !mScroller.isFinished()) {
				postDelayed(this, FRAME_MS);
			} else if (mScrollOffset != 0) {
				settle();
				postDelayed(this, FRAME_MS);
			} else {
				// The turn ends only when the Scroller is done and the offset is zero.
				finishScrolling();
			}
		}
	};
}
