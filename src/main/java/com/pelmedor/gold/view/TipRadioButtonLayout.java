/*
 * Builds its children in code. Each half is a FrameLayout with weight 1 in this horizontal row,
 * holding a radio that fills the half and a square tip pinned to the top right. The two radios
 * share no RadioGroup, so onClick keeps them exclusive by hand. The tips are separate from the
 * checked state and change only through their setters.
 */
package com.pelmedor.gold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Two radio buttons side by side, each with a red tip spot at its top right corner. The left one
 * is checked at first; tapping one checks it, unchecks the other and tells the listener.
 */
public class TipRadioButtonLayout extends LinearLayout implements View.OnClickListener {
	private RadioButton leftRadio;
	private RadioButton rightRadio;
	private ImageView leftTip;
	private ImageView rightTip;
	private OnClickRadioListener onClickRadioListener;

	public TipRadioButtonLayout(Context context) {
		this(context, null);
	}

	public TipRadioButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		leftRadio = new RadioButton(context);
		leftTip = new ImageView(context);
		rightRadio = new RadioButton(context);
		rightTip = new ImageView(context);
		addHalf(leftRadio, leftTip);
		addHalf(rightRadio, rightTip);
		// Only the left radio starts checked. Until a tap, the right one stays unchecked.
		leftRadio.setChecked(true);
	}

	private void addHalf(RadioButton radio, ImageView tip) {
		FrameLayout half = new FrameLayout(getContext());
		// A null button drawable hides the radio circle, so each radio shows only its centred
		// text.
		radio.setButtonDrawable(null);
		radio.setGravity(Gravity.CENTER);
		// One listener serves both radios, and onClick tells them apart by identity.
		radio.setOnClickListener(this);
		half.addView(radio, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// This is 8 dp in pixels; for example, a density of 2.0 gives 16 px.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		tip.setImageResource(android.R.drawable.presence_busy);
		tip.setScaleType(ImageView.ScaleType.FIT_CENTER);
		half.addView(tip, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
		// A width of 0 with weight 1 gives each half an equal share of the row.
		addView(half, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void onClick(View v) {
		// Any view other than leftRadio counts as the right one. Only the two radios have this
		// listener.
		boolean left = v == leftRadio;
		// Both states are set every time, and a tap on the radio already checked still reaches the
		// listener.
		leftRadio.setChecked(left);
		rightRadio.setChecked(!left);
		if (onClickRadioListener != null) {
			if (left) {
				onClickRadioListener.onClickLeftEvent();
			} else {
				onClickRadioListener.onClickRightEvent();
			}
		}
	}

	public void setLeftText(String text) {
		leftRadio.setText(text);
	}

	public void setRightText(String text) {
		rightRadio.setText(text);
	}

	public void setLeftTipVisibility(int visibility) {
		leftTip.setVisibility(visibility);
	}

	public void setRightTipVisibility(int visibility) {
		rightTip.setVisibility(visibility);
	}

	public void setOnClickRadioListener(OnClickRadioListener onClickRadioListener) {
		this.onClickRadioListener = onClickRadioListener;
	}

	public interface OnClickRadioListener {
		public void onClickLeftEvent();

		public void onClickRightEvent();
	}
}
