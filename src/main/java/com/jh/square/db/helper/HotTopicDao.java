/*
 * Caches hot topics in the local noticetopic table through a singleton that wraps the shared
 * DBHelper database and a BaseDao for raw queries. Writes go through initValue, which maps a
 * HotTopicDTO to five columns, and use replace so a row that conflicts on a unique key is
 * overwritten; batch and single inserts each run in a transaction. Reads build an extra clause,
 * pass it to DBHelper.selectSql and BaseDao.rawQuery, and turn the cursor into DTOs with
 * convertHotData, which also closes it. The sql, whereClause and argument fields are scratch state
 * that each method assigns before it uses them.
 */
package com.jh.square.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.square.bean.HotTopicDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点
 */
public class HotTopicDao {

    private String sql = "";
    private String whereClause = "";
    private String[] selectionArgs = null;
    private String[] whereArgs = null;
    private BaseDao mBaseDao = null;
    /**
     * Static and shared by the single instance; it is set from the context given to the first
     * getInstance call.
     */
    private static DBHelper mDBHepler;
    private static HotTopicDao instance;
    private Context mContext = null;

    private HotTopicDao(Context context) {
        mDBHepler = DBHelper.getInstance(context);
        mBaseDao = new BaseDao(context);
        mContext = context;
    }

    /**
     * Lazily creates the one instance; the context from the first call is kept and the contexts of
     * later calls are ignored.
     */
    public static synchronized HotTopicDao getInstance(Context context) {
        if (instance == null) {
            instance = new HotTopicDao(context);
        }
        return instance;
    }

    /**
     * 批量插入热门话题
     *
     * @param data
     * @return
     */
    public boolean insertHotTopDataBat(List<HotTopicDTO> data) {
        // Null or empty input counts as success and opens no transaction.
        if (data == null || data.size() == 0) {
            return true;
        }

        // All replaces commit together; if any throws, endTransaction runs without
        // setTransactionSuccessful, so every row of the batch is rolled back and false is
        // returned.
        mDBHepler.mDB.beginTransaction();
        try {

            for (HotTopicDTO hotData : data) {
                // replace inserts, or overwrites the row that conflicts on a unique key, so
                // sending the same topic again does not fail.
                mDBHepler.mDB.replace("noticetopic", null, initValue(hotData));
            }
            mDBHepler.mDB.setTransactionSuccessful();
        } catch (Exception e) {
            SquareCrashHandler.getInstance().getDeviceInfo(mContext);
            SquareCrashHandler.getInstance().saveCrashLogToFile(e, "addNoticePraise");
            mDBHepler.mDB.endTransaction();
            return false;
        }
        mDBHepler.mDB.endTransaction();
        return true;
    }

    /**
     * 插入热门话题
     *
     * @param hotTopic
     * @return
     */
    public boolean insertHotTopic(HotTopicDTO hotTopic) {

        // A one-row transaction; on failure the crash log is written and false is returned with
        // nothing stored.
        mDBHepler.mDB.beginTransaction();
        try {
            // This writes to "noticetopic" like the rest of this class, so rows saved here are
            // seen by the getters below.
            mDBHepler.mDB.replace("noticetopic", null, initValue(hotTopic));
            mDBHepler.mDB.setTransactionSuccessful();
        } catch (Exception e) {
            SquareCrashHandler.getInstance().getDeviceInfo(mContext);
            SquareCrashHandler.getInstance().saveCrashLogToFile(e, "addNoticePraise");
            mDBHepler.mDB.endTransaction();
            return false;
        }
        mDBHepler.mDB.endTransaction();
        return true;
    }

    /**
     * The same values serve insert and update, so an update also rewrites the id and topicid
     * columns.
     */
    private ContentValues initValue(HotTopicDTO hotTopic) {
        ContentValues values = new ContentValues();
        values.put("id", hotTopic.getId());
        values.put("topicid", hotTopic.getTopicId());
        values.put("topicname", hotTopic.getTopicName());
        values.put("count", hotTopic.getCount());
        values.put("photourl", hotTopic.getPhotoUrl());
        return values;
    }

    /**
     * 删除热门话题
     *
     * @param id
     * @return
     */
    public boolean deleteHotTopicById(String id) {
        // Returns true whenever delete does not throw, even if no row had this id.
        whereClause = String.format(" %s = ? ", "id");
        whereArgs = new String[]{id};

        try {
            mDBHepler.mDB.delete("noticetopic", whereClause, whereArgs);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 热门话题
     *
     * @param topicId
     * @return
     */
    public boolean deleteHotTopicByTopicId(String topicId) {
        whereClause = String.format(" %s = ? ", "topicid");
        whereArgs = new String[]{topicId};

        try {
            mDBHepler.mDB.delete("noticetopic", whereClause, whereArgs);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 热门话题
     *
     * @param hotTopic
     */
    public void updateHotTopic(HotTopicDTO hotTopic) {
        // Matches by id; the affected-row count from update is discarded, so a missing row goes
        // unnoticed.
        whereClause = "id=?";
        whereArgs = new String[]{hotTopic.getId()};
        ContentValues valules = initValue(hotTopic);
        mDBHepler.mDB.update("noticetopic", valules, whereClause, whereArgs);
    }

    /**
     * 热门话题
     *
     * @param hotTopic
     */
    public void updateHotTopicByTopicId(HotTopicDTO hotTopic) {
        // Keyed by topicid, so every row sharing that topicid receives these values, including the
        // id column.
        whereClause = "topicid=?";
        whereArgs = new String[]{hotTopic.getTopicId()};
        ContentValues valules = initValue(hotTopic);
        mDBHepler.mDB.update("noticetopic", valules, whereClause, whereArgs);
    }

    /**
     * 获取所热门话题
     *
     * @param count
     * @param size  分页加载时的当页最大值
     * @param code  (1：加载更多  其他：刷新)
     * @return
     */
    public List<HotTopicDTO> getHotTopic(int count, int size, int code) {
        int startPos = 0;

        // Code 1 pages further down, to topics whose count is at most the given count; any other
        // code refreshes the topics above it.
        if (code == 1) {
            if (count < 0) {
                // A negative count means no upper bound: with Integer.MAX_VALUE the clause count
                // <= 2147483647 matches every row.
                count = Integer.MAX_VALUE;
            }
            whereClause = "and count <= ? order by count desc limit ? , ?";

        } else {
            // With a count of -1 or less the widening is skipped and the query keeps count > count
            // with the caller's size.
            if (count > -1) {
                int num = getHotTopicCount(count);
                // Widens the window so that all num items above count are kept. Example: num 25,
                // size 10 gives limit 0,25.
                if (num > size) {
                    size = num;
                }
            }
            whereClause = "and count > ? order by count desc limit ? , ?";
        }

        // startPos stays 0, so each call reads from the top of the ordered result; the three
        // values fill count, offset and limit in that order.
        selectionArgs = new String[]{"" + count, "" + startPos, "" + size};


        sql = mDBHepler.selectSql("noticetopic", whereClause);
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
        return convertHotData(cursor);
    }

    /**
     * Counts rows whose count is strictly above the given value; returns 0 when the cursor is
     * empty or reading fails, and the cursor is closed in finally.
     */
    private int getHotTopicCount(int count) {

        int num = 0;
        selectionArgs = new String[]{"" + count};


        sql = "select count(*) as number from noticetopic where count > ? order by count desc ";
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

        try {
            if (cursor.moveToFirst()) {
                num = cursor
                        .getInt(cursor.getColumnIndex("number"));
            }
            return num;
        } catch (Exception e) {
            return num;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取热门话题
     *
     * @param id
     * @return
     */
    public HotTopicDTO getHotTopicById(String id) {
        // Returns the first matching row, or null when none matches.
        HotTopicDTO hotTopic = null;
        whereClause = String.format(" and %s = ? ", "id");
        selectionArgs = new String[]{id};

        sql = mDBHepler.selectSql("noticetopic", whereClause);
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
        List<HotTopicDTO> list = convertHotData(cursor);
        if (list != null && list.size() > 0) {
            hotTopic = list.get(0);
        }
        return hotTopic;
    }

    /**
     * 获取热门话题
     *
     * @param topicId
     * @return
     */
    public HotTopicDTO getHotTopicByTopicId(String topicId) {
        HotTopicDTO hotTopic = null;
        whereClause = String.format(" and %s = ? ", "topicid");
        selectionArgs = new String[]{topicId};

        sql = mDBHepler.selectSql("noticetopic", whereClause);
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
        List<HotTopicDTO> list = convertHotData(cursor);
        if (list != null && list.size() > 0) {
            hotTopic = list.get(0);
        }
        return hotTopic;
    }

    /**
     * Reads every remaining row and closes the cursor in finally; if reading fails, or the cursor
     * is null, the rows read so far (possibly none) are returned instead of an exception.
     */
    private List<HotTopicDTO> convertHotData(Cursor c) {
        List<HotTopicDTO> list = new ArrayList<HotTopicDTO>();
        try {
            while (c.moveToNext()) {
                HotTopicDTO hot = new HotTopicDTO();
                hot.setId(c.getString(c.getColumnIndex("id")));

                hot.setTopicId(c.getString(c.getColumnIndex("topicid")));
                hot.setTopicName(c.getString(c.getColumnIndex("topicname")));
                hot.setPhotoUrl(c.getString(c.getColumnIndex("photourl")));
                hot.setCount(c.getInt(c.getColumnIndex("count")));

                list.add(hot);
            }
            return list;
        } catch (Exception e) {
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Deletes every row in the table.
     */
    public void clear(){
        mDBHepler.mDB.delete("noticetopic", null, null);
    }
}
