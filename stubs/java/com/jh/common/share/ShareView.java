// Stand-in for the maker's share component: com.jh.common.share.ShareView.
// Plain stand-in: no share channel is in this build, so checkSupportShare answers false, the
// panel shows only that and a cancel button, and a share reports through shareResult.faild that
// nothing was sent. Its views are built in code.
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

	public ShareView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		TextView message = new TextView(context);
		message.setText("没有可用的分享方式");
		addView(message);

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
		this.result = setShareIntf;
	}

	public void setShareContentInfo(String shareUrl, String shareTitle,
			HashMap<Integer, String> shareContentMap, String imageUrl, String shareMessage,
			String shareAppName) {
	}

	/**
	 * Whether the phone has a channel to share with: never in this build.
	 */
	public boolean checkSupportShare() {
		return false;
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
