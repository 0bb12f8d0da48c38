package com.pelmedor.gold.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The codes of the ways to earn gold that the user has not tried yet; each shows a red spot
 * until its page is opened. The list is kept in the preferences, so it outlives the app.
 */
public class NewEarnGoldMethodMessageManager {
	private static final String PREFS = "gold_new_earn_methods";
	private static final String KEY = "noUserEarns";
	/**
	 * Codes are joined with this, so a code holding a comma would come back as two codes.
	 */
	private static final String SEPARATOR = ",";
	private static NewEarnGoldMethodMessageManager manager;
	private SharedPreferences preferences;

	private NewEarnGoldMethodMessageManager(Context context) {
		// The application context is used, so the single instance keeps no activity alive.
		preferences = context.getApplicationContext().getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
	}

	public static synchronized NewEarnGoldMethodMessageManager getManager(Context context) {
		if (manager == null) {
			manager = new NewEarnGoldMethodMessageManager(context);
		}
		return manager;
	}

	/**
	 * A new list each call; a change to it is kept only through setNoUserEarns.
	 */
	public synchronized List<String> getNoUserEarns() {
		List<String> codes = new ArrayList<String>();
		String saved = preferences.getString(KEY, "");
		// An empty saved string splits to one empty piece. Empty pieces are dropped, so nothing
		// stored gives an empty list.
		for (String code : saved.split(SEPARATOR)) {
			if (!TextUtils.isEmpty(code)) {
				codes.add(code);
			}
		}
		return codes;
	}

	public synchronized void setNoUserEarns(List<String> noUserEarns) {
		// commit writes at once. An empty list is stored as an empty string.
		preferences.edit().putString(KEY, TextUtils.join(SEPARATOR, noUserEarns)).commit();
	}

	/**
	 * The page of this code was opened, so its red spot goes.
	 */
	public synchronized void removeSpotByEarnCode(String code) {
		if (TextUtils.isEmpty(code)) {
			return;
		}
		List<String> codes = getNoUserEarns();
		List<String> left = new ArrayList<String>();
		for (String c : codes) {
			// Codes match ignoring case, like the code column of GoldEarnMethodDBHelper.
			if (!c.equalsIgnoreCase(code)) {
				left.add(c);
			}
		}
		// Writes only when some code was removed.
		if (left.size() != codes.size()) {
			setNoUserEarns(left);
		}
	}

	/**
	 * True while some way to earn gold has not been tried.
	 */
	public boolean showNewEarnSpot() {
		return getNoUserEarns().size() > 0;
	}
}
