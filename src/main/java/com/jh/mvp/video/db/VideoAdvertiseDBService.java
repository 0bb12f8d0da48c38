/*
 * Keeps video ads in a SQLite table, one row per ad with its type, links, text, local file path,
 * request count, last play time, download flag and length. VideoAdvertiseController swaps out all
 * rows of a type after each fetch, reads them back in insertion order and stamps play times. The
 * static tableCreate, tableDelete and tableUpdate build, drop and upgrade the table on a database
 * handed in.
 */
package com.jh.mvp.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.video.entity.VideoAdvertiseDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频广告缓存：每条广告（前贴、后贴、暂停）及其下载到本地的文件、时长和播放记录
 */
public class VideoAdvertiseDBService {

	public static final String TABLE_VIDEO_ADVERTISE = "VideoAdvertise";

	/**
	 * Writable database from the shared BBSDatabase helper, obtained once in the constructor.
	 */
	private SQLiteDatabase db;

	public VideoAdvertiseDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * The ads of one type, in the order they were stored.
	 */
	public List<VideoAdvertiseDTO> queryAdvertises(int adType) {
		List<VideoAdvertiseDTO> list = new ArrayList<VideoAdvertiseDTO>();
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_VIDEO_ADVERTISE, null, VideoAdvertiseColumns.AD_TYPE + "=?",
					new String[] { String.valueOf(adType) }, null, null, BaseColumns._ID + " asc");
			while (cursor.moveToNext()) {
				VideoAdvertiseDTO dto = new VideoAdvertiseDTO();
				dto.setADId(cursor.getString(cursor.getColumnIndex(VideoAdvertiseColumns.AD_ID)));
				dto.setADType(cursor.getInt(cursor.getColumnIndex(VideoAdvertiseColumns.AD_TYPE)));
				dto.setImageUrl(cursor.getString(cursor.getColumnIndex(VideoAdvertiseColumns.IMAGE_URL)));
				dto.setURL(cursor.getString(cursor.getColumnIndex(VideoAdvertiseColumns.URL)));
				dto.setContent(cursor.getString(cursor.getColumnIndex(VideoAdvertiseColumns.CONTENT)));
				dto.setLocalPath(cursor.getString(cursor.getColumnIndex(VideoAdvertiseColumns.LOCAL_PATH)));
				dto.setCountRequest(cursor.getInt(cursor.getColumnIndex(VideoAdvertiseColumns.COUNT_REQUEST)));
				dto.setLastPlay(cursor.getLong(cursor.getColumnIndex(VideoAdvertiseColumns.LAST_PLAY)));
				// The success flag is stored as 1 or 0.
				dto.setSuccess(cursor.getInt(cursor.getColumnIndex(VideoAdvertiseColumns.SUCCESS)) == 1);
				dto.setDuration(cursor.getInt(cursor.getColumnIndex(VideoAdvertiseColumns.DURATION)));
				list.add(dto);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Replaces the stored ads of one type with the given ones.
	 */
	public void replaceAdvertises(int adType, List<VideoAdvertiseDTO> ads) {
		// Delete and inserts share one transaction: a failure rolls back and the previous ads of
		// the type remain.
		db.beginTransaction();
		try {
			db.delete(TABLE_VIDEO_ADVERTISE, VideoAdvertiseColumns.AD_TYPE + "=?",
					new String[] { String.valueOf(adType) });
			// An empty list just clears the type.
			for (VideoAdvertiseDTO dto : ads) {
				ContentValues cv = new ContentValues();
				cv.put(VideoAdvertiseColumns.AD_ID, dto.getADId());
				// The type comes from the argument, not from the object.
				cv.put(VideoAdvertiseColumns.AD_TYPE, adType);
				cv.put(VideoAdvertiseColumns.IMAGE_URL, dto.getImageUrl());
				cv.put(VideoAdvertiseColumns.URL, dto.getURL());
				cv.put(VideoAdvertiseColumns.CONTENT, dto.getContent());
				cv.put(VideoAdvertiseColumns.LOCAL_PATH, dto.getLocalPath());
				cv.put(VideoAdvertiseColumns.COUNT_REQUEST, dto.getCountRequest());
				cv.put(VideoAdvertiseColumns.LAST_PLAY, dto.getLastPlay());
				cv.put(VideoAdvertiseColumns.SUCCESS, dto.isSuccess() ? 1 : 0);
				cv.put(VideoAdvertiseColumns.DURATION, dto.getDuration());
				db.insert(TABLE_VIDEO_ADVERTISE, null, cv);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Records that an ad was played now.
	 */
	public void updateLastPlay(String adId, int adType, long lastPlay) {
		ContentValues cv = new ContentValues();
		cv.put(VideoAdvertiseColumns.LAST_PLAY, lastPlay);
		try {
			// Matches id and type together; with no matching row nothing changes.
			db.update(TABLE_VIDEO_ADVERTISE, cv, VideoAdvertiseColumns.AD_ID + "=? and "
					+ VideoAdvertiseColumns.AD_TYPE + "=?", new String[] { adId, String.valueOf(adType) });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public final class VideoAdvertiseColumns {
		public static final String AD_ID = "ADId";
		public static final String AD_TYPE = "ADType";
		public static final String IMAGE_URL = "ImageUrl";
		public static final String URL = "URL";
		public static final String CONTENT = "Content";
		public static final String LOCAL_PATH = "LocalPath";
		public static final String COUNT_REQUEST = "CountRequest";
		public static final String LAST_PLAY = "LastPlay";
		public static final String SUCCESS = "Success";
		public static final String DURATION = "Duration";
	}

	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		// The autoincrement primary key is what queryAdvertises orders by.
		sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_VIDEO_ADVERTISE).append("(")
				.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(VideoAdvertiseColumns.AD_ID).append(" TEXT,")
				.append(VideoAdvertiseColumns.AD_TYPE).append(" INTEGER,")
				.append(VideoAdvertiseColumns.IMAGE_URL).append(" TEXT,")
				.append(VideoAdvertiseColumns.URL).append(" TEXT,")
				.append(VideoAdvertiseColumns.CONTENT).append(" TEXT,")
				.append(VideoAdvertiseColumns.LOCAL_PATH).append(" TEXT,")
				.append(VideoAdvertiseColumns.COUNT_REQUEST).append(" INTEGER,")
				.append(VideoAdvertiseColumns.LAST_PLAY).append(" INTEGER,")
				.append(VideoAdvertiseColumns.SUCCESS).append(" INTEGER,")
				.append(VideoAdvertiseColumns.DURATION).append(" INTEGER")
				.append(");");
		db.execSQL(sql.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO_ADVERTISE);
	}

	/**
	 * The table came with this version of the cache; an older database only lacks it.
	 */
	public static void tableUpdate(SQLiteDatabase db, int oldDbVersion) {
		// IF NOT EXISTS means this leaves an existing table and its rows untouched, whatever the
		// old version.
		tableCreate(db);
	}
}
