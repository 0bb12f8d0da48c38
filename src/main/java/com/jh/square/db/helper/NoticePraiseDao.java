/*
 * Keeps the praises of notices in the noticepraise table through one shared instance. Writes call
 * replace on DBHelper's database directly, while the delete and the query go through BaseDao.
 * initValue and the read loop of getNoticePraiseList map the same nine columns in both directions,
 * so a new column has to be added to both.
 */
package com.jh.square.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.square.bean.NoticePraiseDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 信息点赞: the noticepraise table, the praises of each notice.
 */
public class NoticePraiseDao {

    private DBHelper mDBHepler;
    private BaseDao mBaseDao = null;
    private static NoticePraiseDao instance;
    private Context mContext = null;

    private NoticePraiseDao(Context context) {
        // The instance keeps the context of the first getInstance call; contexts passed to later
        // calls are ignored.
        mDBHepler = DBHelper.getInstance(context);
        mBaseDao = new BaseDao(context);
        mContext = context;
    }

    public static synchronized NoticePraiseDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticePraiseDao(context);
        }
        return instance;
    }

    /**
     * 批量添加点赞, in one transaction: all rows or none.
     */
    public boolean addPraoseList(List<NoticePraiseDTO> praiseList) {
        // The transaction opens before the try, and endTransaction runs after the catch. If a
        // replace throws, the transaction ends without being marked successful, so every row of
        // the batch is rolled back.
        mDBHepler.mDB.beginTransaction();
        boolean flag = false;
        try {
            // An empty list commits nothing and still returns true.
            for (NoticePraiseDTO praise : praiseList) {
                mDBHepler.mDB.replace("noticepraise", null, initValue(praise));
            }
            mDBHepler.mDB.setTransactionSuccessful();
            flag = true;
        } catch (Exception e) {
            // getDeviceInfo has to run first: it sets the folder that saveCrashLogToFile writes
            // to. Without that call the failure only reaches the log and no file is written.
            SquareCrashHandler.getInstance().getDeviceInfo(mContext);
            SquareCrashHandler.getInstance().saveCrashLogToFile(e, "addPraoseList");
        }
        mDBHepler.mDB.endTransaction();
        return flag;
    }

    /**
     * 新增点赞; a praise with the same id is replaced.
     */
    public boolean addNoticePraise(NoticePraiseDTO praise) {
        // replace returns -1 on an error, which gives false here.
        return mDBHepler.mDB.replace("noticepraise", null, initValue(praise)) != -1;
    }

    /**
     * Deletes every praise of the given notice.
     */
    public boolean deleteNotice(String noticeid) {
        return mBaseDao.delete("noticepraise", "noticeid = ?", new String[]{noticeid}) != -1;
    }

    /**
     * The praises of a notice, oldest first.
     */
    public List<NoticePraiseDTO> getNoticePraiseList(String noticeid) {
        Cursor cursor = mBaseDao.rawQuery(mDBHepler.selectSql("noticepraise", " and noticeid = ? order by time asc"),
                new String[]{noticeid});
        List<NoticePraiseDTO> list = new ArrayList<NoticePraiseDTO>();
        // A null cursor gives an empty list rather than null, so callers can always iterate over
        // the result.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                NoticePraiseDTO praise = new NoticePraiseDTO();
                praise.setId(cursor.getString(cursor.getColumnIndex("praiseid")));
                praise.setNoticeId(cursor.getString(cursor.getColumnIndex("noticeid")));
                praise.setSupport_UId(cursor.getString(cursor.getColumnIndex("userid")));
                praise.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                praise.setUserPhotoUrl(cursor.getString(cursor.getColumnIndex("userphoto")));
                // The time column holds epoch milliseconds, which initValue writes and the query's
                // order by sorts on, so here they are turned back into a Date.
                praise.setSupportTime(new Date(cursor.getLong(cursor.getColumnIndex("time"))));
                praise.setIssupport(cursor.getInt(cursor.getColumnIndex("issupport")));
                praise.setIsSuccess(cursor.getInt(cursor.getColumnIndex("issuccess")));
                praise.setAppId(cursor.getString(cursor.getColumnIndex("AppID")));
                list.add(praise);
            }
        } finally {
            // The cursor is closed even if a column lookup throws, for example when getColumnIndex
            // finds no such column and returns -1.
            cursor.close();
        }
        return list;
    }

    /**
     * A praise without a time (the server answered without one) is stored at the current time.
     */
    private ContentValues initValue(NoticePraiseDTO praise) {
        ContentValues values = new ContentValues();
        values.put("praiseid", praise.getId());
        values.put("noticeid", praise.getNoticeId());
        values.put("userid", praise.getSupport_UId());
        values.put("username", praise.getUserName());
        values.put("userphoto", praise.getUserPhotoUrl());
        // A stored time is never null, so ordering by time always has a value to compare.
        values.put("time", praise.getSupportTime() == null ? System.currentTimeMillis() : praise.getSupportTime().getTime());
        values.put("issupport", praise.getIssupport());
        values.put("issuccess", praise.getIsSuccess());
        values.put("AppID", praise.getAppId());
        return values;
    }
}
