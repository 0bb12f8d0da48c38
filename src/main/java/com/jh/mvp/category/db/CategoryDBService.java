/*
 * Caches a user's category tree in SQLite, each row holding one category's id, name, cover url,
 * story count and has-child flag plus the parent id it was saved under. insertCategory also calls
 * the charge-info service for the same category, so one save touches two tables. Reads select
 * either root rows (null parent) or the children of one parent, optionally only those with
 * stories. Schema methods are static and work on a passed database; tableUpdate does nothing and
 * tableAddColumn alters the table for databases older than version 23.
 */
package com.jh.mvp.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.pay.db.SSChargeInfoDBService;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目管理类
 *
 */
public class CategoryDBService {

    private SQLiteDatabase db;
    private SSChargeInfoDBService chargeInfoDBService;
    public static final class CategoryColumns {
        public static final String USER_ID = "userID";
        public static final String CATEGORY_ID = "categoryId";
        public static final String CATEGORY_NAME = "categoryName";
        public static final String CATEGORY_COVERURL = "categoryCoverUrl";
        public static final String CATEGORY_PARENTID = "parentId";
        public static final String CATEGORY_HASCHILD = "HasChild";
        public static final String CATEGORY_STORY_COUNT = "StoryCount";
    }

    public CategoryDBService(Context context) {
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
        chargeInfoDBService = new SSChargeInfoDBService(context);
    }

    public boolean insertCategory(MediaCategoryDTO dto, String userId, String pCategoryId) {

        ContentValues values = new ContentValues();
        values.put(CategoryColumns.USER_ID, userId);
        values.put(CategoryColumns.CATEGORY_ID, dto.getId());
        values.put(CategoryColumns.CATEGORY_NAME, dto.getName());
        values.put(CategoryColumns.CATEGORY_COVERURL, dto.getCoverUrl());
        values.put(CategoryColumns.CATEGORY_STORY_COUNT, dto.getStoryCount());
        // Stored as 1 or 0; getCategorys treats only 1 as true.
        values.put(CategoryColumns.CATEGORY_HASCHILD, dto.isHasChild() ? 1 : 0);
        values.put(CategoryColumns.CATEGORY_PARENTID, pCategoryId);

        // The charge-info delete for this user and category runs on every save, before the
        // category row is written; a special charge entry is added back only when the cost type is
        // nonzero, so a category saved with cost type 0 gets no new entry from this call.
        chargeInfoDBService.delete(userId, true, dto.getId());
        if (dto.getCostType() != 0) {
            chargeInfoDBService.insertSpecialChargeInfo(dto.getId(), userId, dto.getCostGold(), dto.getFreeStoryCount(), dto.getCostType());
        }

        // Values omit _ID and no other column is unique, so each call adds a new row rather than
        // replacing one; a null userId breaks the NOT NULL rule and the result is false.
        return db.insertWithOnConflict(TABLE_CATEGORY, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Every item is saved under the same parent id; per-item results are ignored and true is
     * returned regardless.
     */
    public boolean insertCategorys(List<MediaCategoryDTO> categorys, String userId, String pCategoryId) {

        for (MediaCategoryDTO category : categorys) {

            insertCategory(category, userId, pCategoryId);
        }

        return true;
    }

    /**
     * Removes the user's rows saved under this parent; root rows have a null parent, which an '=
     * ?' test never matches, so they go only through deleteCategorys.
     */
    public void deleteCategory(String userId, String pCategoryId) {

        String whereClause = CategoryColumns.USER_ID.concat(" = ? ").concat(" and ").concat(CategoryColumns.CATEGORY_PARENTID).concat(" = ? ");
        db.delete(TABLE_CATEGORY, whereClause, new String[]{userId, pCategoryId});

    }

    public void deleteCategorys(String userId) {

        String whereClause = CategoryColumns.USER_ID.concat(" = ? ");
        db.delete(TABLE_CATEGORY, whereClause, new String[]{userId});

    }

    public List<MediaCategoryDTO> getCategorys(String userId, String pCategoryId, boolean isAllCategory) {

        List<MediaCategoryDTO> categoryDTOs = new ArrayList<MediaCategoryDTO>();
        String typeSel = null;
        String[] typeSelArgs = null;
        Cursor cursor = null;
        String[] typeColum = new String[]{CategoryColumns.CATEGORY_ID, CategoryColumns.CATEGORY_NAME, CategoryColumns.CATEGORY_COVERURL, CategoryColumns.CATEGORY_STORY_COUNT,
                CategoryColumns.CATEGORY_PARENTID, CategoryColumns.CATEGORY_HASCHILD};

        // TextUtils.isEmpty treats both null and "" as empty, so either selects root categories
        // (parentId is null); otherwise children are selected, e.g. userId "u1" with pCategoryId
        // "7" matches rows with userID u1 and parentId 7.
        if (TextUtils.isEmpty(pCategoryId)) {
            typeSel = TABLE_CATEGORY.concat(".").concat(CategoryColumns.USER_ID) + " =? and " + CategoryColumns.CATEGORY_PARENTID + " is null ";
            typeSelArgs = new String[]{userId};

        } else {
            typeSel = TABLE_CATEGORY.concat(".").concat(CategoryColumns.USER_ID) + " =?  and  "
                    + TABLE_CATEGORY.concat(".").concat(CategoryColumns.CATEGORY_PARENTID) + " =?  and " + CategoryColumns.CATEGORY_PARENTID + " is not null ";
            typeSelArgs = new String[]{userId, pCategoryId};

        }

        // When false, categories whose stored story count is 0 or below are left out.
        if (!isAllCategory) {
            typeSel += " and " + CategoryColumns.CATEGORY_STORY_COUNT + " >0 ";
        }

        try {
            cursor = db.query(TABLE_CATEGORY, typeColum, typeSel, typeSelArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaCategoryDTO dto = new MediaCategoryDTO();
                    if (cursor != null) {

                        dto.setId(cursor.getString(cursor.getColumnIndex(CategoryColumns.CATEGORY_ID)));
                        dto.setName(cursor.getString(cursor.getColumnIndex(CategoryColumns.CATEGORY_NAME)));
                        dto.setCoverUrl(cursor.getString(cursor.getColumnIndex(CategoryColumns.CATEGORY_COVERURL)));
                        dto.setStoryCount(cursor.getInt(cursor.getColumnIndex(CategoryColumns.CATEGORY_STORY_COUNT)));
                        dto.setHasChild((cursor.getInt(cursor.getColumnIndex(CategoryColumns.CATEGORY_HASCHILD))) == 1);

                        categoryDTOs.add(dto);

                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // A read error is printed and the rows already added are returned.
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categoryDTOs;

    }

    public final static String TABLE_CATEGORY = "category";

    public static void tableCreate(SQLiteDatabase db) {
        StringBuffer sbSql = new StringBuffer();
        // _ID is the only key and is generated, so the table itself never rejects a repeated
        // category; HasChild and StoryCount default to 0.
        sbSql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_CATEGORY).append("(").append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                .append(CategoryColumns.USER_ID).append(" TEXT NOT NULL,").append(CategoryColumns.CATEGORY_ID).append(" TEXT,").append(CategoryColumns.CATEGORY_NAME).append(" TEXT,")
                .append(CategoryColumns.CATEGORY_COVERURL).append(" TEXT,").append(CategoryColumns.CATEGORY_HASCHILD).append(" INTEGER DEFAULT 0,").append(CategoryColumns.CATEGORY_PARENTID)
                .append(" TEXT,").append(CategoryColumns.CATEGORY_STORY_COUNT).append(" INTEGER DEFAULT 0);");

        db.execSQL(sbSql.toString());
    }

    public static void tableDelete(SQLiteDatabase db) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
    }

    public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
    }

    /**
     * 为表添加一个字段
     *
     * @param db
     * @param columnName 字段名称
     * @param columnType 字段类型
     * @param oldVersion 旧版本
     */
    public static void tableAddColumn(SQLiteDatabase db, String columnName, String columnType, int oldVersion) {
        // Skipped for databases at version 23 or later; adding a column that already exists makes
        // execSQL throw.
        if (oldVersion < 23) {
            StringBuffer sb = new StringBuffer();
            sb.append(" alter table ");
            sb.append(TABLE_CATEGORY);
            sb.append(" add ");
            sb.append(columnName);
            // columnType follows columnName with no separator, so it must begin with a space:
            // columnName "extra" with columnType " TEXT" gives " alter table category add extra
            // TEXT".
            sb.append(columnType);
            db.execSQL(sb.toString());
        }

    }
}
