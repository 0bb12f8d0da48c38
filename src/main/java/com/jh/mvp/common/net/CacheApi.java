/*
 * Replays one cached request with its stored URL and parameters, and deletes the cache entry once
 * the server reports success.
 */
package com.jh.mvp.common.net;

import com.jh.mvp.common.cache.CacheItem;
import com.jh.mvp.common.cache.CacheManager;

public class CacheApi extends BBStoryServerAPI implements BasicResponse.APIFinishCallback {
	private static final String TAG = "CacheApi";
	private CacheItem mItem;
	private CacheManager mCacheManager;

	public CacheApi(CacheItem item, CacheManager cm) {
		super(item.getUrl());
		mItem = item;
		mCacheManager = cm;
	}

	public void upload() {
		// The handler registers itself on this API, so it must exist before executeSync reads it.
		new HttpResponseSyncHandler(this, this);
		BBStoryRestClient.executeSync(this);
	}

	@Override
	protected String getRequestParams() {
		return mItem.getParam();
	}

	@Override
	public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
		if (response != null && response.getStatus()) {
			mCacheManager.delete(mItem);
		}
	}
}
