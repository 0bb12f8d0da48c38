// Stand-in for the maker's share component:
// com.jh.common.share.webservice.ShareAppIdServiceFromServer (fetches the app's ids at the share
// platforms). Plain stand-in: no share platform is in this build, so there is nothing to fetch.
package com.jh.common.share.webservice;

import android.content.Context;

public class ShareAppIdServiceFromServer {

	private static ShareAppIdServiceFromServer instance;

	private ShareAppIdServiceFromServer() {
	}

	public static synchronized ShareAppIdServiceFromServer getInstance() {
		if (instance == null) {
			instance = new ShareAppIdServiceFromServer();
		}
		return instance;
	}

	public void getShareAppId(Context context) {
	}
}
