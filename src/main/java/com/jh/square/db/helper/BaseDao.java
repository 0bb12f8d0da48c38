/*
 * Wraps the shared DBHelper database for raw queries, inserts, updates and deletes, catching
 * exceptions so callers get a sentinel value instead of a throw. Each failure goes to
 * SquareCrashHandler with the Context given at construction, and the operation name is used as the
 * log tag.
 */
package com.jh.square.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class BaseDao{
	private DBHelper mHelper;
	private Context mContext;
	
	public BaseDao(Context context){
		// Uses the process-wide DBHelper singleton, so every BaseDao works on the same open
		// database.
		mHelper = DBHelper.getInstance(context);
		mContext = context;
	}
	
	/**
	 * 查询
	 */
	public Cursor rawQuery(final String sql,final String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = mHelper.mDB.rawQuery(sql, selectionArgs);
		}catch (Exception e){
			SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e, "rawQuery");
		}
	    // Null when the query threw, so callers must check before reading the cursor.
	    return cursor;
	}
	  
	/**
	 * 插入
	 */		
	public long insert(final String table,
			final String nullColumnHack, final ContentValues values) {
		// -1 marks a failed insert, the same value SQLiteDatabase.insert itself returns on error.
		long insertId = -1;
		try {
			insertId = mHelper.mDB.insert(table, null, values);
		}catch (Exception e){
			SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e, "insert");
		}
		return insertId;
	}

	/**
	 * 更新
	 */	
    public int update(String table, ContentValues values,
                             String whereClause, String[] whereArgs) {
    	// -1 comes back only when update throws; zero means no row matched.
    	int effectCount = -1;
    	try {
    		effectCount = mHelper.mDB.update(table, values, whereClause, whereArgs);
    	}catch (Exception e){
    		SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e, "update");
    	}
        return effectCount;
    }

    /**
     * 删除
     */
    public int delete(String table, String whereClause,
                             String[] whereArgs) {
    	// As with update, -1 means the call threw and zero means nothing matched.
    	int effectCount = -1;
    	try {
    		effectCount =  mHelper.mDB.delete(table, whereClause, whereArgs);
    	}catch (Exception e){
    		SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e, "delete");
    	}
    	return effectCount;
    }
    

	
}
