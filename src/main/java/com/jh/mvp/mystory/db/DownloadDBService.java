/*
 * Keeps one row per queued story download in a SQLite table, moves it between status values as
 * progress, completion, failure, pause and resume are reported, and reads rows back joined to the
 * Story table of the same user. Writes match a row by user plus either DownloadId or Uri, so
 * callers may pass the story id or the download address. Most writes skip finished rows, so a late
 * report cannot undo a completed download. Finishing also records the saved file in FileDBService
 * under the story's media url. Every SQL error is printed and swallowed, so writes fail silently
 * and reads return whatever they collected so far.
 */
package com.jh.mvp.mystory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.mvp.R;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * MyDownload: the user's story downloads, keyed by DownloadId (the story id). Status follows the
 * download codes that TransferManager translates: 190 pending, 192 running, 193 paused, 200
 * done, 491 failed. Control is the command last given: 1 pause, 2 run, 3 cancel. The story itself
 * is read from the Story row of the same user.
 */
public class DownloadDBService {
	public static final String TABLE_MYDOWNLOAD = "MyDownload";

	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_PAUSED = 193;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_FAILED = 491;

	/**
	 * Column names of MyDownload; UserID and DownloadId are joined against the Story table's user
	 * and story id columns in success and query.
	 */
	public final class DownloadColumns {
		public static final String USER_ID = "UserID";
		public static final String DOWNLOAD_ID = "DownloadId";
		public static final String URI = "Uri";
		public static final String LOCAL_URI = "LocalURI";
		public static final String TOTAL_BYTES = "TotalBytes";
		public static final String CURRENT_BYTES = "CurrentBytes";
		public static final String STATUS = "Status";
		public static final String CONTROL = "Control";
		public static final String LASTMOD = "Lastmod";
	}

	/**
	 * Opened once in the constructor and shared by every method of the instance.
	 */
	private SQLiteDatabase db;
	private Context mContext;
	/**
	 * Parses the Story half of each joined row in query.
	 */
	private StoryDBService storyDBService;

	public DownloadDBService(Context context) {
		mContext = context;
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
		storyDBService = new StoryDBService(context);
	}

	/**
	 * The schema puts no unique constraint on UserID and DownloadId, so the same story can be
	 * queued twice; updates and deletes then touch every matching row, and the single-row lookups
	 * return the one with the newest Lastmod.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYDOWNLOAD).append("(")
				.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(DownloadColumns.USER_ID).append(" TEXT,")
				.append(DownloadColumns.DOWNLOAD_ID).append(" TEXT,")
				.append(DownloadColumns.URI).append(" TEXT,")
				.append(DownloadColumns.LOCAL_URI).append(" TEXT,")
				.append(DownloadColumns.TOTAL_BYTES).append(" INTEGER,")
				.append(DownloadColumns.CURRENT_BYTES).append(" INTEGER,")
				.append(DownloadColumns.STATUS).append(" INTEGER,")
				.append(DownloadColumns.CONTROL).append(" INTEGER,")
				.append(DownloadColumns.LASTMOD).append(" INTEGER")
				.append(");");
		db.execSQL(sql.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYDOWNLOAD);
	}

	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
	}

	/**
	 * Queues the story for download from url into the file localPath. Returns the new row id, or
	 * -1 when it could not be stored.
	 */
	public long insertUnDownloadStory(String userId, String storyId, String url, String localPath) {
		ContentValues values = new ContentValues();
		values.put(DownloadColumns.USER_ID, userId);
		values.put(DownloadColumns.DOWNLOAD_ID, storyId);
		values.put(DownloadColumns.URI, url);
		values.put(DownloadColumns.LOCAL_URI, localPath);
		values.put(DownloadColumns.TOTAL_BYTES, 0);
		values.put(DownloadColumns.CURRENT_BYTES, 0);
		values.put(DownloadColumns.STATUS, STATUS_PENDING);
		// A new row starts as pending with Control 2, so it counts as unfinished in every query
		// made with downloaded false.
		values.put(DownloadColumns.CONTROL, 2);
		values.put(DownloadColumns.LASTMOD, System.currentTimeMillis());
		try {
			// SQLiteDatabase.insert itself reports failure as -1 without throwing; the catch
			// covers an SQLException raised any other way.
			return db.insert(TABLE_MYDOWNLOAD, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Progress of a download; key is the story id or the download address. A pending row becomes
	 * running; a paused or failed row keeps its status (BBStoryApplication flushes the last
	 * progress right after marking a download failed).
	 */
	public void updateProgress(String userId, String key, long totalBytes, long currentBytes) {
		ContentValues values = new ContentValues();
		values.put(DownloadColumns.TOTAL_BYTES, totalBytes);
		values.put(DownloadColumns.CURRENT_BYTES, currentBytes);
		values.put(DownloadColumns.LASTMOD, System.currentTimeMillis());
		// Passing true leaves a finished row alone, so a progress report arriving after success
		// cannot overwrite its final byte counts.
		updateByKey(userId, key, values, true);
		// The status change runs as a separate update because it must be limited to pending rows,
		// while the byte counts apply to any unfinished status; one where clause could not express
		// both.
		ContentValues running = new ContentValues();
		running.put(DownloadColumns.STATUS, STATUS_RUNNING);
		update(running, DownloadColumns.USER_ID + "=? and (" + DownloadColumns.DOWNLOAD_ID + "=? or "
				+ DownloadColumns.URI + "=?) and " + DownloadColumns.STATUS + "=" + STATUS_PENDING,
				new String[] { userId, key, key });
	}

	/**
	 * A finished download: the row is marked done with the file it was saved to, and the file
	 * is recorded as the local copy of the story's media, where the player looks for it.
	 */
	public void success(String userId, String key, String saveLocation) {
		ContentValues values = new ContentValues();
		values.put(DownloadColumns.STATUS, STATUS_SUCCESS);
		// Control goes to 0 only here; insert, pause and resume always set 1 or 2.
		values.put(DownloadColumns.CONTROL, 0);
		values.put(DownloadColumns.LOCAL_URI, saveLocation);
		values.put(DownloadColumns.LASTMOD, System.currentTimeMillis());
		// Passing false lets a repeated success report on an already finished row still refresh
		// its location and time.
		updateByKey(userId, key, values, false);

		Cursor cursor = null;
		try {
			// The join finds the media url of the story behind this download; when no Story row
			// exists for that user and id, nothing goes into the file cache. Only the first
			// matching row is used.
			cursor = db.rawQuery("select a." + StoryDBService.StoryColumns.MEDIA_URL + " from "
					+ StoryDBService.TABLE_STORY + " a inner join " + TABLE_MYDOWNLOAD + " b on a."
					+ StoryDBService.StoryColumns.STORY_ID + "=b." + DownloadColumns.DOWNLOAD_ID + " and a."
					+ StoryDBService.StoryColumns.USER_ID + "=b." + DownloadColumns.USER_ID + " where b."
					+ DownloadColumns.USER_ID + "=? and (b." + DownloadColumns.DOWNLOAD_ID + "=? or b."
					+ DownloadColumns.URI + "=?)", new String[] { userId, key, key });
			if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
				FileDBService fileDBService = new FileDBService(mContext);
				fileDBService.deleteFileCache(userId, cursor.getString(0));
				fileDBService.insertFileCache(userId, cursor.getString(0), saveLocation);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Control is left unchanged, so a failed row still shows the last command given, for example 2
	 * if it had been running.
	 */
	public void failed(String userId, String key) {
		ContentValues values = new ContentValues();
		values.put(DownloadColumns.STATUS, STATUS_FAILED);
		values.put(DownloadColumns.LASTMOD, System.currentTimeMillis());
		updateByKey(userId, key, values, true);
	}

	/**
	 * The status is set directly from any unfinished state, not only from running; a finished row
	 * is not touched.
	 */
	public void pause(String userId, String storyId) {
		ContentValues values = new ContentValues();
		values.put(DownloadColumns.STATUS, STATUS_PAUSED);
		values.put(DownloadColumns.CONTROL, 1);
		updateByKey(userId, storyId, values, true);
	}

	/**
	 * Sets 192 from any unfinished status, including pending and failed, and marks Control 2.
	 */
	public void resume(String userId, String storyId) {
		ContentValues values = new ContentValues();
		values.put(DownloadColumns.STATUS, STATUS_RUNNING);
		values.put(DownloadColumns.CONTROL, 2);
		updateByKey(userId, storyId, values, true);
	}

	/**
	 * Changes the unfinished rows of the given stories.
	 */
	public void updateUnDownLoadedStory(ContentValues values, String[] storyIds) {
		// An empty array would produce "in ()", which is not valid SQL, so the call does nothing
		// instead.
		if (storyIds == null || storyIds.length == 0) {
			return;
		}
		// Example: ids {"a", "b"} give "Status<>200 and DownloadId in (?,?)". No user filter is
		// added, so matching rows of every user change.
		StringBuffer where = new StringBuffer();
		where.append(DownloadColumns.STATUS).append("<>").append(STATUS_SUCCESS).append(" and ")
				.append(DownloadColumns.DOWNLOAD_ID).append(" in (");
		for (int i = 0; i < storyIds.length; i++) {
			where.append(i == 0 ? "?" : ",?");
		}
		where.append(")");
		update(values, where.toString(), storyIds);
	}

	/**
	 * The caller's clause is used as it is; no user or status filter is added.
	 */
	public void updateUnDownLoadedStory(ContentValues values, String where, String[] whereArgs) {
		update(values, where, whereArgs);
	}

	/**
	 * With unfinishedOnly true the clause is "UserID=? and (DownloadId=? or Uri=?) and
	 * Status<>200"; the key fills both middle placeholders.
	 */
	private void updateByKey(String userId, String key, ContentValues values, boolean unfinishedOnly) {
		StringBuffer where = new StringBuffer();
		where.append(DownloadColumns.USER_ID).append("=? and (").append(DownloadColumns.DOWNLOAD_ID)
				.append("=? or ").append(DownloadColumns.URI).append("=?)");
		if (unfinishedOnly) {
			where.append(" and ").append(DownloadColumns.STATUS).append("<>").append(STATUS_SUCCESS);
		}
		update(values, where.toString(), new String[] { userId, key, key });
	}

	/**
	 * The count of changed rows is discarded, so callers cannot tell whether any row matched.
	 */
	private void update(ContentValues values, String where, String[] whereArgs) {
		try {
			db.update(TABLE_MYDOWNLOAD, values, where, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the partial file named in LocalURI as well as the row.
	 */
	public void deleteUnDownloadStory(String userId, String storyId) {
		delete(userId, storyId, false);
	}

	/**
	 * Removes a finished download with its file.
	 */
	public void deleteDownloadedStory(String userId, String storyId) {
		delete(userId, storyId, true);
	}

	/**
	 * The status filter picks the set: downloaded true touches only finished rows, false only
	 * unfinished ones, so neither delete can remove a row of the other kind.
	 */
	private void delete(String userId, String storyId, boolean downloaded) {
		String where = DownloadColumns.USER_ID + "=? and " + DownloadColumns.DOWNLOAD_ID + "=? and "
				+ DownloadColumns.STATUS + (downloaded ? "=" : "<>") + STATUS_SUCCESS;
		String[] args = new String[] { userId, storyId };
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_MYDOWNLOAD, new String[] { DownloadColumns.LOCAL_URI }, where, args, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String localPath = cursor.getString(0);
				if (!TextUtils.isEmpty(localPath)) {
					// The boolean result of File.delete is ignored, so a file that is already gone
					// does not stop the row from being removed.
					new java.io.File(localPath).delete();
				}
			}
			// Runs after the file loop with the same where clause and arguments, so the rows
			// removed are the ones whose files were just deleted.
			db.delete(TABLE_MYDOWNLOAD, where, args);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public MyDowloadStoryDTO queryUnDownloadStory(String userId, String storyId) {
		List<MyDowloadStoryDTO> list = query(userId, storyId, false);
		// Null when no row matches; with duplicate rows, the one with the newest Lastmod.
		return list.size() > 0 ? list.get(0) : null;
	}

	public MyDowloadStoryDTO queryDownloadedStory(String userId, String storyId) {
		List<MyDowloadStoryDTO> list = query(userId, storyId, true);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * The user's unfinished downloads, newest first.
	 */
	public List<MyDowloadStoryDTO> queryUnDownloadStorys(String userId) {
		return query(userId, null, false);
	}

	/**
	 * The user's finished downloads, newest first.
	 */
	public List<MyDowloadStoryDTO> queryDownloadedStorys(String userId) {
		return query(userId, null, true);
	}

	/**
	 * The inner join leaves out any download row that has no Story row for the same user and id.
	 */
	private List<MyDowloadStoryDTO> query(String userId, String storyId, boolean downloaded) {
		List<MyDowloadStoryDTO> list = new ArrayList<MyDowloadStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			// The download row id and status are aliased so they can be read apart from the Story
			// columns that a.* also selects.
			sql.append("select a.*,b.").append(BaseColumns._ID).append(" as DownloadRowId,b.")
					.append(DownloadColumns.URI).append(",b.").append(DownloadColumns.LOCAL_URI).append(",b.")
					.append(DownloadColumns.TOTAL_BYTES).append(",b.").append(DownloadColumns.CURRENT_BYTES)
					.append(",b.").append(DownloadColumns.STATUS).append(" as DownloadStatus,b.")
					.append(DownloadColumns.CONTROL).append(",b.").append(DownloadColumns.LASTMOD)
					.append(" from ").append(TABLE_MYDOWNLOAD).append(" b inner join ")
					.append(StoryDBService.TABLE_STORY).append(" a on a.")
					.append(StoryDBService.StoryColumns.STORY_ID).append("=b.").append(DownloadColumns.DOWNLOAD_ID)
					.append(" and a.").append(StoryDBService.StoryColumns.USER_ID).append("=b.")
					.append(DownloadColumns.USER_ID).append(" where b.").append(DownloadColumns.USER_ID)
					.append("=? and b.").append(DownloadColumns.STATUS).append(downloaded ? "=" : "<>")
					.append(STATUS_SUCCESS);
			String[] args;
			// A null or empty storyId means every row of the user in the chosen set.
			if (TextUtils.isEmpty(storyId)) {
				args = new String[] { userId };
			} else {
				sql.append(" and b.").append(DownloadColumns.DOWNLOAD_ID).append("=?");
				args = new String[] { userId, storyId };
			}
			sql.append(" order by b.").append(DownloadColumns.LASTMOD).append(" desc");
			cursor = db.rawQuery(sql.toString(), args);
			while (cursor != null && cursor.moveToNext()) {
				// Reads the Story columns from the same cursor; a null result skips the row
				// entirely.
				CategoryStoryResponseDTO story = storyDBService.analyticStoryExpandDTO(cursor);
				if (story == null) {
					continue;
				}
				MyDowloadStoryDTO dto = new MyDowloadStoryDTO(story);
				// The DTO's download id is the row's _ID, not the story id.
				dto.setDownalodID(cursor.getString(cursor.getColumnIndex("DownloadRowId")));
				dto.setDownloadUri(cursor.getString(cursor.getColumnIndex(DownloadColumns.URI)));
				dto.setDownloadLocalURI(cursor.getString(cursor.getColumnIndex(DownloadColumns.LOCAL_URI)));
				dto.setDownloadTotalSize(cursor.getLong(cursor.getColumnIndex(DownloadColumns.TOTAL_BYTES)));
				dto.setDownloadCurrentSize(cursor.getLong(cursor.getColumnIndex(DownloadColumns.CURRENT_BYTES)));
				dto.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("DownloadStatus")));
				dto.setDownloadControl(cursor.getInt(cursor.getColumnIndex(DownloadColumns.CONTROL)));
				// Lastmod is stored as an integer of milliseconds and read back as its digits in
				// text form.
				dto.setDownloadLastmod(cursor.getString(cursor.getColumnIndex(DownloadColumns.LASTMOD)));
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
	 * The user's finished downloads of the media type (all types for MediaType.all), as the story
	 * lists show them, newest first.
	 */
	public List<CategoryStoryDTO> queryDownloadedStorysNew(String userId, StoryUtil.MediaType mediaType) {
		List<CategoryStoryDTO> list = new ArrayList<CategoryStoryDTO>();
		// Each publish time is parsed into milliseconds by TimeUtils, formatted to day precision
		// and put into the store_upload_time_format string.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		for (MyDowloadStoryDTO story : queryDownloadedStorys(userId)) {
			// MediaType.all keeps every row; any other type compares its int value with the
			// story's media type.
			if (!mediaType.equals(StoryUtil.MediaType.all) && story.getMediaType() != mediaType.value()) {
				continue;
			}
			CategoryStoryDTO dto = new CategoryStoryDTO();
			dto.setId(story.getId());
			dto.setName(story.getName());
			dto.setCreatorNickName(story.getCreatorNickName());
			dto.setCategoryId(story.getCategoryId());
			dto.setCategoryName(story.getCategoryName());
			dto.setCoverUrl(story.getCoverUrl());
			dto.setHasPraised(story.isHasPraised());
			dto.setHasCollected(story.isHasCollected());
			dto.setMediaType(story.getMediaType());
			dto.setMediaUrl(story.getMediaUrl());
			dto.setMediaFileName(story.getMediaFileName());
			dto.setCollectCount(story.getCollectCount());
			dto.setCollectStr(StoryUtil.getCollectCountStr(story.getCollectCount()));
			dto.setDownloadCount(story.getDownloadCount());
			dto.setDowloadStr(StoryUtil.getDownloadCountStr(story.getDownloadCount()));
			dto.setPraiseCount(story.getPraiseCount());
			dto.setLikeStr(StoryUtil.getPraiseCountStr(story.getPraiseCount()));
			dto.setPublishTimeStr(String.format(mContext.getString(R.string.store_upload_time_format),
					formater.format(new Date(TimeUtils.parseTime(story.getPublishTime())))));
			// Shown as the formatted playing count, a slash, then the formatted play count.
			dto.setListenStr(Helpers.getFormatedNumber(story.getPlayingCount()) + "/"
					+ Helpers.getFormatedNumber(story.getPlayCount()));
			list.add(dto);
		}
		return list;
	}

	/**
	 * The user's finished downloads of the media type for the player, in the order of the list.
	 */
	public List<PlayControllerDTO> getPlayContrllerStorys(String userId, int mediaType) {
		List<PlayControllerDTO> list = new ArrayList<PlayControllerDTO>();
		for (MyDowloadStoryDTO story : queryDownloadedStorys(userId)) {
			// Same filter as queryDownloadedStorysNew but with a plain int; rows keep the
			// newest-first order of queryDownloadedStorys.
			if (mediaType != StoryUtil.MediaType.all.value() && story.getMediaType() != mediaType) {
				continue;
			}
			PlayControllerDTO dto = new PlayControllerDTO();
			dto.setId(story.getId());
			dto.setName(story.getName());
			dto.setMediaType(story.getMediaType());
			dto.setMediaUrl(story.getMediaUrl());
			dto.setMediaFileName(story.getMediaFileName());
			dto.setCategoryId(story.getCategoryId());
			dto.setCoverUrl(story.getCoverUrl());
			dto.setHtml(story.getHtml());
			list.add(dto);
		}
		return list;
	}
}
