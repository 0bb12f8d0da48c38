/*
 * Keeps, per user, a saved password and an open flag for each encrypted category in a table with
 * no key. Rows are written from an EncryptedCategoryDTO's key, value and isOpen. Reads return the
 * user's rows as a map, look up one category's password, or check whether the category is still
 * closed (flag 0). openEncryptedCategory sets the flag to 1 for one user's category, while
 * initEncryptedCategoryStatus resets every row to 0, so after a reset each category counts as
 * closed until it is opened again. tableUpdate creates the table for databases older than version
 * 21.
 */
package com.jh.mvp.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jh.mvp.category.entity.EncryptedCategoryDTO;
import com.jh.mvp.common.db.BBSDatabase;

import java.util.HashMap;
import java.util.List;

/**
 * 加密栏目管理类
 * 
 */
public class EncryptedCategoryDBService {

	private SQLiteDatabase db;

	public static final class EncryptedCategoryColumns {
		public static final String USERID = "userId";
		// 加密栏目id
		public static final String CATEGORY_ID = "categoryId";
		// 密码
		public static final String CATEGORY_VALUE = "categoryPwd";
		// 是否挂载
		public static final String ENCRYPTEDOPEN = "encryptedOpen";
	}

	/**
	 * The writable database is opened once here and reused for every call on this instance.
	 */
	public EncryptedCategoryDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * 保存加密栏目列表
	 * 
	 * @param categoryDTO
	 * @param useId
	 * @return
	 */
	public boolean insertEncryptedCategory(EncryptedCategoryDTO categoryDTO, String useId) {

		ContentValues values = new ContentValues();
		values.put(EncryptedCategoryColumns.CATEGORY_ID, categoryDTO.getKey());
		values.put(EncryptedCategoryColumns.CATEGORY_VALUE, categoryDTO.getValue());
		// isOpen is stored as given; checkEncryptedStatus counts only 0 as closed, so any other
		// value reads as open.
		values.put(EncryptedCategoryColumns.ENCRYPTEDOPEN, categoryDTO.getIsOpen());
		values.put(EncryptedCategoryColumns.USERID, useId);

		// No column is a key or unique, so CONFLICT_REPLACE never applies and saving a category
		// again adds a row; getCategoryPassword then returns whichever matching row the cursor
		// yields last.
		return db.insertWithOnConflict(TABLE_ENCRYTEDCATEGORY, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/**
	 * Per-item results are ignored; true is returned even for an empty list or failed inserts.
	 */
	public boolean insertEncryptedCategorys(List<EncryptedCategoryDTO> categorys, String useId) {

		for (EncryptedCategoryDTO category : categorys) {
			insertEncryptedCategory(category, useId);
		}

		return true;
	}

	/**
	 * Removes every user's rows, not just one user's.
	 */
	public void deleteEncryptedCategorys() {
		db.delete(TABLE_ENCRYTEDCATEGORY, null, null);
	}

	/**
	 * Matches on category id only, so the category is dropped for all users.
	 */
	public void deleteEncryptedCategory(String encrypedId) {
		String typeSelString = EncryptedCategoryColumns.CATEGORY_ID.concat(" = ? ");
		db.delete(TABLE_ENCRYTEDCATEGORY, typeSelString, new String[] { encrypedId });
	}

	/**
	 * Only the rows stored for useId are returned. When several rows share a categoryId, the last
	 * one read wins.
	 */
	public HashMap<String, EncryptedCategoryDTO> getEncryptedCategorys(String useId) {

		HashMap<String, EncryptedCategoryDTO> categoryDTOs = new HashMap<String, EncryptedCategoryDTO>();
		Cursor cursor = null;
		String[] typeColum = new String[] { EncryptedCategoryColumns.CATEGORY_ID, EncryptedCategoryColumns.CATEGORY_VALUE, EncryptedCategoryColumns.ENCRYPTEDOPEN };
		try {
			cursor = db.query(TABLE_ENCRYTEDCATEGORY, typeColum, EncryptedCategoryColumns.USERID+"=?", new String[] { useId }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					if (cursor != null) {
						EncryptedCategoryDTO dto = new EncryptedCategoryDTO();
						dto.setKey(cursor.getString(cursor.getColumnIndex(EncryptedCategoryColumns.CATEGORY_ID)));
						dto.setValue(cursor.getString(cursor.getColumnIndex(EncryptedCategoryColumns.CATEGORY_VALUE)));
						dto.setIsOpen(cursor.getInt(cursor.getColumnIndex(EncryptedCategoryColumns.ENCRYPTEDOPEN)));
						categoryDTOs.put(dto.getKey(), dto);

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
	
	/**
	 * Returns "" when no row matches. With several matching rows, the last row's password is
	 * returned. Only the user's rows for categoryId are read.
	 */
	public String getCategoryPassword(String userId, String categoryId) {
	    
	    String[] typeColum = new String[] { EncryptedCategoryColumns.CATEGORY_VALUE};
        Cursor cursor = null;
        String pasw = "";
        try {
            cursor = db.query(TABLE_ENCRYTEDCATEGORY, typeColum, EncryptedCategoryColumns.CATEGORY_ID+"=? AND "+EncryptedCategoryColumns.USERID+"=?", new String[] { categoryId, userId }, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    pasw = cursor.getString(cursor.getColumnIndex(EncryptedCategoryColumns.CATEGORY_VALUE));

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pasw;
	}

	/**
	 * True when any of the user's rows for the category has encryptedOpen 0. It is false when no row exists or
	 * all matching rows are 1.
	 */
	public boolean checkEncryptedStatus(String userId, String categoryId) {
	    String[] typeColum = new String[] { EncryptedCategoryColumns.ENCRYPTEDOPEN};
	    Cursor cursor = null;
	    boolean ret = false;
        try {
            // categoryId is bound first and userId second, matching the placeholder order, which
            // is the reverse of the method's parameter order.
            cursor = db.query(TABLE_ENCRYTEDCATEGORY, typeColum, EncryptedCategoryColumns.CATEGORY_ID+"=? AND "+EncryptedCategoryColumns.USERID+"=?", new String[] { categoryId, userId }, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int encyOpen = cursor.getInt(cursor.getColumnIndex(EncryptedCategoryColumns.ENCRYPTEDOPEN));
                    if(encyOpen == 0){
                        ret = true;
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
        
        return ret;
	}
	
	/**
	 * Marks this user's rows with this categoryId as open (1). A SQLException is swallowed, leaving the
	 * status unchanged.
	 */
	public void openEncryptedCategory(String userId, String categoryId) {
	    ContentValues values = new ContentValues();
	    values.put(EncryptedCategoryColumns.ENCRYPTEDOPEN, 1);
	    try{
	    	// The changed-row count from update is dropped, so opening a category with no saved
	    	// row changes nothing and reports nothing.
	    	db.update(TABLE_ENCRYTEDCATEGORY, values, EncryptedCategoryColumns.CATEGORY_ID+"=? AND "+EncryptedCategoryColumns.USERID+"=?", new String[]{categoryId, userId});
	    }catch(SQLException e){
	    	
	    }
	}
	
	/**
	 * Sets encryptedOpen to 0 on every row of every user, so checkEncryptedStatus reports each
	 * stored category as closed until openEncryptedCategory runs for it; a SQLException is
	 * swallowed.
	 */
	public void initEncryptedCategoryStatus(){
		ContentValues values = new ContentValues();
	    values.put(EncryptedCategoryColumns.ENCRYPTEDOPEN, 0);
	    try{
	    	db.update(TABLE_ENCRYTEDCATEGORY, values, null, null);
	    }catch(SQLException e){
	    	
	    }
	}
	
	public final static String TABLE_ENCRYTEDCATEGORY = "encryptedCategory";

	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_ENCRYTEDCATEGORY).append("(")
		.append(EncryptedCategoryColumns.CATEGORY_ID).append(" TEXT,")
		.append(EncryptedCategoryColumns.ENCRYPTEDOPEN).append(" INTEGER,")
		.append(EncryptedCategoryColumns.USERID).append(" TEXT,")
				.append(EncryptedCategoryColumns.CATEGORY_VALUE).append(" TEXT").append(")");

		db.execSQL(sbSql.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENCRYTEDCATEGORY);
	}

	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {

		// IF NOT EXISTS in tableCreate means this does nothing when the table is already there.
		if (oldVersion < 21) {
			tableCreate(db);

		}
	}
}
