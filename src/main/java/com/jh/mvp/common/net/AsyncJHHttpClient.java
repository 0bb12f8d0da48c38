/*
 * Runs each POST as a JHHttpRequest on a cached thread pool. Calls return at once, and results
 * reach the caller only through the response handler.
 */
package com.jh.mvp.common.net;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncJHHttpClient {
	private ThreadPoolExecutor threadPool;

	public AsyncJHHttpClient() {
		threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	}

	public void post(String uriRequest, HashMap<String, String> headers,
			String params, JHResponseHandler responseHandler) {
		sendRequest(uriRequest, headers, params, responseHandler);
	}

	private void sendRequest(String uriRequest, HashMap<String, String> headers,
			String params, JHResponseHandler responseHandler) {
		threadPool.submit(new JHHttpRequest(uriRequest, headers, params,
				responseHandler));
	}
}
