package com.jh.mvp.my.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jh.mvp.Constants;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;

import java.util.ArrayList;
import java.util.List;

/**
 * MyStoryType: the user's play lists ("story types") of the "My" screen. The four built-in
 * lists (IsSystem 1) come first in the order the server gave them, then the user's own lists
 * (IsSystem 0) in the order they were made. A list made offline has a local id and IsUpload 0
 * until the server created it; the stories filed in each list are in MyCustom. A list id of null
 * (a row of the screen that is no list, such as "my audit") matches no stored list.
 */
public class MyDbService {
	public static final String TABLE_MYSTORYTYPE = "MyStoryType";

	public final class MyStoryTypeColumns {
		public static final String USER_ID = "UserID";
		public static final String PLAYLISTID = "PlayListId";
		public static final String NAME = "Name";
		public static final String COUNT = "Count";
		public static final String ISSYSTEM = "IsSystem";
		public static final String ISUPLOAD = "IsUpload";
	}

	private SQLiteDatabase db;

	public MyDbService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYSTORYTYPE).append("(")
				.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(MyStoryTypeColumns.USER_ID).append(" TEXT,")
				.append(MyStoryTypeColumns.PLAYLISTID).append(" TEXT,")
				.append(MyStoryTypeColumns.NAME).append(" TEXT,")
				.append(MyStoryTypeColumns.COUNT).append(" INTEGER,")
				.append(MyStoryTypeColumns.ISSYSTEM).append(" INTEGER,")
				.append(MyStoryTypeColumns.ISUPLOAD).append(" INTEGER")
				.append(");");
		db.execSQL(sql.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYSTORYTYPE);
	}

	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
	}

	public void insertMyStoryType(ExtPlayList ext, String userId) {
		ContentValues values = new ContentValues();
		values.put(MyStoryTypeColumns.USER_ID, userId);
		values.put(MyStoryTypeColumns.PLAYLISTID, ext.getId());
		values.put(MyStoryTypeColumns.NAME, ext.getName());
		values.put(MyStoryTypeColumns.COUNT, ext.getCount());
		values.put(MyStoryTypeColumns.ISSYSTEM, ext.getIsSystem());
		values.put(MyStoryTypeColumns.ISUPLOAD, ext.getIsUpload());
		try {
			// Nothing prevents a second row with the same user and list id.
			db.insert(TABLE_MYSTORYTYPE, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertMyStoryTypes(List<ExtPlayList> types, String userId) {
		// A null list does nothing, and null entries are skipped.
		if (types == null) {
			return;
		}
		// The rows go in under one transaction. insertMyStoryType catches an SQLException itself,
		// so one failing row does not stop the others from being committed.
		db.beginTransaction();
		try {
			for (ExtPlayList ext : types) {
				if (ext != null) {
					insertMyStoryType(ext, userId);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * All lists of the user: built-in ones first, then the user's own.
	 */
	public List<ExtPlayList> getMyStoryTypes(String userId) {
		return query(MyStoryTypeColumns.USER_ID + "=?", new String[] { userId });
	}

	/**
	 * The user's own lists, whether at the server or not.
	 */
	public List<ExtPlayList> getCustomTypes(String userId) {
		return query(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.ISSYSTEM + "=0",
				new String[] { userId });
	}

	public List<ExtPlayList> getUnUploadCustomTypes(String userId) {
		return query(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.ISSYSTEM + "=0 and "
				+ MyStoryTypeColumns.ISUPLOAD + "=0", new String[] { userId });
	}

	public List<ExtPlayList> getUploadedCustomTypes(String userId) {
		return query(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.ISSYSTEM + "=0 and "
				+ MyStoryTypeColumns.ISUPLOAD + "=1", new String[] { userId });
	}

	private List<ExtPlayList> query(String where, String[] args) {
		List<ExtPlayList> types = new ArrayList<ExtPlayList>();
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_MYSTORYTYPE, null, where, args, null, null,
					MyStoryTypeColumns.ISSYSTEM + " desc," + BaseColumns._ID + " asc");
			while (cursor != null && cursor.moveToNext()) {
				ExtPlayList ext = new ExtPlayList();
				ext.setId(cursor.getString(cursor.getColumnIndex(MyStoryTypeColumns.PLAYLISTID)));
				ext.setName(cursor.getString(cursor.getColumnIndex(MyStoryTypeColumns.NAME)));
				ext.setCount(cursor.getInt(cursor.getColumnIndex(MyStoryTypeColumns.COUNT)));
				ext.setIsSystem(cursor.getInt(cursor.getColumnIndex(MyStoryTypeColumns.ISSYSTEM)));
				ext.setIsUpload(cursor.getInt(cursor.getColumnIndex(MyStoryTypeColumns.ISUPLOAD)));
				types.add(ext);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return types;
	}

	/**
	 * The id of the user's list of that name, or null.
	 */
	public String getTypeIdByTypeName(String userId, String name) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_MYSTORYTYPE, new String[] { MyStoryTypeColumns.PLAYLISTID },
					MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.NAME + "=?", new String[] { userId, name },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// With several lists of the same name, which one comes first is not defined, since
				// there is no ORDER BY.
				return cursor.getString(0);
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
	 * Whether the list exists at the server.
	 */
	public boolean checkPlayListIsUpload(String userId, String playlistId) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_MYSTORYTYPE, new String[] { MyStoryTypeColumns.ISUPLOAD },
					MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.PLAYLISTID + "=?",
					new String[] { userId, String.valueOf(playlistId) }, null, null, null);
			// Returns false when there is no row, when IsUpload is not 1, or when the query fails.
			return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1;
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
	 * The stories of the list that the server does not have yet, in the order they were filed;
	 * Order counts from 0.
	 */
	public List<UpdateStoryEntity> getUpdateStoryEntities(String userId, String playlistId) {
		List<UpdateStoryEntity> entities = new ArrayList<UpdateStoryEntity>();
		Cursor cursor = null;
		try {
			cursor = db.query(MyCustomStorysDBService.TABLE_MYCUSTOM,
					new String[] { MyCustomStorysDBService.MyCustomColumns.STORYID },
					MyCustomStorysDBService.MyCustomColumns.USER_ID + "=? and "
							+ MyCustomStorysDBService.MyCustomColumns.PLAYLISTID + "=? and "
							+ MyCustomStorysDBService.MyCustomColumns.IS_UPLOAD + "=0",
					new String[] { userId, String.valueOf(playlistId) }, null, null, BaseColumns._ID + " asc");
			int order = 0;
			while (cursor != null && cursor.moveToNext()) {
				UpdateStoryEntity entity = new UpdateStoryEntity();
				entity.setStoryId(cursor.getString(0));
				// The numbering covers only the unsent stories of this call, not their place among
				// all stories of the list.
				entity.setOrder(order++);
				entities.add(entity);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entities;
	}

	/**
	 * The list made offline under oldId now exists at the server under newId.
	 */
	public void updateMyStoryType(String userId, String oldId, String newId, int isUpload) {
		ContentValues values = new ContentValues();
		values.put(MyStoryTypeColumns.PLAYLISTID, newId);
		// The row is found by its old id; the id and the flag change together in one update.
		values.put(MyStoryTypeColumns.ISUPLOAD, isUpload);
		update(values, userId, oldId);
	}

	/**
	 * Renames the list.
	 */
	public void updateMyStoryType(String userId, String playlistId, String newName) {
		ContentValues values = new ContentValues();
		values.put(MyStoryTypeColumns.NAME, newName);
		update(values, userId, playlistId);
	}

	public void updateStorysCount(String userId, String playlistId, int count) {
		ContentValues values = new ContentValues();
		values.put(MyStoryTypeColumns.COUNT, count);
		update(values, userId, playlistId);
	}

	private void update(ContentValues values, String userId, String playlistId) {
		try {
			// Every row of that user and list id is changed, including duplicates.
			db.update(TABLE_MYSTORYTYPE, values, MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.PLAYLISTID + "=?",
					new String[] { userId, String.valueOf(playlistId) });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteMyStoryType(String playlistId, String userId) {
		delete(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.PLAYLISTID + "=?",
				new String[] { userId, String.valueOf(playlistId) });
	}

	public void deleteMyStoryTypes(String userId) {
		// Removes every list of the user, built-in or own, sent or not; rows in MyCustom are not
		// touched.
		delete(MyStoryTypeColumns.USER_ID + "=?", new String[] { userId });
	}

	/**
	 * Drops the lists that the server has, before the server's list replaces them; lists made
	 * offline stay.
	 */
	public void deleteUploadMyStoryTypes(String userId) {
		// Lists with IsUpload 0 survive, so lists made offline are kept through a refresh from the
		// server.
		delete(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.ISUPLOAD + "=1", new String[] { userId });
	}

	/**
	 * Drops the built-in lists that older versions kept under the screen's own tab ids
	 * (Constants.TAB_MY_STORY ...); the built-in lists now come from the server.
	 */
	public void deleteOldCache(String userId) {
		// The four placeholders match the four tab ids after userId, so adding an id needs another
		// "?".
		delete(MyStoryTypeColumns.USER_ID + "=? and " + MyStoryTypeColumns.PLAYLISTID + " in (?,?,?,?)",
				new String[] { userId, Constants.TAB_MY_STORY, Constants.TAB_MY_FAVORITE, Constants.TAB_DOWNLOAD,
						Constants.TAB_MY_PLAY_LIST });
	}

	private void delete(String where, String[] args) {
		try {
			db.delete(TABLE_MYSTORYTYPE, where, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
