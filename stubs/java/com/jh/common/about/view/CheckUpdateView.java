// Stand-in for the maker's about component: com.jh.common.about.view.CheckUpdateView
// (the "check for updates" row of the about screen: a title and an arrow, built in code by
// setResourcesContent). There is no app market in this build: a tap says that this version is
// the newest.
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CheckUpdateView extends LinearLayout {

	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(getContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	};

	private int drawId;
	private String title;
	private int textColor;
	private float textSize;

	public CheckUpdateView(Context context) {
		super(context);
	}

	public CheckUpdateView(Context context, AttributeSet attrs) {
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
