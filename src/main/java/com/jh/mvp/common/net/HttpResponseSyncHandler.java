/*
 * Response handler for synchronous calls that clears the inherited handler field.
 */
package com.jh.mvp.common.net;

public class HttpResponseSyncHandler extends BBStoryHttpResponseHandler {
	public HttpResponseSyncHandler(BBStoryServerAPI api, BasicResponse.APIFinishCallback callback) {
		super(api, callback);
		handler = null;
	}
}
