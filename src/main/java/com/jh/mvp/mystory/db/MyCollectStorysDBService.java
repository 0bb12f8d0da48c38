/*
 * Keeps the list of stories a user has collected in SQLite. The MyCollect table holds only
 * (UserID, StoryId) pairs, and the list queries inner-join it with the Story table on both story
 * id and user id, so a pair yields a result only when the same user also has a matching Story row.
 * Queries build SQL with ? placeholders and turn each cursor row into a DTO, either directly or
 * through StoryDBService. After bulk inserts, deletes through deleteCollectStory and account sync,
 * the per-user count is recounted and stored against the collect playlist through MyDbService.
 * Static methods let the database helper create and drop the table.
 */
package com.jh.mvp.mystory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.R;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCollectStorysDBService {

    /**
     * Writable database opened once in the constructor; every query, update and transaction in
     * this class goes through this handle.
     */
    private SQLiteDatabase db;
    /**
     * Handles Story-table rows for this class: existence checks, inserts, and turning a joined
     * cursor row into a CategoryStoryResponseDTO.
     */
    private StoryDBService dbService;
    /**
     * Used to read the publish-time format string resource and to build MyDbService when the count
     * is synced.
     */
    private Context mContext;
    public static final String TABLE_MYCOLLECT = "MyCollect";

    public MyCollectStorysDBService(Context context) {
        this.mContext = context;
        this.dbService = new StoryDBService(mContext);
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }

    /**
     * Builds a playback list for a user: six Story columns for each collected story, ordered by
     * NamePY, each row mapped to a PlayControllerDTO. When mediaType equals
     * StoryUtil.MediaType.all.value(), no media filter is added and only uId is bound. Otherwise a
     * second placeholder is added and mediaType is bound as its decimal string. Returns an empty
     * list when nothing matches or an SQLException is caught.
     */
    public List<PlayControllerDTO> getPlayControllerStorys(String uId, int mediaType) {
        List<PlayControllerDTO> dtos = new ArrayList<>();
        Cursor cursor = null;

        try {
            StringBuffer selectBuffer = new StringBuffer();
            selectBuffer.append("select ");

            selectBuffer.append("a.").append("StoryId")
                    .append(",");
            selectBuffer.append("a.").append("MediaFileName")
                    .append(",");
            selectBuffer.append("a.").append("MediaType")
                    .append(",");
            selectBuffer.append("a.").append("MediaUrl").append
                    (",");

            selectBuffer.append("a.").append("CategoryId")
                    .append(",");
            selectBuffer.append("a.").append("Name")
                    .append(" ");
            selectBuffer.append(" FROM ");

            selectBuffer.append("Story");
            selectBuffer.append(" a INNER JOIN ");

            selectBuffer.append(MyCollectStorysDBService.TABLE_MYCOLLECT);
            selectBuffer.append(" b ON a.");
            selectBuffer.append("StoryId");
            selectBuffer.append("=b.");
            selectBuffer.append(MyCollectColumns.STORYID);
            selectBuffer.append(" and a.");
            selectBuffer.append("userID");
            selectBuffer.append("=b.");
            selectBuffer.append(MyCollectColumns.USER_ID);
            selectBuffer.append(" WHERE b.");
            selectBuffer.append(MyCollectColumns.USER_ID);
            selectBuffer.append(" =? ");
            // The same condition picks both the SQL text here and the argument array below, so the
            // number of placeholders matches the number of arguments; change both together.
            if (mediaType != StoryUtil.MediaType.all.value()) {
                selectBuffer.append(" and a.");
                selectBuffer.append("MediaType");
                selectBuffer.append(" =? ");
            }
            selectBuffer.append(" order by ");
            selectBuffer.append("NamePY");
            if (mediaType != StoryUtil.MediaType.all.value()) {
                cursor = db.rawQuery(selectBuffer.toString(), new String[]{uId, mediaType + ""});
            } else {
                cursor = db.rawQuery(selectBuffer.toString(), new String[]{uId});
            }

            // moveToFirst returns false on an empty result, so the do-while runs only when there
            // is at least one row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PlayControllerDTO dto = new PlayControllerDTO();

                    // Columns are found by name, so any column read here must also be in the
                    // select list above; getColumnIndex returns -1 for a column that is not there.
                    dto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
                    dto.setMediaFileName(cursor.getString(cursor.getColumnIndex
                            ("MediaFileName")));
                    dto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
                    dto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
                    dto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
                    dto.setName(cursor.getString(cursor.getColumnIndex("Name")));

                    dtos.add(dto);
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dtos;
    }

    /**
     * Returns the full list of collected stories for a user, ordered by NamePY. It reads every
     * Story column plus the SSChargeInfo columns from a left join on SSID and user id, so stories
     * with no charge info still appear, with nulls in those columns.
     * StoryDBService.analyticStoryExpandDTO maps each row, and rows it maps to null are dropped.
     * synAccountStorys uses this list to copy collections to another user id.
     */
    public List<CategoryStoryResponseDTO> queryMyCollectStorys(String uId) {
        List<CategoryStoryResponseDTO> dtos = new ArrayList<CategoryStoryResponseDTO>();
        Cursor cursor = null;

        try {
            StringBuffer selectBuffer = new StringBuffer();
            selectBuffer.append("SELECT a.*,c.*  FROM ");
            selectBuffer.append("Story");
            selectBuffer.append(" a INNER JOIN ");

            selectBuffer.append(MyCollectStorysDBService.TABLE_MYCOLLECT);
            selectBuffer.append(" b ON a.");
            selectBuffer.append("StoryId");
            selectBuffer.append("=b.");
            selectBuffer.append(MyCollectColumns.STORYID);
            selectBuffer.append(" and a.");
            selectBuffer.append("userID");
            selectBuffer.append("=b.");
            selectBuffer.append(MyCollectColumns.USER_ID);
            selectBuffer.append(" left join ");

            selectBuffer.append("SSChargeInfo");
            selectBuffer.append(" c ON a.");
            selectBuffer.append("StoryId");
            selectBuffer.append("=c.");
            selectBuffer.append("SSID");
            selectBuffer.append(" and a.");
            selectBuffer.append("userID");
            selectBuffer.append("=c.");
            selectBuffer.append("userID");
            selectBuffer.append(" WHERE b.");
            selectBuffer.append(MyCollectColumns.USER_ID);
            selectBuffer.append(" =?");
            selectBuffer.append(" order by ");
            selectBuffer.append("NamePY");
            cursor = db.rawQuery(selectBuffer.toString(), new String[]{uId});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CategoryStoryResponseDTO dto = dbService.analyticStoryExpandDTO(cursor);
                    if (null != dto) {
                        dtos.add(dto);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dtos;
    }

    /**
     * Returns lighter CategoryStoryDTO objects filtered by a MediaType enum. The sixteen selected
     * Story columns are exactly the ones getStoryFromCursorByClass reads, so a new field there
     * needs a new column here. A null mediaType throws NullPointerException at the equals call,
     * before any query runs.
     */
    public List<CategoryStoryDTO> queryMyCollectStorysNew(String uId, StoryUtil.MediaType mediaType) {
        List<CategoryStoryDTO> dtos = new ArrayList<>();
        Cursor cursor = null;

        try {
            StringBuffer selectBuffer = new StringBuffer();
            selectBuffer.append("select ");

            selectBuffer.append("a.").append("StoryId")
                    .append(",");
            selectBuffer.append("a.").append("Name")
                    .append(",");
            selectBuffer.append("a.").append("CreatorNickName")
                    .append(",");
            selectBuffer.append("a.").append("PublishTime")
                    .append(",");

            selectBuffer.append("a.").append("MediaType")
                    .append(",");
            selectBuffer.append("a.").append("CoverUrl")
                    .append(",");
            selectBuffer.append("a.").append("HasPraised")
                    .append(",");
            selectBuffer.append("a.").append("HasCollected")
                    .append(",");

            selectBuffer.append("a.").append("PraiseCount")
                    .append(",");
            selectBuffer.append("a.").append("CollectCount")
                    .append(",");
            selectBuffer.append("a.").append("MediaUrl")
                    .append(",");
            selectBuffer.append("a.").append("DownloadCount")
                    .append(",");

            selectBuffer.append("a.").append("CategoryId")
                    .append(",");
            selectBuffer.append("a.").append("CategoryName")
                    .append(",");
            selectBuffer.append("a.").append("PlayCount")
                    .append(",");
            selectBuffer.append("a.").append("PlayingCount")
                    .append(" ");
            selectBuffer.append(" FROM  ");

            selectBuffer.append("Story");
            selectBuffer.append(" a INNER JOIN ");

            selectBuffer.append(MyCollectStorysDBService.TABLE_MYCOLLECT);
            selectBuffer.append(" b ON a.");
            selectBuffer.append("StoryId");
            selectBuffer.append("=b.");
            selectBuffer.append(MyCollectColumns.STORYID);
            selectBuffer.append(" and a.");
            selectBuffer.append("userID");
            selectBuffer.append("=b.");
            selectBuffer.append(MyCollectColumns.USER_ID);
            selectBuffer.append(" WHERE b.");
            selectBuffer.append(MyCollectColumns.USER_ID);
            // The " =?" added after this block closes whichever column was appended last. The
            // clause becomes "b.UserID =?" for all, or "b.UserID =? and a.MediaType =?" for any
            // other type.
            if (!mediaType.equals(StoryUtil.MediaType.all)) {
                selectBuffer.append(" =? and a.");
                selectBuffer.append("MediaType");
            }
            selectBuffer.append(" =?");
            selectBuffer.append(" order by ");
            selectBuffer.append("NamePY");
            if (!mediaType.equals(StoryUtil.MediaType.all)) {
                // The second argument is mediaType.value() as a string, matching the extra
                // placeholder added only in this branch.
                cursor = db.rawQuery(selectBuffer.toString(), new String[]{uId, mediaType.value() + ""});
            } else {
                cursor = db.rawQuery(selectBuffer.toString(), new String[]{uId});
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CategoryStoryDTO dto = getStoryFromCursorByClass(cursor);
                    if (dto != null) {
                        dtos.add(dto);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dtos;
    }

    /**
     * Looks up one collected story by user and story id, using the same joins as
     * queryMyCollectStorys. Returns null when the pair is not collected, when the user has no
     * matching Story row, or when an SQLException is caught. Only the first row is read.
     */
    public CategoryStoryResponseDTO queryMyCollectStory(String uId, String sId) {
        CategoryStoryResponseDTO dto = null;
        Cursor cursor = null;

        try {
            StringBuffer selectBuffer = new StringBuffer();
            selectBuffer.append("SELECT a.*,c.*  FROM ");
            selectBuffer.append("Story");
            selectBuffer.append(" a INNER JOIN ");

            selectBuffer.append(MyCollectStorysDBService.TABLE_MYCOLLECT);
            selectBuffer.append(" b ON a.");
            selectBuffer.append("StoryId");
            selectBuffer.append("=b.");
            selectBuffer.append(MyCollectColumns.STORYID);
            selectBuffer.append(" and a.");
            selectBuffer.append("userID");
            selectBuffer.append("=b.");
            selectBuffer.append(MyCollectColumns.USER_ID);
            selectBuffer.append(" left join ");

            selectBuffer.append("SSChargeInfo");
            selectBuffer.append(" c ON a.");
            selectBuffer.append("StoryId");
            selectBuffer.append("=c.");
            selectBuffer.append("SSID");
            selectBuffer.append(" and a.");
            selectBuffer.append("userID");
            selectBuffer.append("=c.");
            selectBuffer.append("userID");
            selectBuffer.append(" WHERE b.");
            selectBuffer.append(MyCollectColumns.USER_ID);
            selectBuffer.append(" =? and b.");
            selectBuffer.append(MyCollectColumns.STORYID);
            selectBuffer.append(" =?");
            cursor = db.rawQuery(selectBuffer.toString(), new String[]{uId, sId});

            if (cursor != null && cursor.moveToFirst()) {
                dto = dbService.analyticStoryExpandDTO(cursor);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dto;
    }

    /**
     * Adds a (uId, sId) collect pair only if it is not already stored. The table has no unique
     * constraint, so this check is what keeps pairs from being duplicated. It does not touch the
     * Story table or the stored count, and any SQLException is ignored.
     */
    public void insertMyCollectStory(String uId, String sId) {
        try {
            // checkStoryExist takes the story id first, the reverse of this method's parameter
            // order.
            boolean exist = checkStoryExist(sId, uId);
            if (!exist) {
                ContentValues v = new ContentValues();
                v.put(MyCollectColumns.STORYID, sId);
                v.put(MyCollectColumns.USER_ID, uId);
                db.insert(TABLE_MYCOLLECT, null, v);
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Saves a batch of collected stories. For each DTO, the Story row is inserted through
     * StoryDBService if it is missing, then the collect pair is added. The count is synced once at
     * the end. A null or empty list returns before a transaction is opened.
     */
    public void insertMyCollectStorys(String uId, List<CategoryStoryResponseDTO> dtos) {
        try {
            if (dtos == null || dtos.size() <= 0) {
                return;
            }
            // The loop and the count sync run inside one transaction on this database.
            // endTransaction in the finally block rolls back unless setTransactionSuccessful was
            // reached, so an exception on any item undoes the batch on this handle.
            db.beginTransaction();
            try {
                for (CategoryStoryResponseDTO dto : dtos) {
                    boolean exist = dbService.checkStoryExist(dto.getId(), uId);
                    if (!exist) {
                        dbService.insertStory(uId, dto);
                    }
                    // Runs even when the Story row already existed, because the collect pair may
                    // still be missing; insertMyCollectStory does its own existence check.
                    insertMyCollectStory(uId, dto.getId());
                }
                synStorysNumber(uId);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Removes all of the user's collections by passing a null story id, which makes
     * deleteCollectStory leave out every story-id condition.
     */
    public void deleteMyCollectStorys(String uId) {
        try {
            deleteCollectStory(uId, null);
        } catch (SQLException e) {
        }
    }

    /**
     * Removes a single collection; an empty sId behaves like deleteMyCollectStorys and clears
     * every collection of the user.
     */
    public void deleteMyCollectStory(String uId, String sId) {
        try {
            deleteCollectStory(uId, sId);
        } catch (SQLException e) {
        }
    }

    /**
     * Shared delete path. It first clears HasCollected, then deletes Story rows that no other list
     * references, then removes the MyCollect pairs, and finally resyncs the count. With a story
     * id, each step is limited to that story. With an empty or null sId, the story-id conditions
     * are left out. All of the user's unreferenced Story rows and all of the user's MyCollect
     * pairs are then removed.
     */
    private void deleteCollectStory(String uId, String sId) {
        try {
            // 我的收藏取消收藏，需要同时删除story表中相应的数据
            // 先将story的collect置为0
            removeCollect(sId, uId);

            // The subquery gathers every story id the user still has in the category, speak,
            // custom, praised, recent-play, download (DownloadId renamed as StoryId) and recommend
            // lists. A Story row is deleted only if its id is in none of them, so stories shown
            // elsewhere are kept.
            StringBuffer wBuffer = new StringBuffer();
            wBuffer.append("StoryId");
            wBuffer.append(" not in(");

            wBuffer.append("Select ");
            wBuffer.append("StoryId");
            wBuffer.append(" from ");
            wBuffer.append("CategoryStory");
            wBuffer.append(" where ");
            wBuffer.append("UserID");
            wBuffer.append(" =? ");

            wBuffer.append(" union Select ");
            wBuffer.append("StoryId");
            wBuffer.append(" from ");
            wBuffer.append("MySpeak");
            wBuffer.append(" where ");
            wBuffer.append("UserId");
            wBuffer.append(" =? ");

            wBuffer.append(" union Select ");
            wBuffer.append("StoryId");
            wBuffer.append(" from ");
            wBuffer.append("MyCustom");
            wBuffer.append(" where ");
            wBuffer.append("UserID");
            wBuffer.append(" =? ");

            wBuffer.append(" union Select ");
            wBuffer.append("StoryId");
            wBuffer.append(" from ");
            wBuffer.append("MyPraised");
            wBuffer.append(" where ");
            wBuffer.append("UserID");
            wBuffer.append(" =? ");

            wBuffer.append(" union Select ");
            wBuffer.append("StoryId");
            wBuffer.append(" from ");
            wBuffer.append("MyRecentPlay");
            wBuffer.append(" where ");
            wBuffer.append("UserID");
            wBuffer.append(" =? ");

            wBuffer.append(" union Select ");
            wBuffer.append("DownloadId");
            wBuffer.append(" as ");
            wBuffer.append("StoryId");
            wBuffer.append(" from ");
            wBuffer.append("MyDownload");
            wBuffer.append(" where ");
            wBuffer.append("UserID");
            wBuffer.append(" =? ");

            wBuffer.append(" union Select ");
            wBuffer.append("StoryId");
            wBuffer.append(" from ");
            wBuffer.append("RecommendStory");
            wBuffer.append(" where ");
            wBuffer.append("UserID");
            wBuffer.append(" =? ");
            wBuffer.append(") and ");

            wBuffer.append("userID");
            // The " =? " added below closes either "userID" or "StoryId", giving "userID =?" or
            // "userID =? and StoryId =?".
            if (!TextUtils.isEmpty(sId)) {
                wBuffer.append(" =? and ");
                wBuffer.append("StoryId");
            }
            wBuffer.append(" =? ");

            String[] whereAgrs;
            // Seven union placeholders plus the userID condition take eight uId arguments; a
            // ninth, sId, is added only when the story-id condition was appended. Adding a table
            // to the union needs one more uId in both arrays.
            if (!TextUtils.isEmpty(sId)) {
                whereAgrs = new String[]{uId, uId, uId, uId, uId, uId, uId, uId, sId};
            } else {
                whereAgrs = new String[]{uId, uId, uId, uId, uId, uId, uId, uId};
            }
            db.delete("Story", wBuffer.toString(), whereAgrs);

            // Same pattern for MyCollect. SQLite matches column names case-insensitively, so
            // "userID" refers to the UserID column created in tableCreate.
            StringBuffer dBuffer = new StringBuffer();
            dBuffer.append("userID");
            if (!TextUtils.isEmpty(sId)) {
                dBuffer.append(" =? and ");
                dBuffer.append(MyCollectColumns.STORYID);
            }
            dBuffer.append(" =? ");

            String[] deleteWhereAgrs;
            if (!TextUtils.isEmpty(sId)) {
                deleteWhereAgrs = new String[]{uId, sId};
            } else {
                deleteWhereAgrs = new String[]{uId};
            }
            db.delete(TABLE_MYCOLLECT, dBuffer.toString(), deleteWhereAgrs);
            // Runs after the MyCollect delete so that the recounted number reflects the removal.
            synStorysNumber(uId);
        } catch (SQLException e) {
        }
    }

    /**
     * Sets HasCollected to 0 on the user's Story row for this story. It runs before the Story
     * delete, so a row kept because another list references it no longer reads as collected.
     */
    private void removeCollect(String sId, String uId) {
        String sql = "update Story set HasCollected=0 where userID=? and StoryId=? ";
        String args[] = new String[]{uId, sId};
        db.execSQL(sql, args);
    }

    /**
     * Deletes only the user's MyCollect pairs. Unlike deleteMyCollectStorys, it leaves Story rows
     * and HasCollected alone, does not resync the count, and lets an SQLException reach the
     * caller.
     */
    public void clearMyCollectStorysRelation(String uId) {
        StringBuffer dBuffer = new StringBuffer();
        dBuffer.append(MyCollectColumns.USER_ID);
        dBuffer.append(" =? ");
        db.delete(TABLE_MYCOLLECT, dBuffer.toString(), new String[]{uId});
    }

    /**
     * Returns true when MyCollect already holds the (sId, uId) pair. It returns false both when
     * there is no match and when an SQLException is caught.
     */
    private boolean checkStoryExist(String sId, String uId) {
        boolean isExist = false;
        Cursor cursor = null;

        try {
            StringBuffer wBuffer = new StringBuffer();
            wBuffer.append(MyCollectColumns.STORYID);
            wBuffer.append("=? and ");
            wBuffer.append(MyCollectColumns.USER_ID);
            wBuffer.append("=? ");
            cursor = db.query(TABLE_MYCOLLECT, new String[]{MyCollectColumns.STORYID},
                    wBuffer.toString(), new String[]{sId, uId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Counts the user's MyCollect rows with count(*); isExist holds that count. Returns 0 when
     * there are no rows or the query fails.
     */
    private int getCollectStorysNumber(String uId) {
        int isExist = 0;
        Cursor cursor = null;

        try {
            StringBuffer wBuffer = new StringBuffer();
            wBuffer.append(" select count(*) from ");
            wBuffer.append(TABLE_MYCOLLECT);
            wBuffer.append(" where ");
            wBuffer.append(MyCollectColumns.USER_ID);
            wBuffer.append(" =? ");
            cursor = db.rawQuery(wBuffer.toString(), new String[]{uId});
            if (cursor != null && cursor.moveToFirst()) {
                isExist = cursor.getInt(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Copies a user's collections to another user id. Only pairs returned by the joined
     * queryMyCollectStorys are copied, which means pairs with a Story row for oldUserId. Each pair
     * is added for newUserId if missing, then newUserId's count is synced. The old user's rows
     * stay in place and no Story rows are copied. When oldUserId has nothing collected, the count
     * is not synced.
     */
    public void synAccountStorys(String oldUserId, String newUserId) {
        LogUtils.getInst().logI("AccountAnony", "同步" + TABLE_MYCOLLECT);
        List<CategoryStoryResponseDTO> dtos = queryMyCollectStorys(oldUserId);
        if (dtos != null && dtos.size() > 0) {
            for (CategoryStoryResponseDTO dto : dtos) {
                boolean exist = checkStoryExist(dto.getId(), newUserId);
                if (!exist) {
                    insertMyCollectStory(newUserId, dto.getId());
                }
            }
            synStorysNumber(newUserId);
        }
    }

    /**
     * Creates MyCollect with an autoincrement _id and text UserID and StoryId columns. IF NOT
     * EXISTS makes repeated calls harmless. There is no unique index, so duplicate pairs are
     * prevented only by checkStoryExist.
     */
    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" CREATE TABLE IF NOT EXISTS ");
        buffer.append(TABLE_MYCOLLECT);
        buffer.append("(");
        buffer.append("_id");
        buffer.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        buffer.append(MyCollectColumns.USER_ID);
        buffer.append(" TEXT,");
        buffer.append(MyCollectColumns.STORYID);
        buffer.append(" TEXT");
        buffer.append(");");
        db.execSQL(buffer.toString());
    }

    /**
     * Drops the table and all collect pairs; Story rows are left alone.
     */
    public static void tableDelete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYCOLLECT);
    }

    public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
    }

    /**
     * Maps one row of queryMyCollectStorysNew to a CategoryStoryDTO. Collect, download and praise
     * counts are stored raw and also as display strings built by StoryUtil. The method always
     * returns a new object; with a null cursor, the object is left unfilled.
     */
    private CategoryStoryDTO getStoryFromCursorByClass(Cursor cursor) {
        CategoryStoryDTO retDto = new CategoryStoryDTO();

        if (cursor != null) {
            StringBuffer sbCreatorNameAndNick = new StringBuffer();
            retDto.setCategoryId(cursor.getString(cursor
                    .getColumnIndex("CategoryId")));
            retDto.setCategoryName(cursor.getString(cursor
                    .getColumnIndex("CategoryName")));

            int collectCount = cursor.getInt(cursor
                    .getColumnIndex("CollectCount"));
            retDto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
            retDto.setCollectCount(collectCount);

            retDto.setCoverUrl(cursor.getString(cursor
                    .getColumnIndex("CoverUrl")));

            retDto.setCreatorNickName(cursor.getString(cursor
                    .getColumnIndex("CreatorNickName")));

            int downloadCount = cursor.getInt(cursor
                    .getColumnIndex("DownloadCount"));
            retDto.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));
            retDto.setDownloadCount(downloadCount);

            // Only a stored value of exactly 1 becomes true. Zero, other numbers and NULL (which
            // getInt reads as 0) become false.
            retDto.setHasCollected(1 == cursor.getInt(cursor
                    .getColumnIndex("HasCollected")));
            retDto.setHasPraised(1 == cursor.getInt(cursor
                    .getColumnIndex("HasPraised")));
            retDto.setId(cursor.getString(cursor
                    .getColumnIndex("StoryId")));

            int praiseCount = cursor.getInt(cursor
                    .getColumnIndex("PraiseCount"));
            retDto.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));
            retDto.setPraiseCount(praiseCount);

            retDto.setMediaType(cursor.getInt(cursor
                    .getColumnIndex("MediaType")));
            retDto.setMediaUrl(cursor.getString(cursor
                    .getColumnIndex("MediaUrl")));

            String name = cursor.getString(cursor
                    .getColumnIndex("Name"));
            retDto.setName(name);
            int timeFormatId;
            // PublishTime text is parsed by TimeUtils.parseTime into a millisecond value and
            // formatted as yyyy-MM-dd with Locale.CHINA. The result is then filled into the
            // store_upload_time_format string resource with String.format. A new SimpleDateFormat
            // is created for each row.
            timeFormatId = R.string.store_upload_time_format;
            String pTime = cursor.getString(cursor
                    .getColumnIndex("PublishTime"));
            SimpleDateFormat formater = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.CHINA);
            retDto.setPublishTimeStr((String.format(
                    mContext.getString(timeFormatId),
                    formater.format(new Date(TimeUtils.parseTime(pTime))))));

            // 收听数格式：正在收听数/总收听数
            StringBuffer tempBuffer = new StringBuffer();
            // Each count is passed through Helpers.getFormatedNumber before the two are joined
            // with "/".
            tempBuffer.append(Helpers.getFormatedNumber(cursor.getInt(cursor
                    .getColumnIndex("PlayingCount"))));
            tempBuffer.append("/");
            tempBuffer.append(Helpers.getFormatedNumber(cursor.getInt(cursor
                    .getColumnIndex("PlayCount"))));
            retDto.setListenStr(tempBuffer.toString());
        }
        return retDto;
    }

    /**
     * Recounts the user's MyCollect rows and writes the number through
     * MyDbService.updateStorysCount, under the id that PlayListUtil gives for the collect
     * playlist. Because getCollectStorysNumber returns 0 on failure, a failed count is also
     * written as 0.
     */
    private void synStorysNumber(String uId) {
        int number = getCollectStorysNumber(uId);
        MyDbService dbService = new MyDbService(mContext);
        dbService.updateStorysCount(uId, PlayListUtil.getInstance().getPlaylistId(PlayListUtil
                .PlayListType.collectPlaylist), number);
    }

    /**
     * MyCollect表的列
     */
    public final class MyCollectColumns {
        public static final String USER_ID = "UserID";
        public static final String STORYID = "StoryId";
    }
}
