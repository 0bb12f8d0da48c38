/*
 * Maps StoryExpandDTO objects to rows of the Story table and back, keyed on the pair of story id
 * and user id. Writes go through getStoryValues and insertStory, which updates the user's row
 * first and inserts only when none matched. Readers take the row of the last signed-in user from
 * ILoginService and turn it into a CategoryStoryResponseDTO or an AudioPlayStoryDTO. The
 * single-field updates target either one user's row or every row of a story id, depending on the
 * where clause each one builds. Each method that catches SQLException prints it and carries on, so
 * its caller sees null, false or no change.
 */
package com.jh.mvp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.common.login.ILoginService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.play.entity.AudioPlayStoryDTO;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;

import java.util.List;

/**
 * The Story table: one row per story and user, holding what the server last said about the story
 * (UserID + StoryId). The per-user lists (CategoryStory, MyCollect, MySpeak, MyCustom, MyPraised,
 * MyRecentPlay, MyDownload, RecommendStory, MyPayMedia, SearchResult) join it on those two
 * columns; charge info sits in SSChargeInfo.
 */
public class StoryDBService {
	public static final String TABLE_STORY = "Story";

	/** Separator of PictureUrlList in its column, as RecommendedDBService reads it. */
	private static final String PICTURE_SEPARATOR = "$";

	/**
	 * A writable database from BBSDatabase's helper, opened once in the constructor and shared by
	 * every method.
	 */
	private SQLiteDatabase db;
	private Context mContext;

	/**
	 * Column names of the Story table, used both to create it and to read cursors by name.
	 */
	public final class StoryColumns {
		public static final String USER_ID = "UserID";
		public static final String STORY_ID = "StoryId";
		public static final String NAME = "Name";
		public static final String NAME_PY = "NamePY";
		public static final String HTML = "Html";
		public static final String TEXT = "Text";
		public static final String PUBLISH_TIME = "PublishTime";
		public static final String CREATOR_ID = "CreatorId";
		public static final String CREATOR_NICKNAME = "CreatorNickName";
		public static final String CATEGORY_ID = "CategoryId";
		public static final String CATEGORY_NAME = "CategoryName";
		public static final String CATEGORY_PATH = "CategoryPath";
		public static final String SERIES_ID = "SeriesId";
		public static final String SERIES_NAME = "SeriesName";
		public static final String COVER_URL = "CoverUrl";
		public static final String PICTURE_URL_LIST = "PictureUrlList";
		public static final String SCRIPT_URL = "ScriptUrl";
		public static final String MEDIA_TYPE = "MediaType";
		public static final String SECONDS = "Seconds";
		public static final String MEDIA_URL = "MediaUrl";
		public static final String MEDIA_FILE_NAME = "MediaFileName";
		public static final String MEDIA_FILE_SIZE = "MediaFileSize";
		public static final String STATUS = "Status";
		public static final String IS_RECOMMENDED = "IsRecommended";
		public static final String APPROVE_STATUS = "ApproveStatus";
		public static final String STORY_ORDER = "storyOrder";
		public static final String PRAISE_COUNT = "PraiseCount";
		public static final String REPORT_COUNT = "ReportCount";
		public static final String COMMENT_COUNT = "CommentCount";
		public static final String COLLECT_COUNT = "CollectCount";
		public static final String READ_COUNT = "ReadCount";
		public static final String READING_COUNT = "ReadingCount";
		public static final String DOWNLOAD_COUNT = "DownloadCount";
		public static final String SHARE_COUNT = "ShareCount";
		public static final String PLAY_COUNT = "PlayCount";
		public static final String PLAYING_COUNT = "PlayingCount";
		public static final String GIFT_COUNT = "GiftCount";
		public static final String GOLD = "Gold";
		public static final String HAS_COLLECTED = "HasCollected";
		public static final String HAS_PRAISED = "HasPraised";
	}

	/** Charge columns of SSChargeInfo that analyticStoryExpandDTO reads when they are joined. */
	private static final String COST_GOLD = "CostGold";
	private static final String COST_TYPE = "CostType";
	private static final String FREE_SECONDS = "FreeSeconds";

	public StoryDBService(Context context) {
		mContext = context;
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * No unique constraint covers StoryId and UserID: insertStory's update-then-insert keeps one
	 * row per pair, not the schema. Seconds and storyOrder are REAL so that fractions survive, and
	 * flags are INTEGER 1 or 0.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_STORY).append("(");
		sql.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		// UserID and StoryId together pick a row; each lookup below filters on both of them, or on
		// StoryId alone.
		sql.append(StoryColumns.USER_ID).append(" TEXT,");
		sql.append(StoryColumns.STORY_ID).append(" TEXT,");
		sql.append(StoryColumns.NAME).append(" TEXT,");
		sql.append(StoryColumns.NAME_PY).append(" TEXT,");
		sql.append(StoryColumns.HTML).append(" TEXT,");
		sql.append(StoryColumns.TEXT).append(" TEXT,");
		sql.append(StoryColumns.PUBLISH_TIME).append(" TEXT,");
		sql.append(StoryColumns.CREATOR_ID).append(" TEXT,");
		sql.append(StoryColumns.CREATOR_NICKNAME).append(" TEXT,");
		sql.append(StoryColumns.CATEGORY_ID).append(" TEXT,");
		sql.append(StoryColumns.CATEGORY_NAME).append(" TEXT,");
		sql.append(StoryColumns.CATEGORY_PATH).append(" TEXT,");
		sql.append(StoryColumns.SERIES_ID).append(" TEXT,");
		sql.append(StoryColumns.SERIES_NAME).append(" TEXT,");
		sql.append(StoryColumns.COVER_URL).append(" TEXT,");
		sql.append(StoryColumns.PICTURE_URL_LIST).append(" TEXT,");
		sql.append(StoryColumns.SCRIPT_URL).append(" TEXT,");
		sql.append(StoryColumns.MEDIA_TYPE).append(" INTEGER,");
		sql.append(StoryColumns.SECONDS).append(" REAL,");
		sql.append(StoryColumns.MEDIA_URL).append(" TEXT,");
		sql.append(StoryColumns.MEDIA_FILE_NAME).append(" TEXT,");
		sql.append(StoryColumns.MEDIA_FILE_SIZE).append(" INTEGER,");
		sql.append(StoryColumns.STATUS).append(" INTEGER,");
		sql.append(StoryColumns.IS_RECOMMENDED).append(" INTEGER,");
		sql.append(StoryColumns.APPROVE_STATUS).append(" INTEGER,");
		sql.append(StoryColumns.STORY_ORDER).append(" REAL,");
		sql.append(StoryColumns.PRAISE_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.REPORT_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.COMMENT_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.COLLECT_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.READ_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.READING_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.DOWNLOAD_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.SHARE_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.PLAY_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.PLAYING_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.GIFT_COUNT).append(" INTEGER,");
		sql.append(StoryColumns.GOLD).append(" INTEGER,");
		sql.append(StoryColumns.HAS_COLLECTED).append(" INTEGER,");
		// The last column carries no trailing comma before the closing parenthesis.
		sql.append(StoryColumns.HAS_PRAISED).append(" INTEGER");
		sql.append(");");
		db.execSQL(sql.toString());
	}

	/**
	 * Drops the table with the rows of every user; tableCreate builds it again empty.
	 */
	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORY);
	}

	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
	}

	/**
	 * The row values of a story for the user. HasCollected and HasPraised are stored as 1 or 0,
	 * the picture list joined with '$', and NamePY is the pinyin of the name for sorting.
	 */
	public ContentValues getStoryValues(StoryExpandDTO story, String userId) {
		ContentValues values = new ContentValues();
		values.put(StoryColumns.USER_ID, userId);
		values.put(StoryColumns.STORY_ID, story.getId());
		values.put(StoryColumns.NAME, story.getName());
		// NamePY is worked out from the name on every write, so it stays in step with Name.
		values.put(StoryColumns.NAME_PY, BBSDatabase.getPinYin(story.getName()));
		values.put(StoryColumns.HTML, story.getHtml());
		values.put(StoryColumns.TEXT, story.getText());
		values.put(StoryColumns.PUBLISH_TIME, story.getPublishTime());
		values.put(StoryColumns.CREATOR_ID, story.getCreatorId());
		values.put(StoryColumns.CREATOR_NICKNAME, story.getCreatorNickName());
		values.put(StoryColumns.CATEGORY_ID, story.getCategoryId());
		values.put(StoryColumns.CATEGORY_NAME, story.getCategoryName());
		values.put(StoryColumns.CATEGORY_PATH, story.getCategoryPath());
		values.put(StoryColumns.SERIES_ID, story.getSeriesId());
		values.put(StoryColumns.SERIES_NAME, story.getSeriesName());
		values.put(StoryColumns.COVER_URL, story.getCoverUrl());
		// A null or empty picture array is stored as NULL, and StringToArray reads that back as
		// null, not as an empty array.
		values.put(StoryColumns.PICTURE_URL_LIST, ArrayToString(story.getPictureUrlList()));
		values.put(StoryColumns.SCRIPT_URL, story.getScriptUrl());
		values.put(StoryColumns.MEDIA_TYPE, story.getMediaType());
		values.put(StoryColumns.SECONDS, story.getSeconds());
		values.put(StoryColumns.MEDIA_URL, story.getMediaUrl());
		values.put(StoryColumns.MEDIA_FILE_NAME, story.getMediaFileName());
		values.put(StoryColumns.MEDIA_FILE_SIZE, story.getMediaFileSize());
		values.put(StoryColumns.STATUS, story.getStatus());
		// Stored as 1 or 0, and read back as true only for 1.
		values.put(StoryColumns.IS_RECOMMENDED, story.isIsRecommended() ? 1 : 0);
		values.put(StoryColumns.APPROVE_STATUS, story.getApproveStatus());
		// orderInCategory goes into the storyOrder column, and analyticStoryExpandDTO reads it
		// back with getDouble.
		values.put(StoryColumns.STORY_ORDER, story.getOrderInCategory());
		values.put(StoryColumns.PRAISE_COUNT, story.getPraiseCount());
		values.put(StoryColumns.REPORT_COUNT, story.getReportCount());
		values.put(StoryColumns.COMMENT_COUNT, story.getCommentCount());
		values.put(StoryColumns.COLLECT_COUNT, story.getCollectCount());
		values.put(StoryColumns.READ_COUNT, story.getReadCount());
		values.put(StoryColumns.READING_COUNT, story.getReadingCount());
		values.put(StoryColumns.DOWNLOAD_COUNT, story.getDownloadCount());
		values.put(StoryColumns.SHARE_COUNT, story.getShareCount());
		values.put(StoryColumns.PLAY_COUNT, story.getPlayCount());
		values.put(StoryColumns.PLAYING_COUNT, story.getPlayingCount());
		values.put(StoryColumns.GIFT_COUNT, story.getGiftCount());
		values.put(StoryColumns.GOLD, story.getGold());
		values.put(StoryColumns.HAS_COLLECTED, story.isHasCollected() ? 1 : 0);
		values.put(StoryColumns.HAS_PRAISED, story.isHasPraised() ? 1 : 0);
		return values;
	}

	/**
	 * Writes the story for the user, replacing the row that the user already has for it.
	 */
	public void insertStory(String userId, StoryExpandDTO story) {
		try {
			ContentValues values = getStoryValues(story, userId);
			// The update runs first, so an existing row keeps its _ID; when 0 rows match, the user
			// has no row for this story yet.
			int rows = db.update(TABLE_STORY, values, whereStoryAndUser(), new String[] { story.getId(), userId });
			if (rows == 0) {
				db.insert(TABLE_STORY, null, values);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Brings the user's row of the story up to the given data; a story the user has no row for
	 * yet is stored.
	 */
	public void updateStory(String userId, StoryExpandDTO story) {
		insertStory(userId, story);
	}

	public void updateStorys(String userId, List<StoryExpandDTO> storys) {
		// Null or empty input returns before any transaction is opened.
		if (storys == null || storys.size() == 0) {
			return;
		}
		// All rows go into one transaction and one commit; insertStory catches SQLException
		// itself, so a failing story does not stop the loop and the others are still committed.
		db.beginTransaction();
		try {
			for (StoryExpandDTO story : storys) {
				insertStory(userId, story);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public boolean checkStoryExist(String storyId, String userId) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_STORY, new String[] { StoryColumns.STORY_ID }, whereStoryAndUser(),
					new String[] { storyId, userId }, null, null, null);
			// moveToFirst is true when at least one row matched.
			return cursor != null && cursor.moveToFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The story as the last signed-in user has it, or null.
	 */
	public StoryExpandDTO queryStory(String storyId) {
		return queryStory(storyId, null);
	}

	/**
	 * Like queryStory, but only a video story is returned.
	 */
	public StoryExpandDTO queryVideoStory(String storyId) {
		return queryStory(storyId, StoryUtil.MediaType.video.value());
	}

	/**
	 * A null mediaType means any media type; otherwise a third placeholder is added and its value
	 * goes third in args, in the order of the ? marks.
	 */
	private StoryExpandDTO queryStory(String storyId, Integer mediaType) {
		Cursor cursor = null;
		try {
			String where = whereStoryAndUser();
			String[] args;
			if (mediaType == null) {
				// Rows are read under the last signed-in user's id, so a story stored only under
				// another user is not found.
				args = new String[] { storyId, ILoginService.getIntance().getLastUserId() };
			} else {
				where = where + " and " + StoryColumns.MEDIA_TYPE + "=?";
				// For a video query the clause becomes StoryId=? and UserID=? and MediaType=?,
				// with the story id, the user id and the enum value as text.
				args = new String[] { storyId, ILoginService.getIntance().getLastUserId(), String.valueOf(mediaType) };
			}
			cursor = db.query(TABLE_STORY, null, where, args, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first matching row is used.
				return analyticStoryExpandDTO(cursor);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * What the player screen shows of the story, from the last signed-in user's row; null when
	 * there is none.
	 */
	public AudioPlayStoryDTO getAudioPlayStory(String storyId) {
		Cursor cursor = null;
		try {
			// It picks the row the same way queryStory does: by the story id and the last
			// signed-in user.
			cursor = db.query(TABLE_STORY, null, whereStoryAndUser(),
					new String[] { storyId, ILoginService.getIntance().getLastUserId() }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				AudioPlayStoryDTO dto = new AudioPlayStoryDTO();
				dto.setId(getString(cursor, StoryColumns.STORY_ID));
				dto.setName(getString(cursor, StoryColumns.NAME));
				dto.setHtml(getString(cursor, StoryColumns.HTML));
				dto.setCategoryId(getString(cursor, StoryColumns.CATEGORY_ID));
				dto.setStatus(getInt(cursor, StoryColumns.STATUS));
				// Flags were stored as 1 or 0, and any other value gives false.
				dto.setHasPraised(getInt(cursor, StoryColumns.HAS_PRAISED) == 1);
				dto.setHasCollected(getInt(cursor, StoryColumns.HAS_COLLECTED) == 1);
				dto.setPraiseCount(getInt(cursor, StoryColumns.PRAISE_COUNT));
				dto.setReportCount(getInt(cursor, StoryColumns.REPORT_COUNT));
				dto.setCommentCount(getInt(cursor, StoryColumns.COMMENT_COUNT));
				dto.setCollectCount(getInt(cursor, StoryColumns.COLLECT_COUNT));
				dto.setDownloadCount(getInt(cursor, StoryColumns.DOWNLOAD_COUNT));
				dto.setShareCount(getInt(cursor, StoryColumns.SHARE_COUNT));
				dto.setPlayCount(getInt(cursor, StoryColumns.PLAY_COUNT));
				dto.setPlayingCount(getInt(cursor, StoryColumns.PLAYING_COUNT));
				dto.setCoverUrl(getString(cursor, StoryColumns.COVER_URL));
				dto.setMediaUrl(getString(cursor, StoryColumns.MEDIA_URL));
				return dto;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Reads a Story row, with the charge columns of SSChargeInfo when the query joined them.
	 * Returns null for a row without a story id.
	 */
	public CategoryStoryResponseDTO analyticStoryExpandDTO(Cursor cursor) {
		// getColumnIndex gives -1 for an absent column, so every Story column read here must be in
		// the cursor; only the three charge columns below are optional.
		String storyId = getString(cursor, StoryColumns.STORY_ID);
		// A row with a null or empty StoryId yields null instead of a DTO.
		if (TextUtils.isEmpty(storyId)) {
			return null;
		}
		CategoryStoryResponseDTO dto = new CategoryStoryResponseDTO();
		dto.setId(storyId);
		dto.setName(getString(cursor, StoryColumns.NAME));
		dto.setStoryNamePy(getString(cursor, StoryColumns.NAME_PY));
		dto.setHtml(getString(cursor, StoryColumns.HTML));
		dto.setText(getString(cursor, StoryColumns.TEXT));
		dto.setPublishTime(getString(cursor, StoryColumns.PUBLISH_TIME));
		dto.setCreatorId(getString(cursor, StoryColumns.CREATOR_ID));
		dto.setCreatorNickName(getString(cursor, StoryColumns.CREATOR_NICKNAME));
		dto.setCategoryId(getString(cursor, StoryColumns.CATEGORY_ID));
		dto.setCategoryName(getString(cursor, StoryColumns.CATEGORY_NAME));
		dto.setCategoryPath(getString(cursor, StoryColumns.CATEGORY_PATH));
		dto.setSeriesId(getString(cursor, StoryColumns.SERIES_ID));
		dto.setSeriesName(getString(cursor, StoryColumns.SERIES_NAME));
		dto.setCoverUrl(getString(cursor, StoryColumns.COVER_URL));
		dto.setPictureUrlList(StringToArray(getString(cursor, StoryColumns.PICTURE_URL_LIST)));
		dto.setScriptUrl(getString(cursor, StoryColumns.SCRIPT_URL));
		dto.setMediaType(getInt(cursor, StoryColumns.MEDIA_TYPE));
		// Seconds and storyOrder are REAL columns, so they are read as float and double instead of
		// through getInt.
		dto.setSeconds(cursor.getFloat(cursor.getColumnIndex(StoryColumns.SECONDS)));
		dto.setMediaUrl(getString(cursor, StoryColumns.MEDIA_URL));
		dto.setMediaFileName(getString(cursor, StoryColumns.MEDIA_FILE_NAME));
		dto.setMediaFileSize(getInt(cursor, StoryColumns.MEDIA_FILE_SIZE));
		dto.setStatus(getInt(cursor, StoryColumns.STATUS));
		dto.setIsRecommended(getInt(cursor, StoryColumns.IS_RECOMMENDED) == 1);
		dto.setApproveStatus(getInt(cursor, StoryColumns.APPROVE_STATUS));
		dto.setOrderInCategory(cursor.getDouble(cursor.getColumnIndex(StoryColumns.STORY_ORDER)));
		dto.setPraiseCount(getInt(cursor, StoryColumns.PRAISE_COUNT));
		dto.setReportCount(getInt(cursor, StoryColumns.REPORT_COUNT));
		dto.setCommentCount(getInt(cursor, StoryColumns.COMMENT_COUNT));
		dto.setCollectCount(getInt(cursor, StoryColumns.COLLECT_COUNT));
		dto.setReadCount(getInt(cursor, StoryColumns.READ_COUNT));
		dto.setReadingCount(getInt(cursor, StoryColumns.READING_COUNT));
		dto.setDownloadCount(getInt(cursor, StoryColumns.DOWNLOAD_COUNT));
		dto.setShareCount(getInt(cursor, StoryColumns.SHARE_COUNT));
		dto.setPlayCount(getInt(cursor, StoryColumns.PLAY_COUNT));
		dto.setPlayingCount(getInt(cursor, StoryColumns.PLAYING_COUNT));
		dto.setGiftCount(getInt(cursor, StoryColumns.GIFT_COUNT));
		dto.setGold(getInt(cursor, StoryColumns.GOLD));
		dto.setHasCollected(getInt(cursor, StoryColumns.HAS_COLLECTED) == 1);
		dto.setHasPraised(getInt(cursor, StoryColumns.HAS_PRAISED) == 1);
		// Each charge column is set only when the cursor has it; otherwise the DTO keeps its
		// default.
		int index = cursor.getColumnIndex(COST_GOLD);
		if (index >= 0) {
			dto.setCostGold(cursor.getLong(index));
		}
		index = cursor.getColumnIndex(COST_TYPE);
		if (index >= 0) {
			dto.setCostType(cursor.getInt(index));
		}
		index = cursor.getColumnIndex(FREE_SECONDS);
		if (index >= 0) {
			dto.setFreeSeconds(cursor.getLong(index));
		}
		return dto;
	}

	/**
	 * Splits a stored picture list on '$'; an empty value gives null.
	 */
	public String[] StringToArray(String value) {
		// Null and empty input both give null.
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		// split takes a regular expression, where $ means end of input, so it is escaped. For
		// example, "a.jpg$b.jpg" gives [a.jpg, b.jpg], and split drops trailing empty pieces.
		return value.split("\\" + PICTURE_SEPARATOR);
	}

	private static String ArrayToString(String[] values) {
		if (values == null || values.length == 0) {
			return null;
		}
		// Joins with the bare separator; for example, [a.jpg, b.jpg] becomes "a.jpg$b.jpg".
		return TextUtils.join(PICTURE_SEPARATOR, values);
	}

	/**
	 * Praise state is kept per user, so only this user's row changes; update does not insert, so a
	 * user with no row stays without one.
	 */
	public void updateStoryPraiseStatus(String storyId, String userId, boolean hasPraised, int praiseCount) {
		ContentValues values = new ContentValues();
		values.put(StoryColumns.HAS_PRAISED, hasPraised ? 1 : 0);
		values.put(StoryColumns.PRAISE_COUNT, praiseCount);
		update(values, whereStoryAndUser(), new String[] { storyId, userId });
	}

	/**
	 * The same per-user pattern as praise, here for the collected flag and its count.
	 */
	public void updateStoryCollectedStatus(String storyId, String userId, boolean hasCollected, int collectCount) {
		ContentValues values = new ContentValues();
		values.put(StoryColumns.HAS_COLLECTED, hasCollected ? 1 : 0);
		values.put(StoryColumns.COLLECT_COUNT, collectCount);
		update(values, whereStoryAndUser(), new String[] { storyId, userId });
	}

	public void updateStoryDownloadStatus(String storyId, String userId, int downloadCount) {
		ContentValues values = new ContentValues();
		values.put(StoryColumns.DOWNLOAD_COUNT, downloadCount);
		update(values, whereStoryAndUser(), new String[] { storyId, userId });
	}

	/**
	 * The share count of the story in every user's row.
	 */
	public void updateStoryShareCount(String storyId, int shareCount) {
		ContentValues values = new ContentValues();
		values.put(StoryColumns.SHARE_COUNT, shareCount);
		update(values, StoryColumns.STORY_ID + "=?", new String[] { storyId });
	}

	public void updateStoryCoverURL(String storyId, String coverUrl) {
		ContentValues values = new ContentValues();
		values.put(StoryColumns.COVER_URL, coverUrl);
		// Like the share count, the cover, the media URL and the media file name are matched on
		// StoryId alone, so every user's copy changes.
		update(values, StoryColumns.STORY_ID + "=?", new String[] { storyId });
	}

	public void updateStoryMediaURL(String storyId, String mediaUrl) {
		ContentValues values = new ContentValues();
		values.put(StoryColumns.MEDIA_URL, mediaUrl);
		update(values, StoryColumns.STORY_ID + "=?", new String[] { storyId });
	}

	public void updateStoryMediaName(String storyId, String mediaFileName) {
		ContentValues values = new ContentValues();
		values.put(StoryColumns.MEDIA_FILE_NAME, mediaFileName);
		update(values, StoryColumns.STORY_ID + "=?", new String[] { storyId });
	}

	/**
	 * A story whose category no longer exists keeps no category.
	 */
	public void clearStoryCategoryInfo(String userId, String storyId) {
		ContentValues values = new ContentValues();
		// Set to empty strings, not NULL.
		values.put(StoryColumns.CATEGORY_ID, "");
		values.put(StoryColumns.CATEGORY_NAME, "");
		update(values, whereStoryAndUser(), new String[] { storyId, userId });
	}

	/**
	 * After an upload the local story row (of any user) takes the server's id and the title,
	 * content and category it was uploaded with.
	 */
	public void uploadStorySucess(String oldStoryId, String newStoryId, String title, String content,
			String categoryId, String categoryName) {
		ContentValues values = new ContentValues();
		values.put(StoryColumns.STORY_ID, newStoryId);
		values.put(StoryColumns.NAME, title);
		// The pinyin is worked out again for the new title, so sorting on NamePY still matches the
		// name.
		values.put(StoryColumns.NAME_PY, BBSDatabase.getPinYin(title));
		values.put(StoryColumns.HTML, content);
		values.put(StoryColumns.CATEGORY_ID, categoryId);
		values.put(StoryColumns.CATEGORY_NAME, categoryName);
		// Matched on the old id only, so each user's copy takes the new id, and a later lookup by
		// oldStoryId finds nothing.
		update(values, StoryColumns.STORY_ID + "=?", new String[] { oldStoryId });
	}

	/**
	 * Drops the user's story rows.
	 */
	public void deleteStorys(String userId) {
		try {
			// Only rows of this user are removed from the Story table; other users' rows stay.
			db.delete(TABLE_STORY, StoryColumns.USER_ID + "=?", new String[] { userId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the field updates: errors are printed and dropped, and the count of changed rows
	 * is not returned, so a caller cannot tell whether any row matched.
	 */
	private void update(ContentValues values, String where, String[] args) {
		try {
			db.update(TABLE_STORY, values, where, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private static String whereStoryAndUser() {
		// The placeholders come in the order story id, then user id; every caller passes its
		// arguments in that order.
		return StoryColumns.STORY_ID + "=? and " + StoryColumns.USER_ID + "=?";
	}

	private static String getString(Cursor cursor, String column) {
		// A NULL cell comes back as null from getString.
		return cursor.getString(cursor.getColumnIndex(column));
	}

	/**
	 * getInt gives 0 for a NULL cell, so a missing count reads as 0 and a missing flag as false.
	 */
	private static int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}
}
