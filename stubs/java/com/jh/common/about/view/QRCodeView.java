// Stand-in for the maker's about component: com.jh.common.about.view.QRCodeView
// (the "QR code" row of the about screen: a title and an arrow, built in code by
// setResourcesContent; its host handles the tap).
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QRCodeView extends LinearLayout {

	private int drawId;
	private String title;
	private int textColor;
	private float textSize;

	public QRCodeView(Context context) {
		super(context);
	}

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawIds(int drawId) {
		this.drawId = drawId;
	}

	public void setTitles(String title) {
		this.title = title;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * Builds the row from the title, text colour, text size and arrow set before.
	 */
	public void setResourcesContent() {
		removeAllViews();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		titleView.setTextColor(textColor);
		if (textSize > 0) {
			titleView.setTextSize(textSize);
		}
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (drawId != 0) {
			ImageView arrow = new ImageView(getContext());
			arrow.setImageResource(drawId);
			addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
