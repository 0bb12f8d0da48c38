/*
 * Caches story comments and their replies in two SQLite tables, using the writable database from
 * BBSDatabase's helper. Writers replace rows by id: a comment or reply whose id is already stored
 * is deleted before the new row goes in, so refreshing a list keeps one row per id. Readers
 * rebuild StoryComment and CommentReply objects from the rows, filtering comments by story and
 * replies by comment id and type. The static tableCreate, tableDelete and tableUpdate take the
 * database as a parameter and need no instance.
 */
package com.jh.mvp.play.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.BBSDatabase.BBSBaseColumns;
import com.jh.mvp.play.entity.CommentReply;
import com.jh.mvp.play.entity.StoryComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论缓存：故事的评论及评论下的回复
 */
public class CommentDBService {

	/**
	 * These table names are also used by the subquery in deleteCommentsAndReplys and by
	 * tableCreate and tableDelete, so renaming one changes all of them.
	 */
	public static final String TABLE_COMMENT = "StoryComment";
	public static final String TABLE_COMMENT_REPLY = "CommentReply";

	/**
	 * Opened once in the constructor; every method of an instance uses this handle, so
	 * insertComment's statements run inside the transaction that insertComments begins on it.
	 */
	private SQLiteDatabase db;

	public CommentDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * The comments of a story, newest first.
	 */
	public List<StoryComment> queryComments(String storyId) {
		// The list is returned even when the query fails or finds nothing, so callers get an empty
		// list, never null.
		List<StoryComment> list = new ArrayList<StoryComment>();
		Cursor cursor = null;
		try {
			// Rows are sorted by the CommentTime text, descending; comments with the same time
			// come in insertion order, because the AUTOINCREMENT _ID grows with each insert.
			cursor = db.query(TABLE_COMMENT, null, BBSBaseColumns.STORY_ID + "=?",
					new String[] { storyId }, null, null,
					CommentColumns.COMMENT_TIME + " desc, " + BaseColumns._ID + " asc");
			while (cursor.moveToNext()) {
				StoryComment comment = new StoryComment();
				comment.setStoryId(cursor.getString(cursor.getColumnIndex(BBSBaseColumns.STORY_ID)));
				comment.setCommentId(cursor.getString(cursor.getColumnIndex(CommentColumns.COMMENT_ID)));
				comment.setCommentContent(cursor.getString(cursor.getColumnIndex(CommentColumns.COMMENT_CONTENT)));
				comment.setCommentTime(cursor.getString(cursor.getColumnIndex(CommentColumns.COMMENT_TIME)));
				comment.setUserId(cursor.getString(cursor.getColumnIndex(CommentColumns.COMMENT_USER_ID)));
				comment.setUserName(cursor.getString(cursor.getColumnIndex(CommentColumns.USER_NAME)));
				comment.setUserPhoto(cursor.getString(cursor.getColumnIndex(CommentColumns.USER_PHOTO)));
				// Only stored columns are restored; the reply list and the display fields of
				// StoryComment stay unset.
				comment.setReplyCount(cursor.getInt(cursor.getColumnIndex(CommentColumns.REPLY_COUNT)));
				list.add(comment);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The cursor is still null if query threw, so it is closed only when it was opened.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * The replies of a comment stored with the given type (0: the replies that come with the
	 * comment list).
	 */
	public List<CommentReply> queryCommentReplys(String commentId, int type) {
		List<CommentReply> list = new ArrayList<CommentReply>();
		Cursor cursor = null;
		try {
			// Type is passed as a string argument; SQLite applies the INTEGER column's affinity to
			// it, so type 0 matches the rows written by insertCommentReplys.
			cursor = db.query(TABLE_COMMENT_REPLY, null, CommentReplyColumns.COMMENT_ID + "=? and "
					+ CommentReplyColumns.TYPE + "=?", new String[] { commentId, String.valueOf(type) },
					null, null, BaseColumns._ID + " asc");
			while (cursor.moveToNext()) {
				CommentReply reply = new CommentReply();
				reply.setStoryId(cursor.getString(cursor.getColumnIndex(BBSBaseColumns.STORY_ID)));
				reply.setCommentId(cursor.getString(cursor.getColumnIndex(CommentReplyColumns.COMMENT_ID)));
				reply.setReplyId(cursor.getString(cursor.getColumnIndex(CommentReplyColumns.REPLY_ID)));
				reply.setReplyContent(cursor.getString(cursor.getColumnIndex(CommentReplyColumns.REPLY_CONTENT)));
				reply.setReplyTime(cursor.getString(cursor.getColumnIndex(CommentReplyColumns.REPLY_TIME)));
				reply.setUserId(cursor.getString(cursor.getColumnIndex(CommentReplyColumns.REPLY_USER_ID)));
				reply.setUserName(cursor.getString(cursor.getColumnIndex(CommentReplyColumns.USER_NAME)));
				reply.setUserPhoto(cursor.getString(cursor.getColumnIndex(CommentReplyColumns.USER_PHOTO)));
				list.add(reply);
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
	 * Stores one comment, with userId in the USER_ID column, replacing any row with the same
	 * comment id in any story. A comment with a null id is only inserted, so storing it twice adds
	 * a duplicate row. SQLException is printed and swallowed, which lets insertComments go on with
	 * the next comment.
	 */
	public void insertComment(String userId, StoryComment comment) {
		ContentValues cv = new ContentValues();
		cv.put(BBSBaseColumns.USER_ID, userId);
		cv.put(BBSBaseColumns.STORY_ID, comment.getStoryId());
		cv.put(CommentColumns.COMMENT_ID, comment.getCommentId());
		cv.put(CommentColumns.COMMENT_CONTENT, comment.getCommentContent());
		cv.put(CommentColumns.COMMENT_TIME, comment.getCommentTime());
		cv.put(CommentColumns.COMMENT_USER_ID, comment.getUserId());
		cv.put(CommentColumns.USER_NAME, comment.getUserName());
		cv.put(CommentColumns.USER_PHOTO, comment.getUserPhoto());
		cv.put(CommentColumns.REPLY_COUNT, comment.getReplyCount());
		try {
			if (comment.getCommentId() != null) {
				db.delete(TABLE_COMMENT, CommentColumns.COMMENT_ID + "=?",
						new String[] { comment.getCommentId() });
			}
			db.insert(TABLE_COMMENT, null, cv);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps all inserts in one transaction, so the rows are written in a single commit. Because
	 * insertComment catches SQLException itself, a failing comment is skipped and the transaction
	 * is still marked successful. Any other exception skips setTransactionSuccessful, and
	 * endTransaction then rolls back every row.
	 */
	public void insertComments(String userId, List<StoryComment> comments) {
		db.beginTransaction();
		try {
			for (StoryComment comment : comments) {
				insertComment(userId, comment);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the replies that came with the comment list (type 0).
	 */
	public void insertCommentReplys(String userId, List<CommentReply> replys) {
		// Unlike in insertComments, the catch sits outside the loop: an SQLException from any
		// reply stops the loop before setTransactionSuccessful, so endTransaction rolls back the
		// replies already written in this call.
		db.beginTransaction();
		try {
			for (CommentReply reply : replys) {
				ContentValues cv = new ContentValues();
				cv.put(BBSBaseColumns.USER_ID, userId);
				cv.put(BBSBaseColumns.STORY_ID, reply.getStoryId());
				cv.put(CommentReplyColumns.COMMENT_ID, reply.getCommentId());
				cv.put(CommentReplyColumns.REPLY_ID, reply.getReplyId());
				cv.put(CommentReplyColumns.REPLY_CONTENT, reply.getReplyContent());
				cv.put(CommentReplyColumns.REPLY_TIME, reply.getReplyTime());
				cv.put(CommentReplyColumns.REPLY_USER_ID, reply.getUserId());
				cv.put(CommentReplyColumns.USER_NAME, reply.getUserName());
				cv.put(CommentReplyColumns.USER_PHOTO, reply.getUserPhoto());
				// Type is always 0 here, and queryCommentReplys must be given 0 to read these rows
				// back.
				cv.put(CommentReplyColumns.TYPE, 0);
				// Replacement goes by reply id alone, across all comments; a null reply id skips
				// the delete.
				if (reply.getReplyId() != null) {
					db.delete(TABLE_COMMENT_REPLY, CommentReplyColumns.REPLY_ID + "=?",
							new String[] { reply.getReplyId() });
				}
				db.insert(TABLE_COMMENT_REPLY, null, cv);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes a story's comments and the replies under them.
	 */
	public void deleteCommentsAndReplys(String storyId) {
		try {
			// Replies are deleted first because the subquery reads the comment table; deleting the
			// comments first would leave only the StoryId clause to find the replies. The OR also
			// removes replies that carry the story id but whose comment row is already gone.
			db.delete(TABLE_COMMENT_REPLY, CommentReplyColumns.COMMENT_ID + " in (select "
					+ CommentColumns.COMMENT_ID + " from " + TABLE_COMMENT + " where "
					+ BBSBaseColumns.STORY_ID + "=?) or " + BBSBaseColumns.STORY_ID + "=?",
					new String[] { storyId, storyId });
			db.delete(TABLE_COMMENT, BBSBaseColumns.STORY_ID + "=?", new String[] { storyId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every cached comment of every story; the replies stay until deleteCommentReplys is
	 * called.
	 */
	public void deleteComments() {
		try {
			db.delete(TABLE_COMMENT, null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteCommentReplys() {
		try {
			db.delete(TABLE_COMMENT_REPLY, null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * These names must match the columns built in tableCreate; CommentReplyColumns reuses
	 * CommentId, UserName and UserPhoto as names for the reply table's own columns.
	 */
	public final class CommentColumns {
		public static final String COMMENT_ID = "CommentId";
		public static final String COMMENT_CONTENT = "CommentContent";
		public static final String COMMENT_TIME = "CommentTime";
		public static final String COMMENT_USER_ID = "CommentUserId";
		public static final String USER_NAME = "UserName";
		public static final String USER_PHOTO = "UserPhoto";
		public static final String REPLY_COUNT = "ReplyCount";
	}

	public final class CommentReplyColumns {
		public static final String COMMENT_ID = "CommentId";
		public static final String REPLY_ID = "ReplyId";
		public static final String REPLY_CONTENT = "ReplyContent";
		public static final String REPLY_TIME = "ReplyTime";
		public static final String REPLY_USER_ID = "ReplyUserId";
		public static final String USER_NAME = "UserName";
		public static final String USER_PHOTO = "UserPhoto";
		/** 0: the replies that come with the comment list */
		public static final String TYPE = "Type";
	}

	/**
	 * Both statements use IF NOT EXISTS, so calling this on a database that already has the tables
	 * changes nothing, and existing tables keep their old columns.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_COMMENT).append("(")
				.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(BBSBaseColumns.USER_ID).append(" TEXT,")
				.append(BBSBaseColumns.STORY_ID).append(" TEXT,")
				.append(CommentColumns.COMMENT_ID).append(" TEXT,")
				.append(CommentColumns.COMMENT_CONTENT).append(" TEXT,")
				.append(CommentColumns.COMMENT_TIME).append(" TEXT,")
				.append(CommentColumns.COMMENT_USER_ID).append(" TEXT,")
				.append(CommentColumns.USER_NAME).append(" TEXT,")
				.append(CommentColumns.USER_PHOTO).append(" TEXT,")
				.append(CommentColumns.REPLY_COUNT).append(" INTEGER")
				.append(");");
		db.execSQL(sql.toString());

		sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_COMMENT_REPLY).append("(")
				.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(BBSBaseColumns.USER_ID).append(" TEXT,")
				.append(BBSBaseColumns.STORY_ID).append(" TEXT,")
				.append(CommentReplyColumns.COMMENT_ID).append(" TEXT,")
				.append(CommentReplyColumns.REPLY_ID).append(" TEXT,")
				.append(CommentReplyColumns.REPLY_CONTENT).append(" TEXT,")
				.append(CommentReplyColumns.REPLY_TIME).append(" TEXT,")
				.append(CommentReplyColumns.REPLY_USER_ID).append(" TEXT,")
				.append(CommentReplyColumns.USER_NAME).append(" TEXT,")
				.append(CommentReplyColumns.USER_PHOTO).append(" TEXT,")
				.append(CommentReplyColumns.TYPE).append(" INTEGER")
				.append(");");
		db.execSQL(sql.toString());
	}

	/**
	 * Drops both tables with all cached rows; tableCreate must run again before the service can
	 * read or write.
	 */
	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENT_REPLY);
	}

	/**
	 * The tables came with this version of the cache; an older database only lacks them.
	 */
	public static void tableUpdate(SQLiteDatabase db, int oldDbVersion) {
		// oldDbVersion is not consulted: creating any missing tables is the whole upgrade.
		tableCreate(db);
	}
}
