/*
 * Draws the image through a rounded-rectangle clip that is rebuilt on every onDraw from the
 * current view size and radius, then strokes the border over it. The setters only store values and
 * invalidate, so each change shows on the next draw. The defaults are a radius of 0 and no border,
 * which draw like a plain ImageView. The path and rect are reused fields, so drawing allocates
 * nothing.
 */
package com.jh.mvp.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose picture is cut to rounded corners (radius in pixels; a radius of half the
 * side gives a circle) and framed by a border of the given width and colour.
 */
public class RoundedImageView extends ImageView {
	private float mCornerRadius;
	private int mBorderWidth;
	/**
	 * init sets it to stroke style; its colour stays the Paint default until setBorderColor is
	 * called.
	 */
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setCornerRadius(int radius) {
		mCornerRadius = radius;
		invalidate();
	}

	public void setBorderWidth(int width) {
		mBorderWidth = width;
		mBorderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rect covers the whole view, padding included, so the corners are cut at the view's
		// own edges.
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		// save and restore limit the clip to the image, so the border drawn afterwards is not cut
		// by it.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			// A stroke is centred on its path, so insetting by half its width keeps it inside the
			// view; a width of 4 gives an inset of 2, and the stroke then covers 0..4 from each
			// edge.
			float inset = mBorderWidth / 2f;
			mRect.inset(inset, inset);
			canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
		}
	}
}
