/*
 * Caches ranking rows in one SQLite table. Every RankDao shares one static helper, created by the
 * first constructor call. Each method locks on that helper, so reads and writes from different
 * instances never interleave. getListInfo returns rows in the order add4Batch stored them.
 */
package com.pelmedor.gold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmedor.gold.dto.UserIncomeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the first page of the income ranking, shown while the ranking loads.
 */
public class RankDao {
	private static final String DB_NAME = "gold_rank.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "income_rank";
	/**
	 * This is shared by all instances, and the context of the first one constructed is the one
	 * kept.
	 */
	private static RankOpenHelper helper;

	public RankDao(Context context) {
		// The lock is on the class because the helper may still be null here.
		synchronized (RankDao.class) {
			if (helper == null) {
				helper = new RankOpenHelper(context.getApplicationContext());
			}
		}
	}

	public void cleardb() {
		// The helper is set in the constructor, so it is non-null by the time any instance method
		// locks on it.
		synchronized (helper) {
			helper.getWritableDatabase().delete(TABLE, null, null);
		}
	}

	/**
	 * Adds the rows after the ones stored, in their order.
	 */
	public void add4Batch(List<UserIncomeDTO> incomes) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// A single transaction stores either all rows of the batch or none of them.
			db.beginTransaction();
			try {
				for (UserIncomeDTO income : incomes) {
					ContentValues values = new ContentValues();
					values.put("rank", income.getRank());
					values.put("user_name", income.getUserName());
					values.put("total_income", income.getTotalIncome());
					values.put("rank_trend", income.getRankTrend());
					db.insert(TABLE, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	public List<UserIncomeDTO> getListInfo() {
		List<UserIncomeDTO> incomes = new ArrayList<UserIncomeDTO>();
		synchronized (helper) {
			Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "rank",
					"user_name", "total_income", "rank_trend" }, null, null, null, null, "_id");
			try {
				while (c.moveToNext()) {
					UserIncomeDTO income = new UserIncomeDTO();
					income.setRank(c.getInt(0));
					income.setUserName(c.getString(1));
					income.setTotalIncome(c.getLong(2));
					income.setRankTrend(c.getInt(3));
					incomes.add(income);
				}
			} finally {
				c.close();
			}
		}
		return incomes;
	}

	/**
	 * It creates the table on first open, and with version 1 it has nothing to upgrade.
	 */
	private static class RankOpenHelper extends SQLiteOpenHelper {

		RankOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " rank INTEGER, user_name TEXT, total_income INTEGER, rank_trend INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
