package com.jh.mvp.video.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers where each video (by its path) stopped, so that it resumes there and the recent-play
 * list can show it: the bookmark is the last playback position in milliseconds.
 */
public class Bookmarker {
	private static final String PREFS_NAME = "video_bookmarks";

	private final SharedPreferences mPrefs;

	public Bookmarker(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the position (ms) at which the video of this path stopped.
	 */
	public void setBookmark(String path, int bookmark, int duration) {
		if (path == null) {
			return;
		}
		// commit() writes synchronously, so the bookmark is stored before this returns.
		mPrefs.edit().putInt(path, bookmark).commit();
	}

	/**
	 * The position (ms) at which the video of this path last stopped, or null when it has none.
	 */
	public Integer getBookmark(String path) {
		// contains() tells "no bookmark" apart from a stored position of 0, which getInt alone
		// would merge.
		if (path == null || !mPrefs.contains(path)) {
			return null;
		}
		return mPrefs.getInt(path, 0);
	}
}
