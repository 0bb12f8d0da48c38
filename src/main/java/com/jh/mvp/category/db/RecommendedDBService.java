/*
 * Keeps a per-user list of recommended stories in the RecommendStory table, which holds only a
 * story id, a user id and a recommendation picture URL; the story details live in the Story table
 * and are joined back in on read. Writes go through insertRecommendStorys, which runs
 * insertRecommendStory for each item inside one transaction; each new item also writes its Story
 * row and a CategoryStory link under the default sort order, and refreshes its charge info.
 * queryRecommendedStorys joins the two tables on story id and user id and turns each row into
 * display strings through analyticStoryExpandDTO. The static table methods take a database
 * directly and create, drop or upgrade the table.
 */
package com.jh.mvp.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.RecommendStoryDTO;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.pay.db.SSChargeInfoDBService;
import com.jh.mvp.story.db.CategoryStorysDBService;
import com.jh.mvp.story.entity.RecommendStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecommendedDBService {

    /**
     * Also used as the join target in queryRecommendedStorys and by the schema methods at the end
     * of the class.
     */
    public static final String TABLE_RECOMMENDED = "RecommendStory";
    private static final String TAG = RecommendedDBService.class.getSimpleName();
    private Context mContext = null;
    /**
     * One writable database shared by every query and write here, including the transaction that
     * insertRecommendStorys opens around the per-item inserts.
     */
    private SQLiteDatabase db;
    /**
     * These three helpers write the Story row, the CategoryStory link and the charge info that go
     * with each inserted recommendation.
     */
    private StoryDBService dbService;
    private CategoryStorysDBService storyDb;
    private SSChargeInfoDBService ssInfoDBService;

    public RecommendedDBService(Context context) {
        this.mContext = context;
        dbService = new StoryDBService(mContext);
        storyDb = new CategoryStorysDBService(mContext);
        ssInfoDBService = new SSChargeInfoDBService(mContext);
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    /**
     * 查询该用户的推荐故事列表
     *
     * @param userId
     * @return 推荐故事列表，没有时为空列表
     */

    public List<TurnCategoryStoryDTO> queryRecommendedStorys(String userId) {
        Cursor cur = null;
        List<TurnCategoryStoryDTO> retlist = new ArrayList<TurnCategoryStoryDTO>();
        try {
            StringBuffer selectSql = new StringBuffer();
            // The join matches on both the story id and the user id, so a Story row cached for
            // another user never pairs with this user's recommendation; b.RecomPicUrl is the one
            // column taken from the recommendation table.
            selectSql.append("select ")
                    .append("a.StoryId").append(",")
                    .append("a.Name").append(",")
                    .append("a.CreatorNickName").append(",")
                    .append("a.PublishTime").append(",")
                    .append("a.MediaType").append(",")
                    .append("a.CoverUrl").append(",")
                    .append("a.HasPraised").append(",")
                    .append("a.HasCollected").append(",")
                    .append("a.PraiseCount").append(",")
                    .append("a.CollectCount").append(",")
                    .append("a.MediaUrl").append(",")
                    .append("a.DownloadCount").append(",")
                    .append("a.CategoryId").append(",")
                    .append("a.CategoryName").append(",")
                    .append("a.PlayCount").append(",")
                    .append("a.PlayingCount").append(",")
                    .append("b." + RecommendStoryColumns.RECOMPICURL).append(" ")
                    .append("  FROM ")
                    .append("Story").append(" a ")
                    .append("INNER JOIN ")
                    .append(RecommendedDBService.TABLE_RECOMMENDED).append(" b ")
                    .append("ON a.").append("StoryId")
                    .append("=b.").append(RecommendStoryColumns.STORYID).append(" ")
                    .append("and a.").append("userID").append("=b.")
                    .append(RecommendStoryColumns.USER_ID)
                    .append(" ")
                    .append("WHERE b.").append(RecommendStoryColumns.USER_ID).append(" =?");
            // The user id is bound through the placeholder instead of being concatenated into the
            // SQL text.
            cur = db.rawQuery(selectSql.toString(), new String[]{userId});

            if (null != cur) {
                // With no matching rows, moveToFirst fails and the method returns the empty list,
                // never null; each mapped row is wrapped in a TurnCategoryStoryDTO through
                // setRecommendDto.
                if (cur.moveToFirst()) {
                    do {
                        RecommendStoryDTO rd = analyticStoryExpandDTO(cur);
                        if (null != rd) {
                            TurnCategoryStoryDTO tD = new TurnCategoryStoryDTO();
                            tD.setRecommendDto(rd);
                            retlist.add(tD);
                        }

                    } while (cur.moveToNext());
                }
            }
        } catch (SQLException e) {
            // On SQLException, whatever rows were added before the failure are still returned.
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        return retlist;
    }

    // 向推荐表中插入数据
    private void insertRecommendStory(String userId, RecommendStoryResponseDTO recommendDto) {
        // A story already recommended to this user is skipped entirely, so a repeated id in the
        // list or a second call adds no extra rows to any of the tables.
        try {
            if (!checkStoryExist(recommendDto.getId(), userId)) {
                // If the story is already cached in the Story table, its stored order is copied
                // onto the incoming DTO, so insertStory receives that value rather than the one
                // from the response.
                StoryExpandDTO dbDto = dbService.queryStory(recommendDto.getId());
                if (null != dbDto) {
                    recommendDto.setOrder(dbDto.getOrder());
                }
                dbService.insertStory(userId, recommendDto);
                // The CategoryStory link is added only when no row exists for this user, category,
                // default sort id and story.
                if (!storyDb.checkCategoryStoryExist(userId, recommendDto.getCategoryId(),
                        "" + StoryUtil.StorySortID.defaultOrder.value(), recommendDto.getId())) {
                    ContentValues cv = storyDb.getCategoryStoryValues(
                            recommendDto.getCategoryId(), "" + StoryUtil.StorySortID.defaultOrder.value(),
                            recommendDto.getId(), userId);
                    db.insert("CategoryStory", null, cv);
                }
                ContentValues value = new ContentValues();
                value.put(RecommendStoryColumns.STORYID, recommendDto.getId());
                value.put(RecommendStoryColumns.USER_ID, userId);
                value.put(RecommendStoryColumns.RECOMPICURL, recommendDto.getPicTrueUrl());
                db.insert(TABLE_RECOMMENDED, null, value);

                // The charge info for this user and story is cleared first and then re-added only
                // for a non-zero cost type, so a story with cost type 0 ends up with no charge
                // row.
                ssInfoDBService.delete(userId, false, recommendDto.getId());
                if (0 != recommendDto.getCostType()) {
                    ssInfoDBService.insertStoryChargeInfo(recommendDto.getId(), userId,
                            recommendDto.getCostGold(), recommendDto.getFreeSeconds(),
                            recommendDto.getCostType());
                }
            }
        } catch (SQLException e) {
            // The exception is only logged, so in a batch the loop moves on to the next item and
            // the transaction can still be marked successful.
            LogUtils.getInst().logE(TAG, e.getMessage());
        }
    }

    /**
     * A null or empty list does nothing and opens no transaction.
     */
    public void insertRecommendStorys(String userId, List<RecommendStoryResponseDTO> list) {
        try {
            if (null != list && list.size() > 0) {
                db.beginTransaction();
                try {
                    for (RecommendStoryResponseDTO dto : list) {
                        insertRecommendStory(userId, dto);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    // Runs in finally so the transaction is always closed; if an exception other
                    // than SQLException escapes the loop, setTransactionSuccessful is skipped and
                    // every write of the batch is rolled back.
                    db.endTransaction();
                }
            }
        } catch (SQLException e) {
            LogUtils.getInst().logE(TAG, e.getMessage());
        }
    }

    /* 删除该用户的所有推荐id */

    public void delRecommendStorys(String userId) {
        // Removes only this user's rows from the recommendation table; the Story, CategoryStory
        // and charge rows written by insertRecommendStory stay in place.
        try {
            StringBuffer queryWhereClause = new StringBuffer();
            queryWhereClause.append(RecommendStoryColumns.USER_ID).append(" =? ");

            db.delete(TABLE_RECOMMENDED, queryWhereClause.toString(),
                    new String[]{
                            userId
                    });
        } catch (SQLException e) {
        }
    }

    /* 删除一条推荐故事 */
    public void delRecommendedStory(String userId, String storyId) {
        try {
            StringBuffer queryWhereClause = new StringBuffer();
            queryWhereClause.append(RecommendStoryColumns.USER_ID).append(" =? and ")
                    .append(RecommendStoryColumns.STORYID).append("=? ");
            // The charge info for the story is cleared before the recommendation row itself is
            // deleted.
            ssInfoDBService.delete(userId, false, storyId);

            db.delete(TABLE_RECOMMENDED, queryWhereClause.toString(),
                    new String[]{
                            userId, storyId
                    });
        } catch (SQLException e) {
        }
    }

    /* 是否已经存在这个故事 */
    private boolean checkStoryExist(String storyId, String userId) {
        // Returns true when at least one row matches the story and user; a query that throws
        // SQLException reads as false, so the caller goes ahead with the insert.
        Cursor cur = null;
        boolean b = false;
        try {
            StringBuffer queryWhereClause = new StringBuffer();
            queryWhereClause.append(RecommendStoryColumns.STORYID).append("=? and ")
                    .append(RecommendStoryColumns.USER_ID).append("=? ");

            cur = db.query(TABLE_RECOMMENDED, new String[]{
                            RecommendStoryColumns.STORYID},
                    queryWhereClause.toString(), new String[]{
                            storyId, userId
                    }, null, null, null);
            if (null != cur) {
                if (cur.moveToFirst()) {
                    b = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        return b;
    }



    /**
     * Reads every column by name, so the order of the select list does not matter, but each named
     * column must be present in the cursor. A null cursor yields an empty DTO, not null. Counts
     * are passed through Helpers.getFormatedNumber and wrapped in labels; for example, a
     * CollectCount of 12 becomes "收藏(" plus the formatted 12 plus ")".
     */
    public RecommendStoryDTO analyticStoryExpandDTO(Cursor cursor) {

        RecommendStoryDTO retDto = new RecommendStoryDTO();
        if (null != cursor) {
            StringBuffer value = new StringBuffer();
            String tempValue;

            retDto.setCategoryId(cursor
                    .getString(cursor.getColumnIndex("CategoryId")));
            retDto.setCategoryName(cursor.getString(cursor
                    .getColumnIndex("CategoryName")));

            value.append("收藏(")
                    .append(Helpers.getFormatedNumber(cursor.getInt(cursor
                            .getColumnIndex("CollectCount"))))
                    .append(")");
            retDto.setCollectStr(value.toString());

            retDto.setCoverUrl(cursor
                    .getString(cursor.getColumnIndex("CoverUrl")));
            retDto.setCreatorNickName(cursor.getString(cursor
                    .getColumnIndex("CreatorNickName")));

            value = new StringBuffer();
            value.append("下载(")
                    .append(Helpers.getFormatedNumber(cursor.getInt(cursor
                            .getColumnIndex("DownloadCount"))))
                    .append(")");
            retDto.setDowloadStr(value.toString());

            // The flags are stored as integers, and only exactly 1 counts as true.
            retDto.setHasCollected((cursor.getInt(cursor
                    .getColumnIndex("HasCollected")) == 1));
            retDto.setHasPraised((cursor.getInt(cursor
                    .getColumnIndex("HasPraised")) == 1));
            retDto.setId(cursor.getString(cursor
                    .getColumnIndex("StoryId")));

            value = new StringBuffer();
            value.append("赞(")
                    .append(Helpers.getFormatedNumber(cursor.getInt(cursor
                            .getColumnIndex("PraiseCount"))))
                    .append(")");
            retDto.setLikeStr(value.toString());

            retDto.setMediaType(cursor.getInt(cursor
                    .getColumnIndex("MediaType")));
            retDto.setMediaUrl(cursor
                    .getString(cursor.getColumnIndex("MediaUrl")));
            retDto.setName(cursor.getString(cursor
                    .getColumnIndex("Name")));

            tempValue = cursor.getString(cursor
                    .getColumnIndex("PublishTime"));
            // PublishTime is parsed by TimeUtils.parseTime into milliseconds and shown as
            // yyyy-MM-dd; a null or empty value gives an empty string and skips the parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            if (TextUtils.isEmpty(tempValue)) {
                retDto.setPublishTimeStr("");
            } else {
                String time = String.format("%1$s", sdf.format(new Date(
                        TimeUtils.parseTime(tempValue))));

                retDto.setPublishTimeStr(time);
            }
            // The listen string is the formatted PlayingCount, a slash, then the formatted
            // PlayCount.
            value = new StringBuffer();
            value.append(Helpers.getFormatedNumber(cursor.getInt(cursor
                            .getColumnIndex("PlayingCount"))))
                    .append("/")
                    .append(Helpers.getFormatedNumber(cursor.getInt(cursor
                            .getColumnIndex("PlayCount"))));
            retDto.setListenStr(value.toString());

            retDto.setPicTrueUrl(cursor
                    .getString(cursor.getColumnIndex(RecommendStoryColumns.RECOMPICURL)));

        }
        return retDto;

    }

    /**
     * Returns null for a null or empty id string; otherwise it splits on a literal $, so "a$b"
     * gives ["a","b"], and String.split drops trailing empty parts, so "a$b$" also gives two
     * elements.
     */
    public String[] StringToArray(String stroyID) {
        if (TextUtils.isEmpty(stroyID)) {
            return null;
        }
        // '$' is a regex anchor, so it must be escaped to split on the literal character
        String[] Cover = stroyID.split("\\$");
        return Cover;
    }

    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer createTableSQL = new StringBuffer();
        // IF NOT EXISTS makes a call on a database that already has the table do nothing; new
        // tables get RecomPicUrl directly, so tableUpdate is only needed for older databases.
        createTableSQL.append(" CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_RECOMMENDED)
                .append("(")
                .append("_id")
                .append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(RecommendStoryColumns.USER_ID).append(" TEXT,")
                .append(RecommendStoryColumns.RECOMPICURL).append(" TEXT,")
                .append(RecommendStoryColumns.STORYID).append(" TEXT);");
        db.execSQL(createTableSQL.toString());
    }

    public static void tableDelete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "
                + TABLE_RECOMMENDED);
    }

    /**
     * Column names shared by the SQL strings, the ContentValues writes and the cursor reads, so a
     * rename here changes all three together.
     */
    public final class RecommendStoryColumns {

        public static final String USER_ID = "UserID";
        public static final String RECOMPICURL = "RecomPicUrl";
        public static final String STORYID = "StoryId";

    }

    /**
     * A database upgraded from a version below 20 gets the RecomPicUrl column added; at version 20
     * or later the table is left unchanged.
     */
    public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 20) {
            addRecomPicUrl(db);
        }
    }

    private static void addRecomPicUrl(SQLiteDatabase db) {
        StringBuffer stringBuffer = new StringBuffer();
        // ALTER TABLE ADD leaves RecomPicUrl null in rows that already exist.
        stringBuffer.append(" alter table ").append(TABLE_RECOMMENDED).append(" add ").append(RecommendStoryColumns.RECOMPICURL).append(" TEXT ");
        db.execSQL(stringBuffer.toString());
    }

}
