/*
 * Caches story cover images as raw bytes in the imageCache table, keyed by story id stored as
 * text. insertImageCache replaces any earlier row for an id. The two getImageCache overloads read
 * either one image or, in a single query, a map for a whole list of stories. Instances share
 * BBSDatabase's writable connection, and its helper calls the static schema methods.
 */
package com.jh.mvp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.mvp.common.db.BBSDatabase.BBSBaseColumns;
import com.jh.mvp.common.entity.StoryExpandDTO;

import java.util.HashMap;
import java.util.List;

/**
 * 故事封面图片
 */
public class ImageDBService {

    public final static String TABLE_Image = "imageCache";

    private SQLiteDatabase db;

    /**
     * Borrows the shared connection from BBSDatabase, building the helper on first use.
     */
    public ImageDBService(Context context) {
        BBSDatabase.DatabaseHelper dbHelper = BBSDatabase.getDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }


    /**
     * Builds one IN clause from the list's ids, turned into strings so they match the TEXT column;
     * for example, ids 5 and 7 give StoryId in('5','7'). Stories without a cached image are
     * missing from the map. A null or empty list, or a SQLException, gives an empty map.
     */
    public <T extends StoryExpandDTO> HashMap<String, byte[]> getImageCache(List<T> storydtos) {
        HashMap<String, byte[]> hashMap = new HashMap<>();
        if (storydtos != null && storydtos.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(BBSBaseColumns.STORY_ID);
            sb.append(" in(");
            for (int i = 0; i < storydtos.size(); i++) {
                sb.append("'");
                // escape quotes so an id cannot break out of the literal
                sb.append(String.valueOf(storydtos.get(i).getId()).replace("'", "''"));
                sb.append("'");
                if (i != storydtos.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_Image, null, sb.toString(), null, null, null, null);
                // If two rows share an id, the row read later overwrites the earlier one in the
                // map.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        byte[] image = cursor.getBlob(cursor.getColumnIndex(ImageColumns.IMAGEBYTES));
                        hashMap.put(cursor.getString(cursor.getColumnIndex(BBSBaseColumns.STORY_ID)), image);
                    } while (cursor.moveToNext());
                }
            } catch (SQLException se) {
                return hashMap;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hashMap;
    }

    /**
     * An empty id, no matching row or a query error all return null. If there are several rows,
     * the first one's bytes are returned.
     */
    public byte[] getImageCache(String id) {
        if (TextUtils.isEmpty(id))
            return null;
        byte[] bytes = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_Image, null,
                    BBSBaseColumns.STORY_ID + "=?", new String[]{id},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                bytes = cursor.getBlob(cursor.getColumnIndex(ImageColumns.IMAGEBYTES));
            }
        } catch (SQLException se) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytes;
    }

    public void deleteImageCache(String id) {
        try {
            String[] args = {id};
            db.delete(TABLE_Image, BBSBaseColumns.STORY_ID + "= ?", args);
        } catch (SQLException se) {
        }
    }

    /**
     * Changes only an existing row, so nothing is stored when the id has no row yet. Unlike the
     * other methods here, it does not catch SQLException.
     */
    public void updateImageCache(String id, byte[] blob) {
        ContentValues cv = new ContentValues();
        cv.put(ImageColumns.IMAGEBYTES, blob);
        db.update(TABLE_Image, cv, BBSBaseColumns.STORY_ID + "= ?", new String[]{id});
    }

    public void insertImageCache(String id, byte[] blob) {
        try {
            // Deleting before inserting keeps at most one row per story id.
            deleteImageCache(id);
            ContentValues cv = new ContentValues();
            cv.put(ImageColumns.IMAGEBYTES, blob);
            cv.put(BBSBaseColumns.STORY_ID, id);
            db.insert(TABLE_Image, null, cv);
        } catch (SQLException e) {
        }
    }

    /**
     * STORYID names the column when the table is created, while queries use
     * BBSBaseColumns.STORY_ID. Both hold StoryId and must stay equal.
     */
    public final class ImageColumns {
        public static final String IMAGEBYTES = "ImageBytes";
        public static final String STORYID = "StoryId";
    }

    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        // IF NOT EXISTS makes a repeat call during a rebuild or first open harmless.
        sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_Image).append("(")
                .append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(ImageColumns.IMAGEBYTES).append(" BLOB,")
                .append(ImageColumns.STORYID).append(" TEXT")
                .append(");");

        db.execSQL(sql.toString());
    }

    public static void tableDelete(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_Image);
        db.execSQL(sql.toString());
    }

    /**
     * This method is empty, so upgrades from version 14 onward leave this table and its images
     * untouched.
     */
    public static void tableUpdate(SQLiteDatabase db, int oldDbVersion) {

    }
}
