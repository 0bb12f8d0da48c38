/*
 * Keeps a cache of account months and their trades in two SQLite tables, linked by month_id.
 * insert writes each month row, then its trades tagged with that month's new row id, all in one
 * transaction. getlist reads the months back in _id order, each with its trades. delete empties
 * both tables. There is one instance, built from the application context, and its public methods
 * are synchronized on it, so a read never runs during a clear or an insert.
 */
package com.pelmedor.gold.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmedor.gold.dto.GoldAcountChildDto;
import com.pelmedor.gold.dto.GoldAcountDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The local copy of the first page of the gold account's months and their trades, shown by
 * GoldAcountView when there is no network.
 */
public class GoldAcountDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "gold_acount.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_MONTH = "gold_acount_month";
	private static final String TABLE_RECORD = "gold_acount_record";
	/**
	 * The single instance, created on the first call to getdbHelper and then shared by every
	 * caller.
	 */
	private static GoldAcountDBHelper dbHelper;

	private GoldAcountDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized GoldAcountDBHelper getdbHelper(Context context) {
		if (dbHelper == null) {
			// The application context is used so that the long-lived instance holds no activity.
			dbHelper = new GoldAcountDBHelper(context.getApplicationContext());
		}
		return dbHelper;
	}

	/**
	 * This runs only when the file does not exist yet. Dates are stored as epoch milliseconds in
	 * an INTEGER column.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_MONTH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " timespan TEXT, income INTEGER, outgo INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_RECORD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " month_id INTEGER, date INTEGER, gold INTEGER, other_side TEXT,"
				+ " description TEXT)");
	}

	/**
	 * With DB_VERSION 1 there is nothing to migrate. A schema change to onCreate reaches existing
	 * installs only if the version is raised and the change is handled here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Trades go before months. AUTOINCREMENT ids are not reused after this, so later rows still
	 * sort after earlier ones by _id.
	 */
	public synchronized void delete() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_RECORD, null, null);
		db.delete(TABLE_MONTH, null, null);
	}

	/**
	 * Adds the months after the ones stored, in their order.
	 */
	public synchronized void insert(List<GoldAcountDto> months) {
		SQLiteDatabase db = getWritableDatabase();
		// If one insert throws, the transaction ends without success and every row of this call is
		// rolled back.
		db.beginTransaction();
		try {
			for (GoldAcountDto month : months) {
				ContentValues values = new ContentValues();
				values.put("timespan", month.getTimespan());
				values.put("income", month.getIncome());
				values.put("outgo", month.getOutgo());
				// The returned row id is what ties each trade below to this month.
				long monthId = db.insert(TABLE_MONTH, null, values);
				// A month with null records is stored with no trades, and getlist gives it back an
				// empty list, not null.
				if (month.getRecords() == null) {
					continue;
				}
				for (GoldAcountChildDto record : month.getRecords()) {
					ContentValues r = new ContentValues();
					r.put("month_id", monthId);
					// A null date leaves the column NULL, and getRecords maps that back to a null
					// date.
					if (record.getDate() != null) {
						r.put("date", record.getDate().getTime());
					}
					r.put("gold", record.getGold());
					r.put("other_side", record.getOtherSide());
					r.put("description", record.getDescription());
					db.insert(TABLE_RECORD, null, r);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized List<GoldAcountDto> getlist() {
		List<GoldAcountDto> months = new ArrayList<GoldAcountDto>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_MONTH, new String[] { "_id", "timespan", "income", "outgo" },
				null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				GoldAcountDto month = new GoldAcountDto();
				month.setTimespan(c.getString(1));
				month.setIncome(c.getLong(2));
				month.setOutgo(c.getLong(3));
				// Each month runs its own trades query on the same open database.
				month.setRecords(getRecords(db, c.getLong(0)));
				months.add(month);
			}
		} finally {
			c.close();
		}
		return months;
	}

	private List<GoldAcountChildDto> getRecords(SQLiteDatabase db, long monthId) {
		List<GoldAcountChildDto> records = new ArrayList<GoldAcountChildDto>();
		Cursor c = db.query(TABLE_RECORD, new String[] { "date", "gold", "other_side",
				"description" }, "month_id = ?", new String[] { String.valueOf(monthId) }, null,
				null, "_id");
		try {
			while (c.moveToNext()) {
				GoldAcountChildDto record = new GoldAcountChildDto();
				// Without this check a NULL would read as 0 and become a date at the start of the
				// epoch.
				if (!c.isNull(0)) {
					record.setDate(new Date(c.getLong(0)));
				}
				record.setGold(c.getLong(1));
				record.setOtherSide(c.getString(2));
				record.setDescription(c.getString(3));
				records.add(record);
			}
		} finally {
			c.close();
		}
		return records;
	}
}
