// Stand-in for the maker's common component: com.jh.common.app.util.CommonUtils
// (the app's theme index, kept in memory and in SharedPreferences).
package com.jh.common.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonUtils {

	private static final String PREFS = "jh_common_utils";
	private static final String KEY_THEME_INDEX = "theme_index";

	private static int themeIndex = 0;

	/**
	 * The index set in this process, else the saved one, else 0 (none).
	 */
	public static int getThemeIndex(Context context) {
		if (themeIndex > 0) {
			return themeIndex;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		themeIndex = sp.getInt(KEY_THEME_INDEX, 0);
		return themeIndex;
	}

	public static void setThemeIndex(int index) {
		themeIndex = index;
	}

	public static void saveThemeIndex(Context context, int index) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		sp.edit().putInt(KEY_THEME_INDEX, index).commit();
	}
}
