package com.jh.square.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;
import com.jh.square.R;

/**
 * A user's head picture: loaded from its url, or the default contact picture while there is none.
 * The user's name is the view's description.
 */
public class HeaderView extends ImageView {

	public HeaderView(Context context) {
		super(context);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(String url, String name) {
		// Set on both paths, so the name is read out even over the default picture.
		setContentDescription(name);
		if (TextUtils.isEmpty(url)) {
			setImageResource(R.drawable.squ_ic_contact_picture);
		} else {
			ImageLoader.getInstance(getContext()).load1(this, url, R.drawable.squ_ic_contact_picture);
		}
	}

	/**
	 * Shows the given bitmap in place of loading the url when the url is empty (a list that
	 * scrolls passes null to skip loading).
	 */
	public void setImageResource(String url, String name, Bitmap defaultHead) {
		if (TextUtils.isEmpty(url)) {
			setContentDescription(name);
			// A null defaultHead clears the picture, which a scrolling list uses to skip loading.
			setImageBitmap(defaultHead);
		} else {
			setImageResource(url, name);
		}
	}
}
