/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api.share.IWeiboDownloadListener): the offer to download the client
 * was declined.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {

	void onCancel();
}
