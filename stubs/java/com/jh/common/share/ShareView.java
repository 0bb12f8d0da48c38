// Stand-in for the maker's share component: com.jh.common.share.ShareView.
// Plain stand-in: checkSupportShare answers that sharing is supported, so the app's share flow
// runs; the panel shows the title and text it is given, a share button and a cancel button. No
// share channel is in this build: a share sends nothing and reports through shareResult.faild
// that nothing was sent. Its views are built in code.
package com.jh.common.share;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;

import java.util.HashMap;

public class ShareView extends LinearLayout implements IshareView {

	/** Result of a share. */
	public interface shareResult {
		void success(String AppName);

		void faild();

		void cancle();
	}

	private cancleButton cancelListener;
	private shareResult result;
	private IShareShortUrlContent shortUrlContent;
	private ShareContentEvent shareContentEvent;
	private final TextView title;
	private final TextView content;

	public ShareView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		title = new TextView(context);
		addView(title);
		content = new TextView(context);
		addView(content);

		Button share = new Button(context);
		share.setText("分享");
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the host that gave a content event prepares the content and then calls shareToOthers
				if (shareContentEvent != null) {
					shareContentEvent.getShareContent();
				} else {
					shareToOthers();
				}
			}
		});
		addView(share);

		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (result != null) {
					result.cancle();
				}
				if (cancelListener != null) {
					cancelListener.click();
				}
			}
		});
		addView(cancel);
	}

	public void setCancleButton(cancleButton cancel) {
		this.cancelListener = cancel;
	}

	public void setGridView(int numColumns, int spacing) {
	}

	@Override
	public void setGetShortUrlContent(IShareShortUrlContent getShortUrlContent) {
		this.shortUrlContent = getShortUrlContent;
	}

	public void setShareContentEvent(ShareContentEvent event) {
		this.shareContentEvent = event;
	}

	public void setShareContent(String shortShareTitle, String shareLongTitle, String shareContent,
			String iconUrl, String shareUrl, String appName, shareResult setShareIntf, int shareType) {
		title.setText(shareLongTitle);
		content.setText(shareContent);
		this.result = setShareIntf;
	}

	public void setShareContentInfo(String shareUrl, String shareTitle,
			HashMap<Integer, String> shareContentMap, String imageUrl, String shareMessage,
			String shareAppName) {
	}

	/**
	 * Whether sharing is supported: yes, so that the app's share flow runs.
	 */
	public boolean checkSupportShare() {
		return true;
	}

	/**
	 * Nothing is sent; the result listener, if any, is told so.
	 */
	public void shareToOthers() {
		if (result != null) {
			result.faild();
		}
	}
}
