/*
 * Stores the price rows of charged stories and specials in SSChargeInfo and reads them back joined
 * with the user's purchases. insertStoryChargeInfo and insertSpecialChargeInfo fill the same
 * columns and differ in the IsSpecial flag and in which of FreeSeconds or FreeStoryCount they set,
 * the other being 0. Both go through insert, which only appends. delete removes rows by IsSpecial
 * and SSID, and getAllChargeInfos left-joins MyPaySSID to build a map of PayStoryDTO keyed by SSID
 * with a bought flag.
 */
package com.jh.mvp.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.pay.entity.PayStoryDTO;

import java.util.HashMap;

/**
 * SSChargeInfo: the price of each charged story (IsSpecial 0) or special, i.e. paid category
 * (IsSpecial 1), keyed by SSID, the same for every user (userID is the one whose list wrote it).
 * Free items have no row. Whether a user bought an item is kept apart, per user, in MyPaySSID.
 */
public class SSChargeInfoDBService {
	public static final String TABLE_SSCHARGEINFO = "SSChargeInfo";

	private SQLiteDatabase db;

	public final class SSChargeInfoColumns {
		public static final String USER_ID = "userID";
		public static final String SSID = "SSID";
		public static final String ISSPECIAL = "IsSpecial";
		public static final String COSTGOLD = "CostGold";
		public static final String COSTTYPE = "CostType";
		public static final String FREESECONDS = "FreeSeconds";
		public static final String FREESTORYCOUNT = "FreeStoryCount";
	}

	public SSChargeInfoDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * IsSpecial is kept as INTEGER 0 or 1 so that delete and the join can match it against the
	 * text "0" or "1".
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_SSCHARGEINFO).append("(")
				.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(SSChargeInfoColumns.USER_ID).append(" TEXT,")
				.append(SSChargeInfoColumns.SSID).append(" TEXT,")
				.append(SSChargeInfoColumns.ISSPECIAL).append(" INTEGER,")
				.append(SSChargeInfoColumns.COSTGOLD).append(" INTEGER,")
				.append(SSChargeInfoColumns.COSTTYPE).append(" INTEGER,")
				.append(SSChargeInfoColumns.FREESECONDS).append(" INTEGER,")
				.append(SSChargeInfoColumns.FREESTORYCOUNT).append(" INTEGER")
				.append(");");
		db.execSQL(sql.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SSCHARGEINFO);
	}

	/**
	 * Empty: no older version leads to a change of this table.
	 */
	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
	}

	public void insertStoryChargeInfo(String storyId, String userId, long costGold, long freeSeconds, int costType) {
		ContentValues values = new ContentValues();
		values.put(SSChargeInfoColumns.USER_ID, userId);
		values.put(SSChargeInfoColumns.SSID, storyId);
		// 0 marks a story; FreeStoryCount is fixed at 0, since only specials use it.
		values.put(SSChargeInfoColumns.ISSPECIAL, 0);
		values.put(SSChargeInfoColumns.COSTGOLD, costGold);
		values.put(SSChargeInfoColumns.COSTTYPE, costType);
		values.put(SSChargeInfoColumns.FREESECONDS, freeSeconds);
		values.put(SSChargeInfoColumns.FREESTORYCOUNT, 0);
		insert(values);
	}

	public void insertSpecialChargeInfo(String categoryId, String userId, long costGold, int freeStoryCount, int costType) {
		ContentValues values = new ContentValues();
		values.put(SSChargeInfoColumns.USER_ID, userId);
		values.put(SSChargeInfoColumns.SSID, categoryId);
		// 1 marks a special; FreeSeconds is fixed at 0, since only stories use it.
		values.put(SSChargeInfoColumns.ISSPECIAL, 1);
		values.put(SSChargeInfoColumns.COSTGOLD, costGold);
		values.put(SSChargeInfoColumns.COSTTYPE, costType);
		values.put(SSChargeInfoColumns.FREESECONDS, 0);
		values.put(SSChargeInfoColumns.FREESTORYCOUNT, freeStoryCount);
		insert(values);
	}

	/**
	 * Plain insert with no prior delete, so calling it twice for one SSID leaves two rows.
	 */
	private void insert(ContentValues values) {
		try {
			db.insert(TABLE_SSCHARGEINFO, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(String userId, boolean isSpecial, String ssid) {
		try {
			// The flag becomes "1" or "0" to compare with the stored integer; every row with that
			// kind and SSID is removed.
			db.delete(TABLE_SSCHARGEINFO, SSChargeInfoColumns.ISSPECIAL + "=? and " + SSChargeInfoColumns.SSID + "=?",
					new String[] { isSpecial ? "1" : "0", ssid });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The charged stories (or specials) by id, each marked bought when MyPaySSID holds it for the
	 * user. The price text is the gold divided by 1000, e.g. 2500 gives "2.5".
	 */
	public HashMap<String, PayStoryDTO> getAllChargeInfos(String userId, boolean isSpecial) {
		HashMap<String, PayStoryDTO> infos = new HashMap<String, PayStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			// The user check sits in the ON clause, not in WHERE, so every price row of the asked
			// kind is kept and only the match with MyPaySSID depends on the user; an item without
			// a purchase gets a null BoughtId.
			sql.append("select a.").append(SSChargeInfoColumns.SSID)
					.append(",a.").append(SSChargeInfoColumns.COSTGOLD)
					.append(",a.").append(SSChargeInfoColumns.FREESECONDS)
					.append(",a.").append(SSChargeInfoColumns.FREESTORYCOUNT)
					.append(",b.").append(MyPaySSIDBServices.MyPaySSIDDBColumns.SSID).append(" as BoughtId")
					.append(" from ").append(TABLE_SSCHARGEINFO).append(" a left join ")
					.append(MyPaySSIDBServices.TABLE_MYPAYSSID).append(" b on a.").append(SSChargeInfoColumns.SSID)
					.append("=b.").append(MyPaySSIDBServices.MyPaySSIDDBColumns.SSID)
					.append(" and b.").append(MyPaySSIDBServices.MyPaySSIDDBColumns.USER_ID).append("=?")
					.append(" and a.").append(SSChargeInfoColumns.ISSPECIAL)
					.append("=b.").append(MyPaySSIDBServices.MyPaySSIDDBColumns.ISSPECIAL)
					.append(" where a.").append(SSChargeInfoColumns.ISSPECIAL).append("=?");
			// Arguments bind in order of appearance: the first ? is the user in the join, the
			// second is the IsSpecial flag in WHERE.
			cursor = db.rawQuery(sql.toString(), new String[] { userId, isSpecial ? "1" : "0" });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PayStoryDTO dto = new PayStoryDTO();
					// Columns are read by position in the select order: 0 SSID, 1 CostGold, 2
					// FreeSeconds, 3 FreeStoryCount, 4 BoughtId.
					dto.setId(cursor.getString(0));
					long costGold = cursor.getLong(1);
					dto.setCostGold(costGold);
					dto.setCostRMBStr(costGold / 1000d + "");
					dto.setFreeSeconds(cursor.getLong(2));
					dto.setFreeStoryCount(cursor.getInt(3));
					// Marked bought just when the left join found a MyPaySSID row, that is when
					// BoughtId is not null.
					dto.setBuy(!cursor.isNull(4));
					// Keyed by SSID; if the join gives more than one row for an SSID, the later
					// row replaces the earlier one in the map.
					infos.put(dto.getId(), dto);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Empty map when no rows match or the query failed.
		return infos;
	}
}
