// Stand-in for the maker's common component: com.jh.common.download.DownloadDBCache
// (SQLite table of resumable downloads by URL: local path, total and downloaded bytes).
package com.jh.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBCache extends SQLiteOpenHelper {

	private static final String DB_NAME = "jh_download_cache.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "download";

	private static DownloadDBCache instance;

	/** One stored download. */
	static class Record {
		String path;
		long total;
		long downloaded;
	}

	private DownloadDBCache(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DownloadDBCache getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDBCache(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (url TEXT PRIMARY KEY, path TEXT, total INTEGER, downloaded INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	synchronized Record query(String url) {
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { "path", "total", "downloaded" }, "url=?", new String[] { url },
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				Record record = new Record();
				record.path = cursor.getString(0);
				record.total = cursor.getLong(1);
				record.downloaded = cursor.getLong(2);
				return record;
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	synchronized void save(String url, String path, long total, long downloaded) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("path", path);
		values.put("total", total);
		values.put("downloaded", downloaded);
		getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Forgets the download of the URL.
	 */
	public synchronized void deleteTable(String url) {
		getWritableDatabase().delete(TABLE, "url=?", new String[] { url });
	}
}
