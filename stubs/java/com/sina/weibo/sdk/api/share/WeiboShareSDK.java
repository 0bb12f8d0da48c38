/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK). No Weibo client is reachable from this app:
 * the API it makes reports the client as not installed and sends nothing, so callers fall back
 * to a plain share intent.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			// Drops the listener; the SDK keeps it for a declined download offer.
			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return false;
			}

			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return false;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return -1;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				return false;
			}
		};
	}
}
