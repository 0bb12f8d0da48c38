// Stand-in for the maker's about component: com.jh.common.about.view.ShareToOthersView
// (shares the app from the about screen). Plain share stand-in: no share channel is in this
// build, so a share only says that nothing was sent.
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ShareToOthersView extends LinearLayout {

	public View.OnClickListener onClickListenerComeFromSetting = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(getContext(), "没有可用的分享方式，未分享", Toast.LENGTH_SHORT).show();
		}
	};

	public ShareToOthersView(Context context) {
		super(context);
	}

	public ShareToOthersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
