/*
 * Watches touches on their way to the children and calls performClick when a gesture stays within
 * the touch slop and ends before the long-press timeout. Because onInterceptTouchEvent always
 * returns false, it never takes the gesture away from the children. The down event records
 * position and time, moves can clear the tap flag, and up or cancel ends the gesture.
 */
package com.jh.mvp.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports a tap anywhere on it, children included, as a click on itself; the
 * touch still goes on to the children, so they keep scrolling and clicking.
 */
public class TapAwareRelativeLayout extends RelativeLayout {
	/**
	 * Read once from ViewConfiguration, scaled to the screen density, in pixels.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private long mDownTime;
	private boolean mIsTap;

	public TapAwareRelativeLayout(Context context) {
		this(context, null);
	}

	public TapAwareRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TapAwareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownTime = ev.getEventTime();
			mIsTap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop
					|| Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mIsTap = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: with a 16 px slop, a finger that drifts 20 px, or one that stays down past
			// the long-press timeout, gets no click.
			if (mIsTap && ev.getEventTime() - mDownTime < ViewConfiguration.getLongPressTimeout()) {
				performClick();
			}
			mIsTap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsTap = false;
			break;
		}
		return false;
	}
}
