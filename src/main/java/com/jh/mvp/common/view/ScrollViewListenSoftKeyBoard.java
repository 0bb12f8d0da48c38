/*
 * Scroll view that infers soft keyboard visibility from height changes during measurement and
 * reports it to an optional listener.
 */
package com.jh.mvp.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewListenSoftKeyBoard extends ScrollView {
	
	public ScrollViewListenSoftKeyBoard(Context context) {
		super(context);
	}

	public ScrollViewListenSoftKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewListenSoftKeyBoard(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnSoftKeyBoadListener softKeyBoadListener;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Compares the height about to be measured with the last measured one before
		// super.onMeasure replaces it: old 1200 and new 700 reports shown, while any equal or
		// larger new height reports hidden, so onHidden also fires on ordinary remeasures.
		if (softKeyBoadListener != null) {
			int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
			int oldHeight = getMeasuredHeight();
			
			 System.out.println("newSpec:"+newHeight);
			 System.out.println("oldSpec:"+oldHeight);
			 
			if (oldHeight > newHeight) {
				softKeyBoadListener.onShown();
			}else {
				softKeyBoadListener.onHidden();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	public void setSoftKeyBoadListener(OnSoftKeyBoadListener softKeyBoadListener) {
		this.softKeyBoadListener = softKeyBoadListener;
	}

	public interface OnSoftKeyBoadListener {
		void onShown();

		void onHidden();
	}

}
