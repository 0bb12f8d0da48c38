/*
 * Stand-in for the share component's interface (com.jh.publicshareinterface.interfaces.IshareView):
 * a share panel whose host builds the text for each share target.
 */
package com.jh.publicshareinterface.interfaces;

public interface IshareView {

	void setGetShortUrlContent(IShareShortUrlContent getShortUrlContent);

	/** Builds the text to share for one target (shareType) from the shortened address. */
	interface IShareShortUrlContent {
		String getShareShortUrlContent(String shortUrl, String imgUrl, String shareTitle,
				String shareContent, String shareMessage, String shareAppName, int shareType);
	}
}
