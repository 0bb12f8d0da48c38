/*
 * Stores a per-user "new message" flag in a private SharedPreferences file. Each call builds its
 * key from the last logged-in user id plus a fixed suffix, so after a user switch the flag is read
 * and written under a different key.
 */
package com.jh.square.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.login.ILoginService;
import com.jh.squareinterface.entry.ISetMessageFlag;

public class MessageSharePreference implements ISetMessageFlag {
	private static final String MESSAGE_STRING = "message_prefer";
	private static final String MESSAGE_FLAG = "message_flag";
	private SharedPreferences messageSetting;
	private Context context;

	public MessageSharePreference(Context context) {
		this.context = context;
		messageSetting = context.getSharedPreferences(MESSAGE_STRING, Context.MODE_PRIVATE);
	}

	@Override
	public void arriveMessage() {
		// commit() writes the change synchronously before returning, unlike apply(), so the flag
		// is already persisted when this method ends.
		messageSetting.edit().putBoolean(ILoginService.getIntance().getLastUserId() + MESSAGE_FLAG, true).commit();
	}

	@Override
	public void clearMessage() {
		messageSetting.edit().putBoolean(ILoginService.getIntance().getLastUserId() + MESSAGE_FLAG, false).commit();
	}

	@Override
	public boolean hasMessage() {
		// Returns false when no flag has yet been stored under the current user's key.
		return messageSetting.getBoolean(ILoginService.getIntance().getLastUserId() + MESSAGE_FLAG, false);
	}
}
