package com.pelmedor.gold.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the gold module: the ad lottery that the user last closed or joined, stored
 * as "<loginUserId>_<lotteryId>" by its writers, so that it is not offered to that user again.
 */
public class SPUtil {
	private static final String PREFS = "gold_sp";
	private static final String LOTTERY_ID = "lotteryId";
	private static SPUtil instance;
	private SharedPreferences preferences;

	private SPUtil(Context context) {
		// Uses the application context, so the single instance never holds an activity.
		preferences = context.getApplicationContext().getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's context is used; later contexts are ignored.
	 */
	public static synchronized SPUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SPUtil(context);
		}
		return instance;
	}

	public String getLotteryId() {
		// Only one id is kept, and setting a new one replaces it. Empty when nothing is stored.
		return preferences.getString(LOTTERY_ID, "");
	}

	public void setLotteryId(String lotteryId) {
		preferences.edit().putString(LOTTERY_ID, lotteryId).commit();
	}
}
