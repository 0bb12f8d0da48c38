/*
 * Lets ProgressBar draw the bar, then paints mText centred over it using the measured ink bounds
 * of the text. One Paint holds the text colour and size; it starts black at 14sp, and each setter
 * changes it and invalidates. A null text is stored as empty, so drawing never has to handle null.
 */
package com.jh.mvp.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar with a text drawn in its middle, e.g. "pause" over a running download.
 */
public class TextProgressBar extends ProgressBar {
	private String mText = "";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mBounds = new Rect();

	public TextProgressBar(Context context) {
		super(context);
		init();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setColor(Color.BLACK);
		// 14sp in pixels: with a scaledDensity of 2 this gives 28 px, and it follows the user's
		// font scale.
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	public void setText(int resId) {
		setText(getContext().getString(resId));
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	/**
	 * Text size in pixels.
	 */
	public void setTextSize(float size) {
		mPaint.setTextSize(size);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getTextBounds gives the ink box relative to the baseline origin, and subtracting left
		// and bottom turns it into the drawing origin; for a 200x40 bar and bounds left 2, width
		// 60, top -14, bottom 3, x = 70 - 2 = 68 and y = 28.5 - 3 = 25.5, so the ink spans
		// 11.5..28.5, centred on 20.
		mPaint.getTextBounds(mText, 0, mText.length(), mBounds);
		float x = (getWidth() - mBounds.width()) / 2f - mBounds.left;
		float y = (getHeight() + mBounds.height()) / 2f - mBounds.bottom;
		canvas.drawText(mText, x, y, mPaint);
	}
}
