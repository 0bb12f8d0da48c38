// Stand-in for the maker's about component: com.jh.common.about.view.GoToGradeView
// (the "rate this app" row of the about screen). There is no app market in this build, so the
// row is an empty view.
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GoToGradeView extends LinearLayout {

	public GoToGradeView(Context context) {
		super(context);
	}

	public GoToGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
