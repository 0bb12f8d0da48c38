package com.jh.mvp.video.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers where each video (by its path) stopped, so that it resumes there. A bookmark is only
 * given back for a video of at least two minutes that stopped more than half a minute from both
 * its start and its end; otherwise playing from the start is as good.
 */
public class Bookmarker {
	private static final String PREFS_NAME = "video_bookmarks";
	private static final int HALF_MINUTE = 30 * 1000;
	private static final int TWO_MINUTES = 4 * HALF_MINUTE;

	private final SharedPreferences mPrefs;

	public Bookmarker(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the position and duration (ms) at which the video of this path stopped.
	 */
	public void setBookmark(String path, int bookmark, int duration) {
		if (path == null) {
			return;
		}
		mPrefs.edit().putString(path, bookmark + "," + duration).commit();
	}

	/**
	 * The position (ms) to resume the video of this path at, or null to play it from the start.
	 */
	public Integer getBookmark(String path) {
		if (path == null) {
			return null;
		}
		String value = mPrefs.getString(path, null);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		try {
			int bookmark = Integer.parseInt(parts[0]);
			int duration = Integer.parseInt(parts[1]);
			if (duration < TWO_MINUTES || bookmark < HALF_MINUTE
					|| bookmark > (duration - HALF_MINUTE)) {
				return null;
			}
			return bookmark;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
