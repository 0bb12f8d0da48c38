/*
 * Keeps a per-user cache in the fileCache table that maps a file's server download address to the
 * local path where it was saved. insertFileCache deletes any row for the same user and address
 * before inserting, and synAccountStorys copies one user's rows to another id. The static schema
 * methods are driven by BBSDatabase's helper, and each instance borrows the shared writable
 * connection from it. Every instance method catches SQLException and prints or drops it, so
 * callers see null, an empty list or a silent no-op.
 */
package com.jh.mvp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.mvp.common.entity.FileDTO;
import com.jh.mvp.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件缓存，可能出现多个用户时使用
 */
public class FileDBService {

    public static final String TABLE_File = "fileCache";

    private SQLiteDatabase db;

    /**
     * Gets the shared helper from BBSDatabase, building it on first use, and holds that connection
     * for the life of this object.
     */
    public FileDBService(Context context) {
        BBSDatabase.DatabaseHelper dbHelper = BBSDatabase.getDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * 获取缓存中的本地地址
     *
     * @param userID     用户ID
     * @param serviceUrl 文件在服务上的下载地址
     * @return 下载后的本地地址
     */
    public String getLocalUrl(String userID, String serviceUrl) {
        String localUrl = null;
        // If either id is null or empty, the method returns null without touching the database.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(serviceUrl)) {
            return localUrl;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_File,
                    null,
                    FileColumns.USER_ID + " =? " + "and " + FileColumns.SERVICEURL + " =? ",
                    new String[]{userID, serviceUrl},
                    null, null, null);
            // Only the first matching row is read. A miss and a printed SQLException both return
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                localUrl = cursor.getString(cursor.getColumnIndex(FileColumns.LOCALURL));
            }
        } catch (SQLException se) {
            se.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localUrl;
    }

    /**
     * Returns an empty list, never null, when the user has no rows or the query fails. Each
     * FileDTO carries only the two URLs.
     */
    public List<FileDTO> getLocalUrls(String userID) {
        List<FileDTO> fileCaches = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_File,
                    null,
                    FileColumns.USER_ID + " =? ",
                    new String[]{userID},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileDTO fileCache = new FileDTO();
                    fileCache.setLocalUrl(cursor.getString(cursor.getColumnIndex(FileColumns.LOCALURL)));
                    fileCache.setServiceUrl(cursor.getString(cursor.getColumnIndex(FileColumns.SERVICEURL)));
                    fileCaches.add(fileCache);
                } while (cursor.moveToNext());
            }
        } catch (SQLException se) {
            se.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileCaches;
    }

    /**
     * Copies each of seniorUserID's rows to juniorUserID with the same URLs, and the senior rows
     * stay. Rows the junior id already holds are not deleted first, so a pair cached for both ends
     * up twice for the junior id, and getLocalUrl then reads only the first.
     */
    public void synAccountStorys(String seniorUserID, String juniorUserID) {
        LogUtils.getInst().logI("AccountAnony", "同步MyCustom");
        List<FileDTO> localUrls = getLocalUrls(seniorUserID);
        if (null != localUrls && localUrls.size() > 0) {
            try {
                for (FileDTO file : localUrls) {
                    // The per-row catch lets the remaining rows be copied when one insert fails.
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put(FileColumns.SERVICEURL, file.getServiceUrl());
                        cv.put(FileColumns.LOCALURL, file.getLocalUrl());
                        cv.put(FileColumns.USER_ID, juniorUserID);
                        db.insert(TABLE_File, null, cv);
                    } catch (SQLException e) {
                    }
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * 清除缓存
     *
     * @param userID 用户ID
     */
    public void deleteFileCache(String userID) {
        // Removes every cached file row for the user; errors are ignored.
        try {
            String[] args = {userID};
            db.delete(TABLE_File, FileColumns.USER_ID + "= ?", args);
        } catch (SQLException e) {
        }
    }

    /**
     * 清除缓存
     *
     * @param userID     用户ID
     * @param serviceUrl 服务器地址
     */
    public void deleteFileCache(String userID, String serviceUrl) {
        try {
            String[] args = {userID, serviceUrl};
            db.delete(TABLE_File, FileColumns.USER_ID + "= ?" + " and " + FileColumns.SERVICEURL + "=?", args);
        } catch (SQLException e) {
        }
    }

    /**
     * 写入缓存
     *
     * @param userID     用户ID
     * @param serviceUrl 服务器地址
     * @param localUrl   本地下载地址
     */
    public void insertFileCache(String userID, String serviceUrl, String localUrl) {
        // Deleting first keeps one row per user and address, so a re-download replaces the stored
        // path instead of adding a second row.
        deleteFileCache(userID, serviceUrl);
        try {
            ContentValues cv = new ContentValues();
            cv.put(FileColumns.SERVICEURL, serviceUrl);
            cv.put(FileColumns.LOCALURL, localUrl);
            cv.put(FileColumns.USER_ID, userID);
            db.insert(TABLE_File, null, cv);
        } catch (SQLException e) {
        }
    }

    public final class FileColumns {
        public static final String USER_ID = "userID";
        public static final String SERVICEURL = "serviceUrl";
        public static final String LOCALURL = "localUrl";
    }

    /**
     * IF NOT EXISTS makes a repeat call harmless. Because userID is NOT NULL, a row without a user
     * is rejected.
     */
    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_File).append("(")
                .append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(FileColumns.USER_ID).append(" TEXT NOT NULL,")
                .append(FileColumns.SERVICEURL).append(" TEXT,")
                .append(FileColumns.LOCALURL).append(" TEXT")
                .append(");");

        db.execSQL(sql.toString());
    }

    public static void tableDelete(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_File);
        db.execSQL(sql.toString());
    }

    /**
     * This method is empty, so upgrades from version 14 onward keep this table and its rows as
     * they are.
     */
    public static void tableUpdate(SQLiteDatabase db, int oldDbVersion) {

    }
}
