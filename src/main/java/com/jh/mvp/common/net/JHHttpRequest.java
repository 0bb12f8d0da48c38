/*
 * Performs one request with the web client and reports start, response, finish and failure through
 * a JHResponseHandler, which may be null. makeRequest does the call, and run maps each kind of
 * error to a finish message followed by a failure message.
 */
package com.jh.mvp.common.net;

import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.net.JHHttpClient;

import java.io.IOException;
import java.util.HashMap;

public class JHHttpRequest implements Runnable {
	private final String url;
	private final String params;
	private final JHResponseHandler responseHandler;
	private final HashMap<String, String> headers;
	private JHHttpClient client;

	public JHHttpRequest(String url, HashMap<String, String> headers, String params,
			JHResponseHandler responseHandler) {
		this.url = url;
		this.params = params;
		this.responseHandler = responseHandler;
		this.headers = headers;
	}

	@Override
	public void run() {
		try {
			if (responseHandler != null) {
				responseHandler.sendStartMessage();
			}
			makeRequest();
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();
			}
		} catch (IOException e) {
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();
				responseHandler.sendFailureMessage(e, (String) null);
			}
		}catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();
				// An uninitialized context is reported as a generic JHException instead of the
				// original exception.
				responseHandler.sendFailureMessage(new JHException("网络请求失败"), (String) null);
			}
		} catch (JHException e) {
			e.printStackTrace();
			// The failure message below is sent in this branch whatever reLoginAndRequest returns.
			boolean ret = reLoginAndRequest();
			if (ret) {
				if (responseHandler != null) {
					responseHandler.sendFinishMessage();
				}
			}
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();
				responseHandler.sendFailureMessage(e, (String) null);
			}
		}
	}

	private void makeRequest() throws IOException,
			ContextDTO.UnInitiateException,	JHException {
		// An interrupt before the call skips the request, and one during it drops the response, so
		// the handler then sees only start and finish.
		if (!Thread.currentThread().isInterrupted()) {
			client = ContextDTO.getWebClient();
			if(headers != null)
				client.setHeaders(headers);
			LogUtils.getInst().logD("BBSAPI" , "request params ==== " + params);
			String response = client.request(url, params);
			LogUtils.getInst().logD("BBSAPI", "response ==== " + response);
			
			if (!Thread.currentThread().isInterrupted()) {
				if (responseHandler != null) {
					responseHandler.sendResponseMessage(response);
				}
			}
		}
	}

	private boolean reLoginAndRequest() {
		return false;
	}
}
