/*
 * Stores and reads per-user audited story records in one SQLite table, opened writable from the
 * shared helper when the service is built. Static tableCreate, tableDelete and tableUpdate manage
 * the schema on a database the caller passes in. Instance methods insert lists of records in one
 * transaction, delete by user or by user and story, and read rows back. Rows come back either as
 * AuditStoryDTO entries with a formatted upload time or as PlayControllerDTO entries for playback.
 * Every query filters on the UserID column, so rows for different users share the table.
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
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.my.entity.AuditStoryDTO;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.util.StoryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的审核播读作品数据库服务类
 */
public class MyAuditStoryDBService {

	/**
	 * Table name shared by the schema methods and every query, insert and delete.
	 */
	public static final String TABLE_MYAUDITSTORY = "MyAuditStory";

	private Context mContext;
	private SQLiteDatabase db;

	/**
	 * Column names used alike in the CREATE statement, SELECT text and ContentValues keys.
	 * Renaming one changes the table tableCreate builds, while tables that already exist keep the
	 * old name.
	 */
	public final class MyAuditStoryColumns {

		/** 类别名称 */
		public static final String CATEGORYNAME = "CategoryName";
		/** 封面链接 */
		public static final String COVERURL = "CoverUrl";
		/** 作者名称 */
		public static final String CREATORNICKNAME = "CreatorNickName";
		/** 文本内容 */
		public static final String HTML = "Html";
		/** 类型 */
		public static final String MEDIATYPE = "MediaType";
		/** 链接 */
		public static final String MEDIAURL = "MediaUrl";
		/** 状态 */
		public static final String STATUS = "Status";
		/** 播读作品id */
		public static final String STORYID = "StoryId";
		/** 播读作品名字 */
		public static final String STORYNAME = "StoryName";
		/** 上传时间 */
		public static final String SUBTIME = "SubTime";
		/** 用户id */
		public static final String USER_ID = "UserID";

	}

	public MyAuditStoryDBService(Context context) {
		mContext = context;
		BBSDatabase.DatabaseHelper dbHelper = BBSDatabase
				.getDatabaseHelper(context);
		// The writable handle is opened once per service instance and reused by every method
		// below.
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 查询获取我的播读作品
	 * 
	 * @param userId
	 *            作者ID
	 * @param type
	 *            MediaType.all.value()是全部
	 * @return 播读作品列表
	 */
	public List<PlayControllerDTO> getPlayControllerStorys(String userId, int type) {

		Cursor cursor = null;
		List<PlayControllerDTO> storyLists = new ArrayList<PlayControllerDTO>();
		try {

			StringBuffer sb = new StringBuffer();
			sb.append("select ");
			sb.append(MyAuditStoryColumns.STORYID).append(",");
			sb.append(MyAuditStoryColumns.MEDIATYPE).append(",");
			sb.append(MyAuditStoryColumns.COVERURL).append(",");
			sb.append(MyAuditStoryColumns.HTML).append(",");
			sb.append(MyAuditStoryColumns.STORYID).append(",");
			sb.append(MyAuditStoryColumns.STORYNAME).append(",");
			sb.append(MyAuditStoryColumns.MEDIAURL).append(" ");

			sb.append(" FROM ").append(TABLE_MYAUDITSTORY);
			sb.append(" WHERE ");
			sb.append(MyAuditStoryColumns.USER_ID).append(" =? ");
			// The MediaType filter is added only when type is not the all value. The same test at
			// the rawQuery call must match, so the number of ? placeholders equals the number of
			// arguments. For example, type 2 gives "... UserID =? and MediaType =? order by
			// SubTime" with arguments {userId, "2"}.
			if (type != StoryUtil.MediaType.all.value()) {
				sb.append(" and ").append(MyAuditStoryColumns.MEDIATYPE)
						.append(" =? ");
			}
			// SubTime is a TEXT column, so SQLite orders rows by comparing the stored strings.
			sb.append(" order by ").append(MyAuditStoryColumns.SUBTIME);

			if (type != StoryUtil.MediaType.all.value()) {
				cursor = db.rawQuery(sb.toString(), new String[] { userId,
						type + "" });
			} else {
				cursor = db.rawQuery(sb.toString(), new String[] { userId });
			}
			// moveToFirst is false for an empty result, and an empty list is then returned.
			if ((cursor != null) && cursor.moveToFirst()) {
				do {

					String id = cursor.getString(cursor
							.getColumnIndex(MyAuditStoryColumns.STORYID));
					String name = cursor.getString(cursor
							.getColumnIndex(MyAuditStoryColumns.STORYNAME));

					PlayControllerDTO playerController = new PlayControllerDTO();
					playerController.setId(id);
					playerController.setName(name);
					playerController
							.setMediaType(cursor.getInt(cursor
									.getColumnIndex(MyAuditStoryColumns.MEDIATYPE)));
					playerController
							.setMediaUrl(cursor.getString(cursor
									.getColumnIndex(MyAuditStoryColumns.MEDIAURL)));
					playerController
							.setHtml(cursor.getString(cursor
									.getColumnIndex(MyAuditStoryColumns.HTML)));
					// The media file name reuses the story name column.
					playerController.setMediaFileName(cursor.getString(cursor
							.getColumnIndex(MyAuditStoryColumns.STORYNAME)));
					playerController
							.setCoverUrl(cursor.getString(cursor
									.getColumnIndex(MyAuditStoryColumns.COVERURL)));
					// Every entry built here gets the same fixed category id string.
					playerController
							.setCategoryId("MyAudit_00000000-0000-0000-0000-000000000000");
					storyLists.add(playerController);

				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			// On a query error the rows read so far are still returned.
			e.printStackTrace();
		} finally {
			// Runs on every path, so the cursor is released even after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return storyLists;
	}

	/**
	 * 查询用户的审核作品列表
	 * 
	 * @param userId
	 *            用户ID
	 */
	public List<AuditStoryDTO> queryMyPayStorys(String userId) {
		// There is no ORDER BY here, so rows come back in whatever order SQLite returns them.
		Cursor cursor = null;
		List<AuditStoryDTO> storyLists = new ArrayList<AuditStoryDTO>();
		try {

			StringBuffer sb = new StringBuffer();
			sb.append("select ");
			sb.append(MyAuditStoryColumns.CATEGORYNAME).append(",");
			sb.append(MyAuditStoryColumns.COVERURL).append(",");
			sb.append(MyAuditStoryColumns.CREATORNICKNAME).append(",");
			sb.append(MyAuditStoryColumns.HTML).append(",");
			sb.append(MyAuditStoryColumns.MEDIATYPE).append(",");
			sb.append(MyAuditStoryColumns.MEDIAURL).append(",");
			sb.append(MyAuditStoryColumns.STATUS).append(",");
			sb.append(MyAuditStoryColumns.STORYID).append(",");
			sb.append(MyAuditStoryColumns.STORYNAME).append(",");
			sb.append(MyAuditStoryColumns.SUBTIME).append(" ");

			sb.append(" FROM ").append(TABLE_MYAUDITSTORY);
			sb.append(" WHERE ");
			sb.append(MyAuditStoryColumns.USER_ID).append(" =? ");
			cursor = db.rawQuery(sb.toString(), new String[] { userId });
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					// Maps only the cursor's current row.
					AuditStoryDTO storyPayDTO = getStoryFromCursorByClass(cursor);
					if (storyPayDTO != null) {
						storyLists.add(storyPayDTO);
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
		return storyLists;
	}

	private AuditStoryDTO getStoryFromCursorByClass(Cursor cursor) {
		// The date-only pattern means the displayed upload time drops the time of day.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		AuditStoryDTO retDto = new AuditStoryDTO();
		if (cursor != null) {
			retDto.setCategoryName(cursor.getString(cursor
					.getColumnIndex(MyAuditStoryColumns.CATEGORYNAME)));
			retDto.setCoverUrl(cursor.getString(cursor
					.getColumnIndex(MyAuditStoryColumns.COVERURL)));
			retDto.setCreatorNickName(cursor.getString(cursor
					.getColumnIndex(MyAuditStoryColumns.CREATORNICKNAME)));
			retDto.setHtml(cursor.getString(cursor
					.getColumnIndex(MyAuditStoryColumns.HTML)));
			retDto.setId(cursor.getString(cursor
					.getColumnIndex(MyAuditStoryColumns.STORYID)));
			retDto.setMediaType(cursor.getInt(cursor
					.getColumnIndex(MyAuditStoryColumns.MEDIATYPE)));
			retDto.setMediaUrl(cursor.getString(cursor
					.getColumnIndex(MyAuditStoryColumns.MEDIAURL)));
			retDto.setName(cursor.getString(cursor
					.getColumnIndex(MyAuditStoryColumns.STORYNAME)));
			retDto.setStatus(cursor.getInt(cursor
					.getColumnIndex(MyAuditStoryColumns.STATUS)));
			// The stored SubTime string is converted by TimeUtils.parseTime, formatted as
			// yyyy-MM-dd and placed into the store_upload_time_format resource template. The DTO
			// therefore holds display text, not the raw stored value.
			String subTime = String
					.format(mContext
							.getString(R.string.store_upload_time_format),
							formater.format(new Date(TimeUtils.parseTime(cursor
									.getString(cursor
											.getColumnIndex(MyAuditStoryColumns.SUBTIME))))));
			retDto.setSubTime(subTime);
		}
		return retDto;
	}

	/**
	 * Inserts one row per call without checking for an existing StoryId. Because _id
	 * autoincrements, inserting the same story twice gives two rows.
	 */
	public void insertAuditStory(String userId, AuditStoryDTO storyPayDTO) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(MyAuditStoryColumns.CATEGORYNAME,
					storyPayDTO.getCategoryName());
			initialValues.put(MyAuditStoryColumns.COVERURL,
					storyPayDTO.getCoverUrl());
			initialValues.put(MyAuditStoryColumns.CREATORNICKNAME,
					storyPayDTO.getCreatorNickName());

			initialValues.put(MyAuditStoryColumns.HTML, storyPayDTO.getHtml());
			initialValues.put(MyAuditStoryColumns.MEDIATYPE,
					storyPayDTO.getMediaType());
			initialValues.put(MyAuditStoryColumns.MEDIAURL,
					storyPayDTO.getMediaUrl());
			initialValues.put(MyAuditStoryColumns.STATUS,
					storyPayDTO.getStatus());
			initialValues.put(MyAuditStoryColumns.STORYID, storyPayDTO.getId());
			initialValues.put(MyAuditStoryColumns.STORYNAME,
					storyPayDTO.getName());
			initialValues.put(MyAuditStoryColumns.SUBTIME,
					storyPayDTO.getSubTime());
			initialValues.put(MyAuditStoryColumns.USER_ID, userId);
			db.insert(TABLE_MYAUDITSTORY, null, initialValues);
		} catch (SQLException e) {
		}
	}

	/**
	 * 添加数据库数据
	 */
	public void insertAuditStorys(String userId,
			List<AuditStoryDTO> storyPayDTOlist) {
		try {
			// A null or empty list does nothing and opens no transaction.
			if (storyPayDTOlist != null && storyPayDTOlist.size() > 0) {
				// Wrapping the loop in one transaction commits all rows together. If
				// setTransactionSuccessful is not reached, endTransaction rolls the batch back.
				db.beginTransaction();
				try {
				for (AuditStoryDTO storyPayDTO : storyPayDTOlist) {
					insertAuditStory(userId, storyPayDTO);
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
	 * 删除表中指定用户的所有数据
	 */
	public void deleteAuditStorys(String userId) {
		// A null storyId makes deleteAuditStory build "UserID=?", which removes every row for that
		// user.
		deleteAuditStory(userId, null);
	}

	/**
	 * 删除表中指定数据
	 */
	public void deleteAuditStory(String userId, String storyId) {
		// Builds the WHERE clause. With a storyId it becomes "UserID=? and StoryId=?", and without
		// one it is just "UserID=?".
		StringBuffer sb = new StringBuffer();
		sb.append(MyAuditStoryColumns.USER_ID);
		if (!TextUtils.isEmpty(storyId)) {
			sb.append("=? and ");
			sb.append(MyAuditStoryColumns.STORYID);
		}
		sb.append("=?");
		// Repeats the emptiness test from the clause builder so the argument array matches the
		// placeholders. An empty storyId string is treated like null.
		if (!TextUtils.isEmpty(storyId)) {
			db.delete(TABLE_MYAUDITSTORY, sb.toString(), new String[] { userId,
					storyId });
		} else {
			db.delete(TABLE_MYAUDITSTORY, sb.toString(),
					new String[] { userId });
		}
	}

	/**
	 * _id is the autoincrement key. IF NOT EXISTS makes repeated calls leave an existing table and
	 * its rows untouched.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer createSql = new StringBuffer();
		createSql.append(" CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_MYAUDITSTORY)
				.append("(")
				.append("_id")
				.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(MyAuditStoryColumns.CATEGORYNAME).append(" TEXT,")
				.append(MyAuditStoryColumns.COVERURL).append(" TEXT,")
				.append(MyAuditStoryColumns.CREATORNICKNAME).append(" TEXT,")
				.append(MyAuditStoryColumns.HTML).append(" TEXT,")
				.append(MyAuditStoryColumns.MEDIATYPE).append(" INTEGER,")
				.append(MyAuditStoryColumns.MEDIAURL).append(" TEXT,")
				.append(MyAuditStoryColumns.STATUS).append(" INTEGER,")
				.append(MyAuditStoryColumns.STORYID).append(" TEXT,")
				.append(MyAuditStoryColumns.STORYNAME).append(" TEXT,")
				.append(MyAuditStoryColumns.SUBTIME).append(" TEXT,")
				.append(MyAuditStoryColumns.USER_ID).append(" TEXT);");
		db.execSQL(createSql.toString());
	}

	/**
	 * Removes the table together with all of its rows.
	 */
	public static void tableDelete(SQLiteDatabase db) {
		StringBuffer deleteSql = new StringBuffer();
		deleteSql.append("DROP TABLE IF EXISTS ").append(TABLE_MYAUDITSTORY);
		db.execSQL(deleteSql.toString());

	}

	public static void tableUpdate(SQLiteDatabase db, int dBVersion) {
		// Upgrades from a database version below 23 create the table. Other upgrades leave this
		// table unchanged.
		if (dBVersion < 23) {
			tableCreate(db);
		}
	}
}
