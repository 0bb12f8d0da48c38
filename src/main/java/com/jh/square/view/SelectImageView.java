package com.jh.square.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture cell of the picture picker's grid: always as high as it is wide.
 */
public class SelectImageView extends ImageView {

	public SelectImageView(Context context) {
		super(context);
	}

	public SelectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is used for the height too, so the cell is square at whatever width its
		// grid column gives.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
