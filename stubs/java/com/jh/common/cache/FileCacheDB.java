// Stand-in for the maker's common component: com.jh.common.cache.FileCacheDB
// (SQLite table of pictures saved to local files: URL -> local path).
package com.jh.common.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class FileCacheDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "jh_file_cache.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "pic_cache";

	private static FileCacheDB instance;

	private FileCacheDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized FileCacheDB getInstance(Context context) {
		if (instance == null) {
			instance = new FileCacheDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insertPic(Context context, String url, String path) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("path", path);
		getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The local path saved for the URL, or null when none is saved or the file is gone.
	 */
	public synchronized String getPic(String url) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "path" }, "url=?",
				new String[] { url }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					return path;
				}
			}
		} finally {
			cursor.close();
		}
		return null;
	}
}
