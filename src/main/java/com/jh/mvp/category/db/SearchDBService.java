/*
 * Caches search results by keyword: each SearchResult row pairs a story id with the keyword that
 * found it, while the story details go into the Story table through StoryDBService.
 * insertSearchResultStorys stores a batch in one transaction and refreshes the charge info of each
 * story. getSearchResultStorys joins SearchResult with Story on story id, filters by keyword and
 * by the last logged-in user, and maps each row to a SearchResultStoryDTO with formatted labels
 * and the story name, with keyword matches coloured red. clearSearchResultStorys empties the table
 * for every keyword at once.
 */
package com.jh.mvp.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.category.entity.SRStoryResponseDTO;
import com.jh.mvp.category.entity.SearchResultStoryDTO;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.pay.db.SSChargeInfoDBService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 搜索结果表
 */
public class SearchDBService {

    public static final String TABLE_SEARCHRESULT = "SearchResult";
    /**
     * One writable database shared by the reads, the batch transaction and the clear.
     */
    private SQLiteDatabase db;
    private Context mContext = null;
    private StoryDBService dbService;
    private SSChargeInfoDBService ssInfoDBService;

    public SearchDBService(Context context) {
        mContext = context;
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
        dbService = new StoryDBService(mContext);
        ssInfoDBService = new SSChargeInfoDBService(mContext);
    }

    /**
     * The user filter comes from ILoginService's last user id, not from a parameter; SearchResult
     * has no user column, so that filter applies only to the joined Story rows.
     */
    public List<SearchResultStoryDTO> getSearchResultStorys(String keyValue) {
        List<SearchResultStoryDTO> list = new ArrayList<SearchResultStoryDTO>();
        Cursor cur = null;
        try {
            StringBuffer selectSql = new StringBuffer();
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
                    .append("a.CategoryPath").append(",")
                    .append("a.CategoryName").append(",")
                    .append("a.PlayCount").append(",")
                    .append("a.PlayingCount").append(",")
                    .append("b." + SearchResultColumns.KEYVALUE).append(" ")
                    .append(" FROM  ")
                    .append("Story").append(" a ")
                    .append("INNER JOIN ")
                    .append(SearchDBService.TABLE_SEARCHRESULT).append(" b ")
                    .append("ON a.").append("StoryId")
                    .append("=b.").append(SearchResultColumns.STORYID).append(" ")
                    .append("where b.").append(SearchResultColumns.KEYVALUE).append(" =?  ")
                    .append("and a.").append("userID").append(" =? ");

            // Both values are bound through placeholders, in the order keyword then user id,
            // matching the two ? marks above.
            cur = db.rawQuery(selectSql.toString(),
                    new String[]{
                            keyValue, ILoginService.getIntance().getLastUserId()
                    });

            if (null != cur) {
                if (cur.moveToFirst()) {
                    do {
                        SearchResultStoryDTO dto = getStoryFromCursorByClass(cur);
                        if (null != dto) {
                            list.add(dto);
                        }

                    } while (cur.moveToNext());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        return list;
    }

    /**
     * The list must not be null. No existence check is made, so storing the same keyword and story
     * again adds another SearchResult row, and the join then returns that story once per row.
     */
    public void insertSearchResultStorys(String userId, String keyValue,
                                         List<SRStoryResponseDTO> list) {
        // The transaction is always ended; an exception in the loop rolls it back.
        db.beginTransaction();
        try {
            for (SRStoryResponseDTO sr : list) {
                dbService.insertStory(userId, sr);
                db.insert(SearchDBService.TABLE_SEARCHRESULT, null, getSearchStoryValues(sr.getId(), keyValue));
                // The charge info is cleared, then re-added only for a non-zero cost type, so a
                // story with cost type 0 is left without a charge row.
                ssInfoDBService.delete(userId, false, sr.getId());
                if (0 != sr.getCostType()) {
                    ssInfoDBService.insertStoryChargeInfo(sr.getId(), userId, sr.getCostGold(), sr.getFreeSeconds(), sr.getCostType());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows for all keywords at once; the Story rows written during insertion are not
     * touched.
     */
    public void clearSearchResultStorys() {
        db.delete(TABLE_SEARCHRESULT, null, null);
    }

    private ContentValues getSearchStoryValues(String stroyId, String keyValue) {
        ContentValues cv = new ContentValues();
        cv.put(SearchResultColumns.STORYID, stroyId);
        cv.put(SearchResultColumns.KEYVALUE, keyValue);
        return cv;
    }

    /**
     * Maps one joined row like RecommendedDBService does, and also keeps the raw collect, download
     * and praise counts and CategoryPath. PublishTime is not checked for empty here and goes
     * straight to TimeUtils.parseTime.
     */
    private SearchResultStoryDTO getStoryFromCursorByClass(Cursor cur) {

        SearchResultStoryDTO dto = new SearchResultStoryDTO();

        if (null != cur) {
            StringBuffer value = new StringBuffer();
            String tempValue;
            dto.setCategoryId(cur
                    .getString(cur.getColumnIndex("CategoryId")));

            dto.setCategoryPath(cur.getString(cur
                    .getColumnIndex("CategoryPath")));

            dto.setCategoryName(cur.getString(cur
                    .getColumnIndex("CategoryName")));

            value.append("收藏(")
                    .append(Helpers.getFormatedNumber(cur.getInt(cur
                            .getColumnIndex("CollectCount"))))
                    .append(")");
            dto.setCollectStr(value.toString());
            dto.setCollectCount(cur.getInt(cur
                    .getColumnIndex("CollectCount")));

            tempValue = cur.getString(cur
                    .getColumnIndex("CoverUrl"));
            dto.setCoverUrl(tempValue);

            dto.setCreatorNickName(cur.getString(cur
                    .getColumnIndex("CreatorNickName")));

            value = new StringBuffer();
            value.append("下载(")
                    .append(Helpers.getFormatedNumber(cur.getInt(cur
                            .getColumnIndex("DownloadCount"))))
                    .append(")");
            dto.setDowloadStr(value.toString());
            dto.setDownloadCount(cur
                    .getInt(cur.getColumnIndex("DownloadCount")));
            dto.setHasCollected((cur.getInt(cur
                    .getColumnIndex("HasCollected")) == 1));
            dto.setHasPraised((cur.getInt(cur
                    .getColumnIndex("HasPraised")) == 1));
            dto.setId(cur
                    .getString(cur.getColumnIndex("StoryId")));

            value = new StringBuffer();
            value.append("赞(")
                    .append(Helpers.getFormatedNumber(cur.getInt(cur
                            .getColumnIndex("PraiseCount"))))
                    .append(")");
            dto.setLikeStr(value.toString());

            dto.setPraiseCount(cur.getInt(cur
                    .getColumnIndex("PraiseCount")));
            dto.setMediaType(cur.getInt(cur
                    .getColumnIndex("MediaType")));
            dto.setMediaUrl(cur
                    .getString(cur.getColumnIndex("MediaUrl")));
            dto.setName(cur.getString(cur
                    .getColumnIndex("Name")));

            tempValue = cur.getString(cur
                    .getColumnIndex("PublishTime"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // The yyyy-MM-dd date is inserted as the single argument of the
            // store_upload_time_format resource string.
            String time = String.format(
                    mContext.getString(R.string.store_upload_time_format),
                    sdf.format(new Date(TimeUtils.parseTime(tempValue))));

            dto.setPublishTimeStr(time);

            value = new StringBuffer();
            value.append(Helpers.getFormatedNumber(cur.getInt(cur
                            .getColumnIndex("PlayingCount"))))
                    .append("/")
                    .append(Helpers.getFormatedNumber(cur.getInt(cur
                            .getColumnIndex("PlayCount"))));
            dto.setListenStr(value.toString());
            // 处理关键字高亮

            String name = cur.getString(cur
                    .getColumnIndex("Name"));
            // The keyword comes from the KeyValue column of the join, so the highlight matches the
            // keyword the row was stored under.
            String keyName = cur
                    .getString(cur
                            .getColumnIndex(SearchResultColumns.KEYVALUE));
            SpannableStringBuilder style = analysisHotKey(name, keyName);
            dto.setStoryNameSpan(style);

        }
        return dto;
    }

    /**
     * Case-insensitive, left-to-right scan for non-overlapping matches; returns null if either
     * string is empty. For example, with name "Abcabc" and key "BC", the lowercased arrays are
     * "abcabc" and "bc": a match at 1 colours 1..3, the index jumps to 3, and a match at 4 colours
     * 4..6. A key longer than the name skips the loop and returns the name without a span.
     */
    private SpannableStringBuilder analysisHotKey(String name, String keyName) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(keyName)) {
            return null;
        }
        style.append(name);
        char[] array_src = name.toLowerCase().toCharArray();
        char[] array_key = keyName.toLowerCase().toCharArray();
        int i;
        // The upper bound keeps i + j inside the name array for every key index j.
        for (i = 0; i <= array_src.length - array_key.length; i++) {
            boolean b = true;
            if (array_key[0] == array_src[i]) {
                for (int j = 1; j < array_key.length; j++) {
                    if (array_key[j] != array_src[i + j]) {
                        b = false;
                        break;
                    }
                }
            } else {
                b = false;
            }
            if (b) {
                int start = i;
                int end = start + array_key.length;
                // 0xFFFF0000 is opaque red in ARGB; the exclusive flags keep the span from growing
                // when text is inserted at its edges.
                style.setSpan(new ForegroundColorSpan(0xFFFF0000), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // the loop increment supplies the last step past the match
                i += array_key.length - 1;
            }
        }
        return style;
    }

    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer createTableSQL = new StringBuffer();
        // IF NOT EXISTS makes this do nothing on a database that already has the table.
        createTableSQL.append(" CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_SEARCHRESULT)
                .append("(")
                .append("_id")
                .append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(SearchResultColumns.STORYID).append(" TEXT,")
                .append(SearchResultColumns.KEYVALUE).append(" TEXT);");
        db.execSQL(createTableSQL.toString());
    }

    public static void tableDelete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + SearchDBService.TABLE_SEARCHRESULT);
    }

    /**
     * Column names shared by the table definition, the ContentValues written by
     * getSearchStoryValues and the join in getSearchResultStorys.
     */
    public final class SearchResultColumns {

        /* 对应于story表中的storyid */
        public static final String STORYID = "StoryId";
        /* 对应于搜索关键字 */
        public static final String KEYVALUE = "KeyValue";

    }

    /**
     * Does nothing for any old version, so a database upgrade leaves this table as it is.
     */
    public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
    }
}
