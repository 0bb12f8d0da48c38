/*
 * Caches, per user, the specials the user bought in the MyPaySpecial table and reads them back for
 * display. insertSpecials turns server DTOs into rows, with ChargeTime text changed to a number by
 * TimeUtils.parseTime. getMyPaySpecials turns rows into MyPaySpecialShowDTO objects with ready
 * display strings, and deleteSpecials drops the user's whole list. The static table methods take
 * the helper's own SQLiteDatabase, so they can run before any instance exists; each instance holds
 * the writable database from BBSDatabase.
 */
package com.jh.mvp.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.pay.entity.MyPaySpecialDTO;
import com.jh.mvp.pay.entity.MyPaySpecialShowDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * MyPaySpecial: the specials (paid categories) that the user bought, as the server lists them,
 * kept for showing the list at once. ChargeTime is stored in milliseconds, newest shown first.
 */
public class MyPaySpecailDBService {
	public static final String TABLE_MYPAYSPECIAL = "MyPaySpecial";

	/**
	 * Writable handle taken once in the constructor and used by every instance method.
	 */
	private SQLiteDatabase db;

	public final class MyPaySpecialColumns {
		public static final String USER_ID = "UserID";
		public static final String CATEGORYID = "CategoryId";
		public static final String CATEGORYNAME = "CategoryName";
		public static final String COVERURL = "CoverUrl";
		public static final String CHARGETIME = "ChargeTime";
		public static final String CHARGEGOLD = "ChargeGold";
		public static final String STORYCOUNT = "StoryCount";
	}

	public MyPaySpecailDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * CREATE TABLE IF NOT EXISTS lets this run both on a fresh database and from tableUpdate
	 * without failing when the table is already present.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYPAYSPECIAL).append("(")
				.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(MyPaySpecialColumns.USER_ID).append(" TEXT,")
				.append(MyPaySpecialColumns.CATEGORYID).append(" TEXT,")
				.append(MyPaySpecialColumns.CATEGORYNAME).append(" TEXT,")
				.append(MyPaySpecialColumns.COVERURL).append(" TEXT,")
				.append(MyPaySpecialColumns.CHARGETIME).append(" INTEGER,")
				.append(MyPaySpecialColumns.CHARGEGOLD).append(" INTEGER,")
				.append(MyPaySpecialColumns.STORYCOUNT).append(" INTEGER")
				.append(");");
		db.execSQL(sql.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPAYSPECIAL);
	}

	/**
	 * The table came with schema version 23, like MyPaySSID and MyPayMedia.
	 */
	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
		// Example: upgrading from version 22 creates the table; from 23 or later nothing runs,
		// since the table already exists.
		if (oldVersion < 23) {
			tableCreate(db);
		}
	}

	/**
	 * Adds the specials; one already stored for the user is replaced.
	 */
	public void insertSpecials(String userId, List<MyPaySpecialDTO> specials) {
		// Null or empty input returns before any transaction is opened.
		if (specials == null || specials.size() == 0) {
			return;
		}
		// One transaction covers the whole list: a SQLException at any item skips
		// setTransactionSuccessful, so endTransaction rolls back every delete and insert of this
		// call.
		db.beginTransaction();
		try {
			for (MyPaySpecialDTO dto : specials) {
				// Deleting the user's row for this CategoryId before inserting keeps one row per
				// user and special for writes made here; inserting id X twice leaves one row with
				// the later values.
				db.delete(TABLE_MYPAYSPECIAL, MyPaySpecialColumns.USER_ID + "=? and " + MyPaySpecialColumns.CATEGORYID + "=?",
						new String[] { userId, dto.getId() });
				ContentValues values = new ContentValues();
				values.put(MyPaySpecialColumns.USER_ID, userId);
				values.put(MyPaySpecialColumns.CATEGORYID, dto.getId());
				values.put(MyPaySpecialColumns.CATEGORYNAME, dto.getName());
				values.put(MyPaySpecialColumns.COVERURL, dto.getCoverUrl());
				values.put(MyPaySpecialColumns.CHARGETIME, TimeUtils.parseTime(dto.getChargeTime()));
				values.put(MyPaySpecialColumns.CHARGEGOLD, dto.getChargeGold());
				values.put(MyPaySpecialColumns.STORYCOUNT, dto.getStoryCount());
				db.insert(TABLE_MYPAYSPECIAL, null, values);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes every special row of this user and leaves other users' rows; errors are only
	 * printed.
	 */
	public void deleteSpecials(String userId) {
		try {
			db.delete(TABLE_MYPAYSPECIAL, MyPaySpecialColumns.USER_ID + "=?", new String[] { userId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The user's bought specials, last bought first. The price text is the gold paid divided by
	 * 1000, as PayManager shows prices.
	 */
	public List<MyPaySpecialShowDTO> getMyPaySpecials(String userId) {
		List<MyPaySpecialShowDTO> list = new ArrayList<MyPaySpecialShowDTO>();
		Cursor cursor = null;
		try {
			// Null columns select all of them; ordering by the numeric ChargeTime descending puts
			// the latest purchase first.
			cursor = db.query(TABLE_MYPAYSPECIAL, null, MyPaySpecialColumns.USER_ID + "=?", new String[] { userId },
					null, null, MyPaySpecialColumns.CHARGETIME + " desc");
			// Reads row by row; a null cursor yields an empty list.
			while (cursor != null && cursor.moveToNext()) {
				MyPaySpecialShowDTO dto = new MyPaySpecialShowDTO();
				dto.setCategoryId(cursor.getString(cursor.getColumnIndex(MyPaySpecialColumns.CATEGORYID)));
				dto.setCategoryName(cursor.getString(cursor.getColumnIndex(MyPaySpecialColumns.CATEGORYNAME)));
				dto.setCoverUrl(cursor.getString(cursor.getColumnIndex(MyPaySpecialColumns.COVERURL)));
				// Worked example: ChargeGold 2500 gives 2.5 and the text "2.5"; 3000 gives "3.0",
				// because a double is turned into text.
				dto.setPayRMBStr(cursor.getInt(cursor.getColumnIndex(MyPaySpecialColumns.CHARGEGOLD)) / 1000d + "");
				dto.setStoryCountStr(String.valueOf(cursor.getInt(cursor.getColumnIndex(MyPaySpecialColumns.STORYCOUNT))));
				list.add(dto);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path; after a SQLException the rows read so far stay
			// in the returned list.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
