/*
 * Keeps horizontal swipes inside this pager when it sits in a scrolling parent. Each touch passes
 * through dispatchTouchEvent. On down it blocks the parent from intercepting, on each move it
 * decides again, and on up or cancel it lets the parent intercept again. The event then goes to
 * the normal pager dispatch.
 */
package com.jh.mvp.ad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

public class TurnViewPager extends ViewPager {
	
	public TurnViewPager(Context context) {
		super(context);
		
		this.init(context);
	}

	public TurnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.init(context);
	}
	
	private int disHeight;
	
	private int disWidth;
	
	void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		disWidth = wm.getDefaultDisplay().getWidth() / 6;
		disHeight = wm.getDefaultDisplay().getWidth() / 6;
	}

	private int mLastMotionX;
	private int mLastMotionY;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Raw screen coordinates keep the distances comparable even if the pager itself moves
		// during the gesture.
		int rawDisY = (int) ev.getRawY();
		int rawDisX = (int) ev.getRawX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);

			mLastMotionY = rawDisY;
			mLastMotionX = rawDisX;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			// keep the gesture for the pager while it is mostly horizontal
			int deltaY = Math.abs(rawDisY - mLastMotionY);
			int delatX = Math.abs(rawDisX - mLastMotionX);
			
			// Ties, such as no movement or an exact diagonal, count as vertical and release the
			// gesture to the parent.
			if (delatX > deltaY) {
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}
	
}
