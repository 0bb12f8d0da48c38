package com.pelmedor.gold.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;
import com.pelmedor.gold.dto.GoldTupleDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the ways to earn gold, one row per code, so that the earn list and the
 * gold messages of a way to earn gold can be shown without the network.
 */
public class GoldEarnMethodDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "gold_earn_method.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "earn_method";
	private static final String[] COLUMNS = { "code", "name", "icon", "url" };
	private static GoldEarnMethodDBHelper instance;

	private GoldEarnMethodDBHelper() {
		// Built from the app's shared context, so callers pass no context.
		super(AppSystem.getInstance().getContext(), DB_NAME, null, DB_VERSION);
	}

	public static synchronized GoldEarnMethodDBHelper getInstance() {
		if (instance == null) {
			instance = new GoldEarnMethodDBHelper();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " code TEXT UNIQUE COLLATE NOCASE, name TEXT, icon TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores each way to earn gold, replacing the stored one of the same code.
	 */
	public synchronized void insertItems(List<GoldTupleDTO> items) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (GoldTupleDTO item : items) {
				ContentValues values = new ContentValues();
				values.put("code", item.getM_Item1());
				values.put("name", item.getM_Item2());
				values.put("icon", item.getM_Item3());
				values.put("url", item.getM_Item4());
				// REPLACE deletes the row with the same code and inserts a new one. The item gets
				// a higher _id and moves to the end of getAllWebApp.
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The stored way to earn gold of this code (any case), or null.
	 */
	public synchronized GoldTupleDTO getWebAppByAppCode(String code) {
		// code = ? uses the column's NOCASE collation, so "abc" finds "ABC".
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "code = ?",
				new String[] { code }, null, null, null);
		try {
			return c.moveToFirst() ? read(c) : null;
		} finally {
			c.close();
		}
	}

	public synchronized List<GoldTupleDTO> getAllWebApp() {
		List<GoldTupleDTO> items = new ArrayList<GoldTupleDTO>();
		// Ordered by _id, so items come in first-stored order, with replaced items moved to the
		// end.
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				items.add(read(c));
			}
		} finally {
			c.close();
		}
		return items;
	}

	/**
	 * The columns come in the order of COLUMNS: code, name, icon and url become items 1 to 4.
	 */
	private GoldTupleDTO read(Cursor c) {
		GoldTupleDTO item = new GoldTupleDTO();
		item.setM_Item1(c.getString(0));
		item.setM_Item2(c.getString(1));
		item.setM_Item3(c.getString(2));
		item.setM_Item4(c.getString(3));
		return item;
	}
}
