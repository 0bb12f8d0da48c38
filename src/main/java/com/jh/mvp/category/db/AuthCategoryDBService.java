/*
 * Stores, per user, which category ids are authorized, in a two-column SQLite table with no key.
 * Rows are written one pair at a time and read back for one user as a map keyed by category id.
 * They are removed either all at once or by category id across all users. The static schema
 * methods take the database as a parameter and need no instance; tableUpdate creates the table for
 * databases older than version 22.
 */
package com.jh.mvp.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.mvp.common.db.BBSDatabase;

import java.util.HashMap;
import java.util.List;

/**
 * 授权栏目管理类
 * 
 */
public class AuthCategoryDBService {

	private SQLiteDatabase db;
	public static final class AuthCategoryColumns {
		public static final String CATEGORY_ID = "categoryId";
		public static final String USER_ID = "userId";

	}

	public AuthCategoryDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * 向保存授权栏目列表
	 * @param categoryId
	 * @param user
	 * @return
	 */
	public boolean insertAuthCategory(String categoryId, String user) {

		ContentValues values = new ContentValues();
		values.put(AuthCategoryColumns.CATEGORY_ID, categoryId);
		values.put(AuthCategoryColumns.USER_ID, user);

		// The table has no key or unique constraint, so CONFLICT_REPLACE never applies and saving
		// the same pair twice adds a second row; insertWithOnConflict reports failure as -1, which
		// becomes false.
		return db.insertWithOnConflict(TABLE_AUTHCATEGORY, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/**
	 * Per-row results are ignored: true is returned for an empty list and even when some inserts
	 * fail.
	 */
	public boolean insertAuthCategorys(List<String> categorys, String useId) {

		for (String category : categorys) {
			insertAuthCategory(category, useId);
		}

		return true;
	}

	public void deleteAuthCategorys() {
		db.delete(TABLE_AUTHCATEGORY, null, null);
	}

	/**
	 * Matches on category id alone, so the row is removed for every user.
	 */
	public void deleteCategory(String authCategoryId) {
		String typeSelString = AuthCategoryColumns.CATEGORY_ID.concat(" = ? ");
		db.delete(TABLE_AUTHCATEGORY, typeSelString, new String[] { authCategoryId });
	}

	public HashMap<String, String> getAuthCategorys(String useId) {

		HashMap<String, String> categoryDTOs = new HashMap<String, String>();
		Cursor cursor = null;
		String[] typeColum = new String[] { AuthCategoryColumns.CATEGORY_ID };
		try {
			cursor = db.query(TABLE_AUTHCATEGORY, typeColum, AuthCategoryColumns.USER_ID+"=?", new String[] { useId }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					if (cursor != null) {
						String categoryId = cursor.getString(cursor.getColumnIndex(AuthCategoryColumns.CATEGORY_ID));

						// Key and value are both the category id, so duplicate rows collapse into
						// one entry; a query error is printed and the map holds what was read so
						// far.
						categoryDTOs.put(categoryId, categoryId);

					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return categoryDTOs;
	}

	public final static String TABLE_AUTHCATEGORY = "authCategory";

	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_AUTHCATEGORY).append("(").append(AuthCategoryColumns.CATEGORY_ID).append(" TEXT,").append(AuthCategoryColumns.USER_ID)
				.append(" TEXT").append(")");

		db.execSQL(sbSql.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTHCATEGORY);
	}

	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {

		if (oldVersion < 22) {
			tableCreate(db);

		}
	}
}
