// Stand-in for the maker's sign-in component: com.jh.common.login.ILoginService.
// Plain stand-in, no server: it keeps one local account in SharedPreferences. Until LoginActivity
// or PhoneBindingActivity is submitted the user is an anonymous local user with a generated id;
// after the submit the account name, a user id derived from it and a new session id are kept, and
// the login broadcast ("com.jh.login.broadcast", extra "login_content") is sent locally.
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.common.app.application.AppSystem;

import java.util.UUID;

public class ILoginService {

	public static final String LOGIN_BROADCAST = "com.jh.login.broadcast";
	public static final String LOGIN_CONTENT = "login_content";
	/** login_content: a named account signed in */
	public static final int LOGIN_SUCCESS = 1;
	/** login_content: the anonymous user signed in */
	public static final int ANONYMOUS_LOGIN_SUCCESS = 2;

	private static final String PREFS = "jh_login_service";
	private static final String KEY_IS_LOGIN = "is_login";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_ANONYMOUS_ID = "anonymous_id";
	private static final String KEY_ANONYMOUS_SESSION_ID = "anonymous_session_id";
	private static final String KEY_PHONE = "phone";

	private static ILoginService instance;

	private ILoginService() {
	}

	public static synchronized ILoginService getIntance() {
		if (instance == null) {
			instance = new ILoginService();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return AppSystem.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized boolean isUserLogin() {
		return prefs().getBoolean(KEY_IS_LOGIN, false);
	}

	/**
	 * The id of the current user: the signed-in account's id, else the anonymous user's id.
	 */
	public synchronized String getLastUserId() {
		SharedPreferences sp = prefs();
		if (sp.getBoolean(KEY_IS_LOGIN, false)) {
			return sp.getString(KEY_USER_ID, null);
		}
		String anonymousId = sp.getString(KEY_ANONYMOUS_ID, null);
		if (anonymousId == null) {
			anonymousId = UUID.randomUUID().toString();
			sp.edit().putString(KEY_ANONYMOUS_ID, anonymousId)
					.putString(KEY_ANONYMOUS_SESSION_ID, UUID.randomUUID().toString()).commit();
		}
		return anonymousId;
	}

	public String getLoginUserId() {
		return getLastUserId();
	}

	public synchronized String getSessionId() {
		getLastUserId();
		SharedPreferences sp = prefs();
		if (sp.getBoolean(KEY_IS_LOGIN, false)) {
			return sp.getString(KEY_SESSION_ID, null);
		}
		return sp.getString(KEY_ANONYMOUS_SESSION_ID, null);
	}

	/**
	 * The signed-in account name, or null for the anonymous user.
	 */
	public synchronized String getAccount() {
		SharedPreferences sp = prefs();
		if (sp.getBoolean(KEY_IS_LOGIN, false)) {
			return sp.getString(KEY_ACCOUNT, null);
		}
		return null;
	}

	public String getCurrentAccount() {
		return getAccount();
	}

	public String getLoginUserName() {
		return getAccount();
	}

	/**
	 * Signs the given account in locally: its user id is derived from the name, so the same name
	 * always gets the same id; a new session id is made each time.
	 */
	public synchronized void login(Context context, String account) {
		String userId = UUID.nameUUIDFromBytes(("jh-login:" + account).getBytes()).toString();
		prefs().edit().putBoolean(KEY_IS_LOGIN, true).putString(KEY_ACCOUNT, account)
				.putString(KEY_USER_ID, userId)
				.putString(KEY_SESSION_ID, UUID.randomUUID().toString()).commit();
		sendLoginBroadcast(context, LOGIN_SUCCESS);
	}

	/**
	 * Keeps the phone number bound to the signed-in account.
	 */
	public synchronized void bindPhone(String phone) {
		prefs().edit().putString(KEY_PHONE, phone).commit();
	}

	/**
	 * The session is no longer valid: the sign-in screen is opened again.
	 */
	public void reLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Drops the signed-in account and signs the anonymous user in again.
	 */
	public synchronized void reAnonymousLogin(Context context) {
		prefs().edit().putBoolean(KEY_IS_LOGIN, false).remove(KEY_ACCOUNT).remove(KEY_USER_ID)
				.remove(KEY_SESSION_ID).commit();
		getLastUserId();
		sendLoginBroadcast(context, ANONYMOUS_LOGIN_SUCCESS);
	}

	private void sendLoginBroadcast(Context context, int content) {
		Intent intent = new Intent(LOGIN_BROADCAST);
		intent.putExtra(LOGIN_CONTENT, content);
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
}
