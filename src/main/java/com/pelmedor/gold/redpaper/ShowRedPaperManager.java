package com.pelmedor.gold.redpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily red paper is shown to each user once a day: the day it was last shown is kept per
 * user id.
 */
public class ShowRedPaperManager {
	private static final String PREFS = "gold_redpaper_everyday";

	private SharedPreferences getPreferences() {
		return AppSystem.getInstance().getContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String today() {
		// The day is taken in the phone's time zone, so the limit turns over at local midnight.
		// Locale.US keeps the stored digits Latin, so the compared strings match.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * True when the red paper has not been shown to this user today.
	 */
	public boolean canShowRedPaperView(String userId) {
		// A null user id becomes the key "null", so every such call shares one day.
		return !today().equals(getPreferences().getString(String.valueOf(userId), ""));
	}

	public void saveHasShown(String userId) {
		getPreferences().edit().putString(String.valueOf(userId), today()).commit();
	}
}
