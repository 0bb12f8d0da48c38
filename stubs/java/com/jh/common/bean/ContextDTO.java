// Stand-in for the maker's common component: com.jh.common.bean.ContextDTO
// (the request context of the current user: ids and session from the sign-in stand-in
// ILoginService, the web client, and the encoded context sent in the "ApplicationContext" header).
package com.jh.common.bean;

import android.util.Base64;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;

import org.json.JSONObject;

public class ContextDTO {

	/**
	 * Thrown when there is no current user yet, so no request context can be made.
	 */
	public static class UnInitiateException extends Exception {
		private static final long serialVersionUID = 1L;

		public UnInitiateException() {
			super("context is not initiated");
		}
	}

	public static String getCurrentUserId() {
		return ILoginService.getIntance().getLastUserId();
	}

	public static String getUserId() {
		return getCurrentUserId();
	}

	public static String getCurrentSessionId() {
		return ILoginService.getIntance().getSessionId();
	}

	/**
	 * A client for the current user: its requests carry the user's context in the
	 * "ApplicationContext" header (a caller's own headers replace it).
	 */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		if (getCurrentUserId() == null) {
			throw new UnInitiateException();
		}
		JHHttpClient client = new JHHttpClient();
		java.util.HashMap<String, String> headers = new java.util.HashMap<String, String>();
		headers.put("ApplicationContext", getEncodedString());
		client.setHeaders(headers);
		return client;
	}

	/**
	 * Base64 of the JSON {"AppId", "UserId", "SessionId", "IsAnonymous"}.
	 */
	public static String getEncodedString() {
		try {
			JSONObject json = new JSONObject();
			json.put("AppId", AppSystem.getInstance().getAppId());
			json.put("UserId", getCurrentUserId());
			json.put("SessionId", getCurrentSessionId());
			json.put("IsAnonymous", !ILoginService.getIntance().isUserLogin());
			return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
