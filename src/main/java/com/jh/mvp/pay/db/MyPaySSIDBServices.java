/*
 * Records which story or special ids a user has paid for in a MyPaySSID table, with IsSpecial (1
 * or 0) telling the two kinds apart. It reads them back joined with SSChargeInfo to get prices and
 * free allowances. The list-taking insert methods replace every stored id of that kind, while the
 * single-id ones replace only that id. getPayStoryOrSpecialMap returns the joined rows keyed by
 * SSID. Static schema methods take a database argument; instance methods use the writable one
 * opened in the constructor.
 */
package com.jh.mvp.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.exception.JHException;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.pay.entity.PayStoryDTO;

import java.util.HashMap;
import java.util.List;

public class MyPaySSIDBServices {

	public static final String TABLE_MYPAYSSID = "MyPaySSID";
	private SQLiteDatabase db;
	private Context mContext;

	public MyPaySSIDBServices(Context context) {
		mContext = context;
		BBSDatabase.DatabaseHelper databaseHelper = BBSDatabase.getDatabaseHelper(mContext);
		db = databaseHelper.getWritableDatabase();
	}

	/**
	 * IF NOT EXISTS lets tableUpdate run this on a database that already has the table.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYPAYSSID)
					.append("(")
					.append(BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
					.append(MyPaySSIDDBColumns.USER_ID + " TEXT,")
					.append(MyPaySSIDDBColumns.SSID + " TEXT,")
					.append(MyPaySSIDDBColumns.ISSPECIAL + " INTEGER ")
					.append(" );");

			db.execSQL(sql.toString());
		} catch (JHException exception) {
			exception.printStackTrace();
		}
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPAYSSID);
	}

	/**
	 * Only databases upgraded from below version 23 get the table created here.
	 */
	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 23) {
			tableCreate(db);
		}
	}

	/**
	 * Deletes every special row (IsSpecial 1) and then inserts each id in the list. Afterwards the
	 * special rows are those of this list.
	 */
	public void inserSpecailIds(String userId, List<String> ssids) {
		deleteId(userId, true);
		insert(userId, ssids, true);
	}

	public void inserStoryIds(String userId, List<String> ssids) {
		deleteId(userId, false);
		insert(userId, ssids, false);
	}

	/**
	 * Groups the per-id inserts in one transaction so they commit together. Each single insert
	 * swallows its own SQL errors, so a failed id is skipped and the rest of the batch goes on.
	 */
	private void insert(String userId, List<String> ssids, boolean isSpailall) {
		db.beginTransaction();
		for (String ssid : ssids) {
			insert(userId, ssid, isSpailall);
		}
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * Removes any existing special row with this SSID before inserting it, so a repeated call
	 * leaves one row, not duplicates.
	 */
	public void inserSpecailIds(String userId, String ssid) {
		deleteId(userId, ssid, true);
		insert(userId, ssid, true);
	}

	public void inserStoryIds(String userId, String ssid) {
		deleteId(userId, ssid, false);
		insert(userId, ssid, false);
	}

	private void insert(String userId, String ssid, boolean isSpailall) {
		try {
			ContentValues values = new ContentValues();
			values.put(MyPaySSIDDBColumns.SSID, ssid);
			values.put(MyPaySSIDDBColumns.ISSPECIAL, isSpailall ? 1 : 0);
			values.put(MyPaySSIDDBColumns.USER_ID, userId);
			db.insert(TABLE_MYPAYSSID, null, values);
		} catch (SQLException e) {
		}
	}

	/**
	 * Passing a null SSID makes the three-argument version drop the SSID condition, which deletes
	 * every row of the given kind.
	 */
	private void deleteId(String userId, boolean isspecian) {
		deleteId(userId, null, isspecian);
	}

	/**
	 * Builds "IsSpecial=?" and adds "and SSID=?" only for a non-empty ssid. The argument arrays
	 * below use the same test, so placeholders and values always line up. The kind is passed as
	 * the string "1" or "0".
	 */
	private void deleteId(String userId, String ssid, boolean isspecian) {
		StringBuffer sql = new StringBuffer();
		sql.append(MyPaySSIDDBColumns.ISSPECIAL).append("=? ");
		if (!TextUtils.isEmpty(ssid)) {
			sql.append(" and ").append(MyPaySSIDDBColumns.SSID).append("=?");
		}
		try {
			if (TextUtils.isEmpty(ssid)) {
				db.delete(TABLE_MYPAYSSID, sql.toString(),
						new String[] { isspecian ? 1 + "" : 0 + "" });
			} else {
				db.delete(TABLE_MYPAYSSID, sql.toString(), new String[] {
						isspecian ? 1 + "" : 0 + "", ssid });
			}
		} catch (SQLException e) {
		}
	}

	/**
	 * Maps each SSID of the requested kind for this user to its pricing from SSChargeInfo. The
	 * inner join leaves out any id that has no SSChargeInfo row for the same user. SQL errors are
	 * printed, and whatever was collected is returned, possibly an empty map.
	 */
	public HashMap<String, PayStoryDTO> getPayStoryOrSpecialMap(String userId,
			boolean isSpecail) {
		HashMap<String, PayStoryDTO> paystoryIds = new HashMap<String, PayStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select ").append("CostGold")
					.append(",")
					.append("FreeSeconds")
					.append(",")
					.append("FreeStoryCount")
					.append(",")
					.append("a.").append(MyPaySSIDDBColumns.SSID);

			sql.append(" FROM " + TABLE_MYPAYSSID).append(" a inner join ")
					.append("SSChargeInfo")
					.append(" b" + " on a."+MyPaySSIDDBColumns.SSID + " =b.").append("SSID")
					.append(" and ").append(" a."+MyPaySSIDDBColumns.USER_ID + " =b.").append("userID");
			// both joined tables have SSID and userID, so they are qualified with the alias
			sql.append(" where ").append("a." + MyPaySSIDDBColumns.USER_ID + "=? and ") 
					.append(MyPaySSIDDBColumns.ISSPECIAL + "=? ");
			cursor = db.rawQuery(
					sql.toString(),
					new String[] { userId, isSpecail ? 1 + "" : 0 + "" });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PayStoryDTO dto = analysisPayStoryCursor(cursor);
					// If the join yields several rows for one SSID, the first row read is kept.
					if (dto != null && !paystoryIds.containsKey(dto.getId())) {
						paystoryIds.put(dto.getId(), dto);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return paystoryIds;
	}

	/**
	 * Turns one joined row into a PayStoryDTO. The price text is CostGold divided by 1000 as a
	 * double, so 1500 gives "1.5" and 2000 gives "2.0".
	 */
	private PayStoryDTO analysisPayStoryCursor(Cursor cursor) {

		PayStoryDTO dto = new PayStoryDTO();
		int costgold = cursor
				.getInt(cursor
						.getColumnIndex("CostGold"));
		dto.setCostGold(costgold);
		dto.setCostRMBStr(costgold / 1000d + "");
		dto.setFreeSeconds(cursor.getInt(cursor
				.getColumnIndex("FreeSeconds")));
		dto.setFreeStoryCount(cursor.getInt(cursor
				.getColumnIndex("FreeStoryCount")));
		dto.setId(cursor.getString(cursor
				.getColumnIndex("SSID")));

		return dto;
	}

	/**
	 * Column names of MyPaySSID. USER_ID and SSID have the same spelling as the SSChargeInfo
	 * columns they are joined on.
	 */
	public final class MyPaySSIDDBColumns {
		public static final String USER_ID = "userID";
		public static final String SSID = "SSID";
		public static final String ISSPECIAL = "IsSpecial";
	}
}
