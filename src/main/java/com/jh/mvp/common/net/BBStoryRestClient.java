/*
 * Static entry points that send an API's request, either queued on a shared thread pool or run on
 * the calling thread.
 */
package com.jh.mvp.common.net;

public class BBStoryRestClient {
	private static AsyncJHHttpClient sClient = new AsyncJHHttpClient();

	private BBStoryRestClient() {
	}

	public static void execute(BBStoryServerAPI api) {
		switch (api.getHttpRequestType()) {
		// Only POST is sent; GET, PUT, DELETE and unknown types return without sending anything or
		// notifying the handler.
		case BBStoryServerAPI.HTTP_REQUEST_TYPE_POST:
			sClient.post(api.getAbsoluteUrl(), null, api.getRequestParams(),
					api.getResponseHandler());
			break;
		case BBStoryServerAPI.HTTP_REQUEST_TYPE_GET:
			break;
		case BBStoryServerAPI.HTTP_REQUEST_TYPE_PUT:
			break;
		case BBStoryServerAPI.HTTP_REQUEST_TYPE_DELETE:
			break;
		default:
			break;
		}
	}

	public static void executeSync(BBStoryServerAPI api) {
		switch (api.getHttpRequestType()) {
		case BBStoryServerAPI.HTTP_REQUEST_TYPE_POST:
			new JHHttpRequest(api.getAbsoluteUrl(), null,
					api.getRequestParams(), api.getResponseHandler()).run();
			break;
		case BBStoryServerAPI.HTTP_REQUEST_TYPE_GET:
			break;
		case BBStoryServerAPI.HTTP_REQUEST_TYPE_PUT:
			break;
		case BBStoryServerAPI.HTTP_REQUEST_TYPE_DELETE:
			break;
		default:
			break;
		}
	}
}
