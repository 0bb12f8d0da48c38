package com.jh.mvp.mystory.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jh.mvp.common.db.BBSDatabase;

/**
 * MyPraised: the stories that the user praised (UserID, StoryId). The other story services keep
 * a Story row while this table still names it.
 */
public class MyPraisedDBService {
	public static final String TABLE_MYPRAISED = "MyPraised";

	private SQLiteDatabase db;

	public final class MyPraisedColumns {
		public static final String USER_ID = "UserID";
		public static final String STORYID = "StoryId";
	}

	public MyPraisedDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYPRAISED).append("(")
				.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(MyPraisedColumns.USER_ID).append(" TEXT,")
				.append(MyPraisedColumns.STORYID).append(" TEXT")
				.append(");");
		db.execSQL(buffer.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPRAISED);
	}

	/**
	 * No migration step; an upgrade leaves this table as it is, and tableCreate uses IF NOT
	 * EXISTS.
	 */
	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
	}

	/**
	 * Removes the user's praise rows only; Story rows are left.
	 */
	public void clearMyPraisedStorysRelation(String userId) {
		// Only SQLException is caught and printed; any other exception reaches the caller. An
		// unknown userId deletes nothing.
		try {
			db.delete(TABLE_MYPRAISED, MyPraisedColumns.USER_ID + " =? ", new String[] { userId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
