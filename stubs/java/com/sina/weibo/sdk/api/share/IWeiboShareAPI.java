/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api.share.IWeiboShareAPI): the link to the Weibo client.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	/** Whether the client is there and fit for SDK shares. */
	boolean checkEnvironment(boolean showDownloadDialog);

	boolean registerApp();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	/** Hands the request to the client; false when it was not sent. */
	boolean sendRequest(BaseRequest request);
}
