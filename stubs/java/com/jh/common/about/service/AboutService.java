// Stand-in for the maker's about component: com.jh.common.about.service.AboutService
// (the share content of the app). Plain share stand-in: there is no share content, so
// getShareContent gives null and the caller reports that nothing was shared.
package com.jh.common.about.service;

import android.content.Context;

import com.jh.common.about.view.ShareReq;

public class AboutService {

	public String getShareContent(Context context, ShareReq req) {
		return null;
	}
}
