/*
 * Base for one server call. A subclass gives a relative URL and may override the request type,
 * parameters, parsing and failure messages, which BBStoryRestClient and BBStoryHttpResponseHandler
 * read. The defaults are a POST with empty parameters, the JSON content type and parsing into
 * BasicResponse.
 */
package com.jh.mvp.common.net;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BBStoryServerAPI {
	/**
	 * Read once, when the class is first loaded, from the address config under the "MVPAddress"
	 * key.
	 */
	public static final String BASE_URL = AddressConfig.getInstance().getAddress("MVPAddress");
	
	private final String mRelativeURL;
	private JHResponseHandler mResponseHandler;

	/**
	 * HTTP: Each request must have a type
	 */
	public static final int HTTP_REQUEST_TYPE_GET = 1;
	public static final int HTTP_REQUEST_TYPE_POST = 2;
	public static final int HTTP_REQUEST_TYPE_PUT = 3;
	public static final int HTTP_REQUEST_TYPE_DELETE = 4;

	public static final int COOKIE_FORBIDDEN = 0;
	public static final int COOKIE_PREFERED = 1;
	public static final int COOKIE_REQUIRED = 2;

	public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	public BBStoryServerAPI(String url) {
		mRelativeURL = url;
	}

	public void setResponseHandler(JHResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
	}

	public String getUrl() {
		return mRelativeURL;
	}

	public JHResponseHandler getResponseHandler() {
		return mResponseHandler;
	}

	public int isCookiedRequired() {
		return COOKIE_PREFERED;
	}

	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}

	protected String getRequestParams() {
		return "";
	}

	/**
	 * Returns null instead of throwing when the JSON has unusable values, and the handler turns
	 * that into its JSON error message.
	 */
	protected BasicResponse parseResponse(JSONObject json) {
		try {
			LogUtils.getInst().logD("BBSAPI" , "response === " + json.toString());
			return new BasicResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The network-unavailable text is used only when e is null. Otherwise the exception message is
	 * shown, and errorResponse is only logged.
	 */
	protected String requestFailed(Throwable e, String errorResponse) {
		String errMsg = BBStoryApplication.getInst().getString(R.string.errcode_network_unavailable);
		if (e != null) {
			LogUtils.getInst().logW("BBStoryAPI", e.getMessage() + " " + errorResponse );
			errMsg = e.getMessage();
		}
		return errMsg;
	}

	protected String requestFailed(Throwable e, JSONObject errorResponse) {
		String errMsg = BBStoryApplication.getInst().getString(R.string.errcode_network_unavailable);
		if (e != null) {
			errMsg = e.getMessage() + ", " + errorResponse.toString();
		}
		return errMsg;
	}

	protected String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	protected String getAbsoluteUrl() {
		String s;
		// The base is chosen by the app package name. No separator is inserted, so the relative
		// URL is appended right after the base's last character.
		if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
			String bbstory_url = "http://babystory.mvp.example/";
			s = bbstory_url + mRelativeURL;
		} else {
			s = BASE_URL + mRelativeURL;
		}
		return s;
	}
}
