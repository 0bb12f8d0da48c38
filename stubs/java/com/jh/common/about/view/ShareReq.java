// Stand-in for the maker's about component: com.jh.common.about.view.ShareReq
// (the request for the app's share content).
package com.jh.common.about.view;

public class ShareReq {

	private String AppId;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}
}
