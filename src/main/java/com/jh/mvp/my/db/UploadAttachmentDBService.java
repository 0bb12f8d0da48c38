/*
 * Keeps per-user records of attachment pieces waiting to upload in one SQLite table, one row per
 * piece, holding its attachment id, story id, local path, network path, total size, start offset
 * and piece length. The constructor opens a writable database once, and every instance method runs
 * against that handle. An SQLException from any statement is caught and dropped, so a failure
 * looks like a no-op or an empty list. Reads build a WHERE clause from whichever filters are given
 * and turn rows back into AttachementInfo objects through getAttachementFromCursor, the inverse of
 * getContentValues. The static schema methods take the database as a parameter, so they can run
 * during creation or upgrade without an instance.
 */
package com.jh.mvp.my.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.my.entity.AttachementInfo;
import com.jh.mvp.record.activity.RecordBaseActivity.FilePieceType;

import java.util.ArrayList;
import java.util.List;

public class UploadAttachmentDBService {
    /**
     * Opened once in the constructor and shared by every instance method. It is never closed here.
     */
    private SQLiteDatabase db;
    public static final String TABLE_UPLOADATTACHMENT = "UploadAttachment";

    /**
     * Runs getWritableDatabase on the caller's thread, so construction may create or upgrade the
     * database file before returning.
     */
    public UploadAttachmentDBService(Context ctx) {
        BBSDatabase.DatabaseHelper dataBase = BBSDatabase.getDatabaseHelper(ctx);
        db = dataBase.getWritableDatabase();
    }

    /**
     * SQLiteDatabase.insert reports a failed insert, such as a null attachment, story or user id
     * hitting a NOT NULL column, by returning -1 rather than throwing. That result is ignored
     * here, so a rejected row disappears silently.
     */
    public void insertAttachementInfo(String userId, AttachementInfo attachementInfo) {
        try {
            db.insert(TABLE_UPLOADATTACHMENT, null, getContentValues(userId, attachementInfo));
        } catch (SQLException e) {

        }
    }

    /**
     * All inserts share one transaction: one commit for the batch instead of one per row. Because
     * insert returns -1 instead of throwing on a rejected row, that row is skipped and the others
     * still commit. A null list throws NullPointerException inside the transaction, and the
     * finally block still ends the transaction before the exception leaves the method.
     */
    public void insertAttachementInfos(String userId, List<AttachementInfo> infos) {
        try {
            db.beginTransaction();
            try {
                for (AttachementInfo attachementInfo : infos) {
                    db.insert(TABLE_UPLOADATTACHMENT, null, getContentValues(userId, attachementInfo));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * The user id comes from the parameter, not from the info object. This is what lets
     * synAccountStorys store the same pieces under another user. _ID is left out so SQLite assigns
     * it. Keep the column set in step with getAttachementFromCursor.
     */
    private ContentValues getContentValues(String userId, AttachementInfo attachementInfo) {
        ContentValues values = new ContentValues();
        values.put(UploadAttachmentColumns.ATTACHMENT_ID, attachementInfo.getAttachementId());
        values.put(UploadAttachmentColumns.STORY_ID, attachementInfo.getStoryId());
        values.put(UploadAttachmentColumns.USER_ID, userId);
        values.put(UploadAttachmentColumns.FILETYPE, attachementInfo.getFileType());
        values.put(UploadAttachmentColumns.LOCALURL, attachementInfo.getLocalUrl());
        values.put(UploadAttachmentColumns.NETURL, attachementInfo.getNetUrl());
        values.put(UploadAttachmentColumns.TOTALBYTES, attachementInfo.getTotalBytes());
        values.put(UploadAttachmentColumns.STARTPOSITION, attachementInfo.getStartPosition());
        values.put(UploadAttachmentColumns.FILEPIECELENGTH, attachementInfo.getFilePieceLenght());
        return values;
    }

    /**
     * Every user row of every story and type, ordered by start position.
     */
    public List<AttachementInfo> getAttachementInfos(String userId) {
        return getAttachementInfos(null, userId, FilePieceType.All, null);
    }

    public List<AttachementInfo> getAttachementInfos(String storyId, String userId) {
        return getAttachementInfos(storyId, userId, FilePieceType.All, null);
    }

    public List<AttachementInfo> getAttachementInfos(String storyId, String userId
            , FilePieceType filePieceType) {
        return getAttachementInfos(storyId, userId, filePieceType, null);
    }


    /**
     * Each filter that is present appends " =? and " followed by its column, which closes the
     * previous column with its placeholder. The final " =? " closes the last column. For example,
     * with storyId "s1", a non-All type and no localUrl, the clause becomes "UserId =?  and
     * StoryId =? and FileType =? ". Columns always appear in the order user, story, type, local
     * path, and an empty string counts as absent. A null filePieceType throws
     * NullPointerException.
     */
    public List<AttachementInfo> getAttachementInfos(String storyId, String userId,
                                                     FilePieceType filePieceType, String localUrl) {
        List<AttachementInfo> list = new ArrayList<AttachementInfo>();
        Cursor cursor = null;
        StringBuffer sf = new StringBuffer();
        sf.append(UploadAttachmentColumns.USER_ID);
        if (!TextUtils.isEmpty(storyId)) {
            sf.append(" =?  and ");
            sf.append(UploadAttachmentColumns.STORY_ID);
        }
        // The type is bound as text, such as "3". SQLite applies the INTEGER affinity of FileType
        // to that text before comparing, so it still matches the stored number.
        if (!filePieceType.equals(FilePieceType.All)) {
            sf.append(" =? and ");
            sf.append(UploadAttachmentColumns.FILETYPE);
        }
        if(!TextUtils.isEmpty(localUrl)){
            sf.append(" =? and ");
            sf.append(UploadAttachmentColumns.LOCALURL);
        }
        sf.append(" =? ");
        try {
            // The eight branches cover every combination of the three optional filters. Each
            // branch passes arguments in the same order the clause above added its columns. Every
            // branch orders by StartPosition ascending, so pieces come back in offset order. A
            // null userId reaches the argument binding, which throws IllegalArgumentException, and
            // the SQLException catch does not handle it.
            if (!filePieceType.equals(FilePieceType.All) && (!TextUtils.isEmpty(localUrl)) && (!TextUtils.isEmpty(storyId))) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, sf.toString(),
                        new String[]{userId, storyId, filePieceType.value() + "",
                                localUrl},
                        null, null, UploadAttachmentColumns.STARTPOSITION);
            } else if (!filePieceType.equals(FilePieceType.All) && (!TextUtils.isEmpty(localUrl))) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, sf.toString(),
                        new String[]{userId, filePieceType.value() + "",
                                localUrl},
                        null, null, UploadAttachmentColumns.STARTPOSITION);
            } else if (!filePieceType.equals(FilePieceType.All) && (!TextUtils.isEmpty(storyId))) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, sf.toString(),
                        new String[]{userId, storyId, filePieceType.value() + ""},
                        null, null, UploadAttachmentColumns.STARTPOSITION);
            } else if (!TextUtils.isEmpty(localUrl) && (!TextUtils.isEmpty(storyId))) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, sf.toString(),
                        new String[]{userId, storyId, localUrl},
                        null, null, UploadAttachmentColumns.STARTPOSITION);
            } else if (!TextUtils.isEmpty(localUrl)) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, sf.toString(),
                        new String[]{userId, localUrl},
                        null, null, UploadAttachmentColumns.STARTPOSITION);
            } else if (!TextUtils.isEmpty(storyId)) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, sf.toString(),
                        new String[]{userId, storyId},
                        null, null, UploadAttachmentColumns.STARTPOSITION);
            } else if (!filePieceType.equals(FilePieceType.All)) {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, sf.toString(),
                        new String[]{userId, filePieceType.value() + ""},
                        null, null, UploadAttachmentColumns.STARTPOSITION);
            } else {
                cursor = db.query(TABLE_UPLOADATTACHMENT, null, sf.toString(),
                        new String[]{userId},
                        null, null, UploadAttachmentColumns.STARTPOSITION);
            }

            // moveToFirst returns false on an empty result, so no rows leaves the list empty
            // rather than null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AttachementInfo dto = getAttachementFromCursor(cursor);
                    if (dto != null) {
                        list.add(dto);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {

        } finally {
            // The cursor is closed on success and on a caught failure alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;

    }


    /**
     * Returns each distinct local path stored for one story, user and type. Null or empty paths
     * are dropped. There is no ORDER BY, so the order of the list is whatever SQLite returns.
     */
    public List<String> getContentUrls(String storyId, String userId, FilePieceType filePieceType) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        StringBuffer sf = new StringBuffer();
        sf.append("select distinct ");
        sf.append(UploadAttachmentColumns.LOCALURL);
        sf.append(" from  ");
        sf.append(TABLE_UPLOADATTACHMENT);

        sf.append("  where ");
        sf.append(UploadAttachmentColumns.STORY_ID);
        sf.append(" =?  and ");
        sf.append(UploadAttachmentColumns.USER_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.FILETYPE);
        sf.append(" =? ");

        try {
            cursor = db.rawQuery(sf.toString(),
                    new String[]{storyId, userId, "" + filePieceType.value()});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String dto = cursor.getString(cursor.getColumnIndex(UploadAttachmentColumns.LOCALURL));
                    if (!TextUtils.isEmpty(dto)) {
                        list.add(dto);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;

    }

    /**
     * Reads the columns by name, so it depends on the query selecting every column, as the null
     * column list above does. A NULL integer column comes back through getInt, and _ID and UserId
     * are not copied.
     */
    private AttachementInfo getAttachementFromCursor(Cursor cursor) {
        AttachementInfo dto = new AttachementInfo();

        dto.setAttachementId(cursor.getString(cursor.getColumnIndex(UploadAttachmentColumns.ATTACHMENT_ID)));
        dto.setFilePieceLenght(cursor.getInt(cursor.getColumnIndex(UploadAttachmentColumns.FILEPIECELENGTH)));
        dto.setFileType(cursor.getInt(cursor.getColumnIndex(UploadAttachmentColumns.FILETYPE)));
        dto.setLocalUrl(cursor.getString(cursor.getColumnIndex(UploadAttachmentColumns.LOCALURL)));
        dto.setNetUrl(cursor.getString(cursor.getColumnIndex(UploadAttachmentColumns.NETURL)));
        dto.setStartPosition(cursor.getInt(cursor.getColumnIndex(UploadAttachmentColumns.STARTPOSITION)));
        dto.setTotalBytes(cursor.getInt(cursor.getColumnIndex(UploadAttachmentColumns.TOTALBYTES)));
        dto.setStoryId(cursor.getString(cursor.getColumnIndex(UploadAttachmentColumns.STORY_ID)));
        return dto;
    }


    /**
     * Deletes every piece of a story for one user, whatever its type.
     */
    public void deleteAttachementInfo(String storyId, String userId) {
        StringBuffer sf = new StringBuffer();
        sf.append(UploadAttachmentColumns.STORY_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.USER_ID);
        sf.append(" =? ");

        try {
            db.delete(TABLE_UPLOADATTACHMENT, sf.toString(),
                    new String[]{storyId, userId});

        } catch (SQLException e) {

        }
    }


    /**
     * Like the two-argument delete, but limited to one type.
     */
    public void deleteAttachementInfo(String storyId, String userId,
                                      FilePieceType filePieceType) {
        StringBuffer sf = new StringBuffer();
        sf.append(UploadAttachmentColumns.STORY_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.USER_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.FILETYPE);
        sf.append(" =? ");

        try {
            db.delete(TABLE_UPLOADATTACHMENT, sf.toString(),
                    new String[]{storyId, userId, filePieceType.value() + ""});

        } catch (SQLException e) {

        }
    }

    /**
     * The localId value is matched against the LocalUrl column, so this removes every piece of one
     * local file for the story, user and type.
     */
    public void deleteContentAttachementInfo(String storyId, String userId, FilePieceType filePieceType
            , String localId) {
        StringBuffer sf = new StringBuffer();
        sf.append(UploadAttachmentColumns.STORY_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.USER_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.FILETYPE);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.LOCALURL);
        sf.append(" =?  ");

        try {
            db.delete(TABLE_UPLOADATTACHMENT, sf.toString(),
                    new String[]{storyId, userId, filePieceType.value() + "", localId});

        } catch (SQLException e) {

        }
    }

    /**
     * Removes every row that matches all four values. The attachment id alone is not a key,
     * because the table places no uniqueness constraint on it.
     */
    public void deleteAttachementInfo(String storyId, String userId,
                                      FilePieceType filePieceType, String mAttachementId) {
        StringBuffer sf = new StringBuffer();
        sf.append(UploadAttachmentColumns.STORY_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.USER_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.FILETYPE);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.ATTACHMENT_ID);
        sf.append(" =? ");

        try {
            db.delete(TABLE_UPLOADATTACHMENT, sf.toString(),
                    new String[]{
                            storyId, userId, filePieceType.value() + "", mAttachementId
                    });

        } catch (SQLException e) {

        }
    }


    /**
     * A null or empty id list returns without opening a transaction. Otherwise the same clause
     * runs once per id inside one transaction, so a thrown SQLException rolls back the deletes
     * already made.
     */
    public void deleteAttachementInfos(String storyId, String userId,
                                       FilePieceType filePieceType, List<String> mAttachementIds) {
        StringBuffer sf = new StringBuffer();
        sf.append(UploadAttachmentColumns.STORY_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.USER_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.FILETYPE);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.ATTACHMENT_ID);
        sf.append(" =? ");

        try {
            if (mAttachementIds != null && mAttachementIds.size() > 0) {
                db.beginTransaction();
                try {
                    for (String mAttachementId : mAttachementIds) {
                        db.delete(TABLE_UPLOADATTACHMENT, sf.toString(),
                                new String[]{storyId, userId, filePieceType.value() + "", mAttachementId});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLException e) {

        }
    }


    /**
     * Sets the same network path on every row for that local path, which covers all pieces of one
     * local file at once. The return value, the number of rows changed, is ignored, so no match
     * leaves no trace.
     */
    public void updateAttachementNetUrl(String storyId, String userId,
                                        FilePieceType filePieceType, String localUrl, String mNetUrl) {
        StringBuffer sf = new StringBuffer();
        sf.append(UploadAttachmentColumns.STORY_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.USER_ID);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.FILETYPE);
        sf.append(" =? and ");
        sf.append(UploadAttachmentColumns.LOCALURL);
        sf.append(" =? ");
        ContentValues values = new ContentValues();
        values.put(UploadAttachmentColumns.NETURL, mNetUrl);
        try {
            db.update(TABLE_UPLOADATTACHMENT, values, sf.toString(),
                    new String[]{storyId, userId, filePieceType.value() + "", localUrl});
        } catch (SQLException e) {
        }
    }


    /**
     * Column names shared by the schema, the inserts, the queries and the cursor mapping. Renaming
     * one changes all four together.
     */
    public static final class UploadAttachmentColumns {
        public static final String ATTACHMENT_ID = "AttachmentId";
        public static final String STORY_ID = "StoryId";
        public static final String USER_ID = "UserId";
        public static final String FILETYPE = "FileType";
        // 本地路径
        public static final String LOCALURL = "LocalUrl";
        // 网络路径
        public static final String NETURL = "NetUrl";


        public static final String TOTALBYTES = "TotalBytes";
        // 断点开始的位置
        public static final String STARTPOSITION = "StartPosition";
        public static final String FILEPIECELENGTH = "FilePieceLength";
    }


    /**
     * Copies every row of the old user under the new user id. The old rows stay, and with no
     * unique constraint a second call inserts the copies again.
     */
    public void synAccountStorys(String oldUserId, String newUserId) {
        LogUtils.getInst().logI("AccountAnony", "同步MyCustom");
        List<AttachementInfo> dtos = getAttachementInfos(oldUserId);
        if (dtos != null && dtos.size() > 0) {
            insertAttachementInfos(newUserId, dtos);
        }
    }

    /**
     * IF NOT EXISTS makes this safe to repeat. _ID is an autoincrement key, the attachment, story
     * and user ids must be non-null, and TotalBytes defaults to 0 when no value is given.
     */
    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer sf = new StringBuffer();
        sf.append(" CREATE TABLE IF NOT EXISTS ");
        sf.append(TABLE_UPLOADATTACHMENT);
        sf.append("(");
        sf.append(BaseColumns._ID);
        sf.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sf.append(UploadAttachmentColumns.ATTACHMENT_ID);
        sf.append(" TEXT NOT NULL,");
        sf.append(UploadAttachmentColumns.STORY_ID);
        sf.append(" TEXT NOT NULL,");
        sf.append(UploadAttachmentColumns.USER_ID);
        sf.append(" TEXT NOT NULL,");
        sf.append(UploadAttachmentColumns.FILETYPE);
        sf.append(" INTEGER, ");
        sf.append(UploadAttachmentColumns.LOCALURL);
        sf.append(" TEXT,");
        sf.append(UploadAttachmentColumns.NETURL);
        sf.append(" TEXT,");
        sf.append(UploadAttachmentColumns.TOTALBYTES);
        sf.append(" INTEGER NOT NULL DEFAULT 0,");
        sf.append(UploadAttachmentColumns.STARTPOSITION);
        sf.append(" INTEGER,");
        sf.append(UploadAttachmentColumns.FILEPIECELENGTH);
        sf.append(" INTEGER");
        sf.append(");");
        db.execSQL(sf.toString());

    }


    /**
     * Drops the table with all its rows. IF EXISTS keeps this from failing when the table was
     * never created.
     */
    public static void tableDelete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPLOADATTACHMENT);
    }


    /**
     * Only databases older than version 17 get the table created. For example, upgrading from 16
     * creates it, while upgrading from 17 or later leaves the existing table and its columns
     * unchanged.
     */
    public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 17) {
            tableCreate(db);
        }
    }
}
