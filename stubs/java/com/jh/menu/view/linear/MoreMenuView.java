/*
 * Stand-in for the maker's menu component (com.jh.menu.view.linear.MoreMenuView): the "more" menu
 * list view; formAssert loads a menu entry's icon from the app's assets.
 */
package com.jh.menu.view.linear;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.io.InputStream;

public class MoreMenuView extends LinearLayout {

	public MoreMenuView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MoreMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** The picture of that name in the assets' root, or null when there is none. */
	public static Drawable formAssert(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return Drawable.createFromStream(in, fileName);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
