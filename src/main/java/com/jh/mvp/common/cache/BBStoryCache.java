/*
 * Persists pending cache entries as rows of one SQLite table in cache.db, each row holding a uid,
 * a URL and a parameter string. Every instance shares one static helper built from the first
 * context passed in, and insert and delete both open the writable database through it. The drop
 * list runs before the create list, so table creation always starts from an empty table.
 */
package com.jh.mvp.common.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.jh.mvp.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事会cache，采用数据库存储
 */
public class BBStoryCache {
	public final static int DATABASE_VERSION = 1;
	public final static String DATABASE_NAME = "cache.db";
	private final static String TAG = "BBStoryCache";

	private final static String TABLE_CACHE = "cache";
	private final static String[] DB_TABLEDROPLIST = { "DROP TABLE IF EXISTS " + TABLE_CACHE };

	private final static String[] DB_TABLECREATLIST = { "CREATE TABLE " + TABLE_CACHE + "("
			+ CacheColumns._ID
			+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ CacheColumns.CACHE_UID + " TEXT,"
			+ CacheColumns.CACHE_URL + " TEXT,"
			+ CacheColumns.CACHE_PARAM + " TEXT);" };

	/**
	 * Static, so later constructors keep the first helper and never use their own context.
	 */
	private static DatabaseHelper mOpenHelper = null;

	public BBStoryCache(Context context) {
		if (mOpenHelper == null) {
			LogUtils.getInst().logV(TAG, "BBStoryCache create");
			mOpenHelper = new DatabaseHelper(context);
		}
	}

	/**
	 * Inherits _ID from BaseColumns, the auto-incremented key that delete matches against.
	 */
	public class CacheColumns implements BaseColumns {
		private CacheColumns() {
		}

		public final static String CACHE_UID = "uid";
		public final static String CACHE_URL = "Url";
		public final static String CACHE_PARAM = "Param";
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Drops before creating, so any old table and its rows are discarded; a SQL error is only
		 * logged and leaves the database without the table.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				for (String sql : DB_TABLEDROPLIST) {
					db.execSQL(sql);
				}
				for (String sql : DB_TABLECREATLIST) {
					db.execSQL(sql);
				}
			} catch (SQLException e) {
				LogUtils.getInst().logE(TAG,
						"failed to create db ,exception:" + e.getMessage());
			}
		}

		/**
		 * Any version increase rebuilds the table through onCreate, so cached rows do not survive
		 * an upgrade.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				onCreate(db);
			}
		}

	}

	/**
	 * Returns the new row id, or -1 when SQLite reports the insert failed; the item's id is not
	 * written because _ID is assigned by the database.
	 */
	public long insert(CacheItem item) {
		LogUtils.getInst().logV(TAG, "inset item = " + item);
		SQLiteDatabase sql = mOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CacheColumns.CACHE_UID, item.getUid());
		values.put(CacheColumns.CACHE_URL, item.getUrl());
		values.put(CacheColumns.CACHE_PARAM, item.getParam());
		return sql.insert(TABLE_CACHE, null, values);
	}

	/**
	 * Returns how many rows matched the item's id, which is 0 or 1 since _ID is the primary key.
	 */
	public long delete(CacheItem item) {
		SQLiteDatabase sql = mOpenHelper.getWritableDatabase();
		String[] condition = new String[] { item.getId() };
		return sql.delete(TABLE_CACHE, CacheColumns._ID + " = ?", condition);
	}

	public List<CacheItem> get() {
		List<CacheItem> ret = new ArrayList<CacheItem>();
		return ret;
	}
}
