/*
 * Keeps one profile row per user id in the UserInfo table of the shared BBSDatabase and tracks
 * which row belongs to the anonymous user. Full-profile writes build their values in getValues,
 * which stamps UpdateTime with the current time. Reads go through queryOne, which sorts by
 * UpdateTime descending and maps the first row with getUser. insertUserInfo is an upsert: it tries
 * an update by id and inserts only when no row changed. SQLException is caught and printed
 * everywhere, so a failed write is silent and a failed query returns null.
 */
package com.jh.mvp.more.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jh.common.login.ILoginService;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.more.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * UserInfo table: the profile of each user that used the app on this device, one row per user
 * id. IsAnony marks a user that was stored while nobody was signed in (the anonymous account
 * whose data moves to the account that signs in later).
 */
public class UserDBService {
	public static final String TABLE_USER = "UserInfo";

	/**
	 * USER_ID takes its name from BBSDatabase.BBSBaseColumns rather than a literal here.
	 */
	public final class UserColumns {
		public static final String USER_ID = BBSDatabase.BBSBaseColumns.USER_ID;
		public static final String NAME = "Name";
		public static final String NICKNAME = "NickName";
		public static final String GENDER = "Gender";
		public static final String AGE = "Age";
		public static final String HEADPICURL = "HeadPicUrl";
		public static final String BIRTHDAY = "Birthday";
		public static final String CITYID = "CityId";
		public static final String CITY = "City";
		public static final String STORYCOUNT = "StoryCount";
		public static final String SCHOOL = "School";
		public static final String EMAIL = "Email";
		public static final String COIN = "Coin";
		public static final String SCHOOLGRADE = "SchoolGrade";
		/**
		 * Stored as 1 or 0; getUser treats only exactly 1 as anonymous.
		 */
		public static final String ISANONY = "IsAnony";
		public static final String OWNERID = "OwnerId";
		public static final String OWNERTYPE = "OwnerType";
		public static final String CREATEMEDIAPERMISSION = "CreateMediaPermission";
		public static final String AUDITPASSPERMISSION = "AuditPassPermission";
		public static final String AUDITFAILPERMISSION = "AuditFailPermission";
		public static final String ALLOWADDSTORYBYOTHER = "IsAllowAddStoryByOther";
		public static final String OTHERADDCATEGORYID = "CategoryIdForOtherAddStory";
		public static final String OTHERADDCATEGORYNAME = "CategoryNameForOtherAddStory";
		/**
		 * Milliseconds from System.currentTimeMillis; queryOne returns the row with the largest
		 * value, so the most recently written row wins.
		 */
		public static final String UPDATETIME = "UpdateTime";
	}

	/**
	 * Opened once in the constructor from the shared helper and reused by every method of this
	 * instance.
	 */
	private SQLiteDatabase db;

	public UserDBService(Context context) {
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * IF NOT EXISTS lets this run against a database that already has the table. USER_ID has no
	 * unique constraint, so one row per id depends on insertUserInfo updating before it inserts.
	 * Booleans live in INTEGER columns as 0 or 1.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_USER).append("(")
				.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(UserColumns.USER_ID).append(" TEXT,")
				.append(UserColumns.NAME).append(" TEXT,")
				.append(UserColumns.NICKNAME).append(" TEXT,")
				.append(UserColumns.GENDER).append(" INTEGER,")
				.append(UserColumns.AGE).append(" INTEGER,")
				.append(UserColumns.HEADPICURL).append(" TEXT,")
				.append(UserColumns.BIRTHDAY).append(" INTEGER,")
				.append(UserColumns.CITYID).append(" TEXT,")
				.append(UserColumns.CITY).append(" TEXT,")
				.append(UserColumns.STORYCOUNT).append(" INTEGER,")
				.append(UserColumns.SCHOOL).append(" TEXT,")
				.append(UserColumns.EMAIL).append(" TEXT,")
				.append(UserColumns.COIN).append(" INTEGER,")
				.append(UserColumns.SCHOOLGRADE).append(" INTEGER,")
				.append(UserColumns.ISANONY).append(" INTEGER,")
				.append(UserColumns.OWNERID).append(" TEXT,")
				.append(UserColumns.OWNERTYPE).append(" INTEGER,")
				.append(UserColumns.CREATEMEDIAPERMISSION).append(" INTEGER,")
				.append(UserColumns.AUDITPASSPERMISSION).append(" INTEGER,")
				.append(UserColumns.AUDITFAILPERMISSION).append(" INTEGER,")
				.append(UserColumns.ALLOWADDSTORYBYOTHER).append(" INTEGER,")
				.append(UserColumns.OTHERADDCATEGORYID).append(" TEXT,")
				.append(UserColumns.OTHERADDCATEGORYNAME).append(" TEXT,")
				.append(UserColumns.UPDATETIME).append(" INTEGER")
				.append(");");
		db.execSQL(sql.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {
		// Drops the table together with all stored profiles.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
	}

	/**
	 * Has no steps for any old version, so the table keeps its existing layout.
	 */
	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
	}

	/**
	 * Stores the user, replacing the row of the same id. A user stored while nobody is signed in
	 * is marked anonymous.
	 */
	public void insertUserInfo(UserInfo user) {
		ContentValues values = getValues(user);
		// The flag is added here because getValues leaves it out, which also means updateUserInfo
		// never changes it. Example: a signed-in session with getmAnonyUser false stores 0; the
		// same user saved while signed out stores 1.
		values.put(UserColumns.ISANONY, (user.getmAnonyUser() || !ILoginService.getIntance().isUserLogin()) ? 1 : 0);
		try {
			// If several rows somehow share the id, all of them are overwritten. A result of zero
			// means the id is new, so the row is inserted instead.
			int rows = db.update(TABLE_USER, values, UserColumns.USER_ID + "=?", new String[] { user.getmID() });
			if (rows == 0) {
				db.insert(TABLE_USER, null, values);
			}
		} catch (SQLException e) {
			// The caller is not told that the write failed.
			e.printStackTrace();
		}
	}

	/**
	 * Writes the edited profile of a stored user.
	 */
	public void updateUserInfo(UserInfo user) {
		try {
			// Unlike insertUserInfo, a missing id inserts nothing; the update simply changes zero
			// rows.
			db.update(TABLE_USER, getValues(user), UserColumns.USER_ID + "=?", new String[] { user.getmID() });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only Coin, so UpdateTime keeps its old value and the row's place in queryOne's
	 * ordering does not move.
	 */
	public void updateUserCoin(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put(UserColumns.COIN, user.getmCoin());
		try {
			db.update(TABLE_USER, values, UserColumns.USER_ID + "=?", new String[] { user.getmID() });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public UserInfo queryUserInfo(String userId) {
		// Returns null when no row has the id or the query fails.
		return queryOne(UserColumns.USER_ID + "=?", new String[] { userId });
	}

	/**
	 * The user stored last among the anonymous ones (anony true) or the signed-in ones.
	 */
	public UserInfo queryuserInfo(boolean anony) {
		// Picks the row whose UpdateTime is newest among those with the given flag.
		return queryOne(UserColumns.ISANONY + "=?", new String[] { anony ? "1" : "0" });
	}

	/**
	 * Drops the stored lists and profiles of the other users: with allUsers every other user,
	 * otherwise only the other signed-in ones (the anonymous data is kept for moving to the
	 * account that signed in).
	 */
	public void clearCacheData(String userId, boolean allUsers) {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Example: userId "u1" and allUsers false gives "UserID<>? and IsAnony=0", which
			// matches every other signed-in user. Rows whose UserID is NULL never satisfy <> and
			// are left alone.
			String where = UserColumns.USER_ID + "<>?" + (allUsers ? "" : " and " + UserColumns.ISANONY + "=0");
			cursor = db.query(TABLE_USER, new String[] { UserColumns.USER_ID }, where, new String[] { userId },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The ids are gathered and the cursor closed before any delete, so no row is removed while
		// the cursor is still reading the same table. Each user's cached lists are deleted before
		// the profile row.
		for (String id : ids) {
			BBSDatabase.deleteCache(id);
			deleteUser(id);
		}
	}

	/**
	 * After sign-in the anonymous user's profile is dropped and the signed-in user's row is
	 * marked as not anonymous; its stories are moved by StoryOperateUtils.portInfo2NewUser.
	 */
	public void synAnonymityUserToLoginUser(String anonyUserId, String loginUserId) {
		// A null anonymous id skips the delete. When both ids are equal, the row is kept and only
		// loses its anonymous flag below.
		if (anonyUserId != null && !anonyUserId.equals(loginUserId)) {
			deleteUser(anonyUserId);
		}
		ContentValues values = new ContentValues();
		values.put(UserColumns.ISANONY, 0);
		try {
			// If no row exists yet for loginUserId, nothing changes.
			db.update(TABLE_USER, values, UserColumns.USER_ID + "=?", new String[] { loginUserId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row carrying the id, not just one.
	 */
	private void deleteUser(String userId) {
		try {
			db.delete(TABLE_USER, UserColumns.USER_ID + "=?", new String[] { userId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private UserInfo queryOne(String where, String[] args) {
		Cursor cursor = null;
		try {
			// A null projection loads all columns, which getUser needs because it looks each one
			// up by name.
			cursor = db.query(TABLE_USER, null, where, args, null, null, UserColumns.UPDATETIME + " desc");
			if (cursor != null && cursor.moveToFirst()) {
				// Returning inside the try still runs the finally block, so the cursor is closed
				// on this path too.
				return getUser(cursor);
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
	 * Builds the full-profile values with booleans as 1 or 0. IsAnony is left for the caller to
	 * set.
	 */
	private ContentValues getValues(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put(UserColumns.USER_ID, user.getmID());
		values.put(UserColumns.NAME, user.getmName());
		values.put(UserColumns.NICKNAME, user.getmNickName());
		values.put(UserColumns.GENDER, user.getmGender());
		values.put(UserColumns.AGE, user.getmAge());
		values.put(UserColumns.HEADPICURL, user.getmHeadPicUrl());
		values.put(UserColumns.BIRTHDAY, user.getmBrithday());
		values.put(UserColumns.CITYID, user.getmCityId());
		values.put(UserColumns.CITY, user.getmCity());
		values.put(UserColumns.STORYCOUNT, user.getmStoryCount());
		values.put(UserColumns.SCHOOL, user.getmSchool());
		values.put(UserColumns.EMAIL, user.getmEmail());
		values.put(UserColumns.COIN, user.getmCoin());
		values.put(UserColumns.SCHOOLGRADE, user.getmSchoolGrade());
		values.put(UserColumns.OWNERID, user.getmOwnerId());
		values.put(UserColumns.OWNERTYPE, user.getmOwnerType());
		values.put(UserColumns.CREATEMEDIAPERMISSION, user.ismMVPCreateMediaPermission() ? 1 : 0);
		values.put(UserColumns.AUDITPASSPERMISSION, user.ismMVPAuditStoryPassPermission() ? 1 : 0);
		values.put(UserColumns.AUDITFAILPERMISSION, user.ismMVPAuditStoryFailPermission() ? 1 : 0);
		values.put(UserColumns.ALLOWADDSTORYBYOTHER, user.isIsAllowAddStoryByOther() ? 1 : 0);
		values.put(UserColumns.OTHERADDCATEGORYID, user.getCategoryIdForOtherAddStory());
		values.put(UserColumns.OTHERADDCATEGORYNAME, user.getCategoryNameForOtherAddStory());
		// Each call stamps the current time, so any insert or full update makes the row the newest
		// for queryOne.
		values.put(UserColumns.UPDATETIME, System.currentTimeMillis());
		return values;
	}

	/**
	 * Reverses getValues column by column. UpdateTime is not read back, and IsAnony is set here
	 * even though getValues never writes it.
	 */
	private UserInfo getUser(Cursor cursor) {
		UserInfo user = new UserInfo();
		user.setmID(cursor.getString(cursor.getColumnIndex(UserColumns.USER_ID)));
		user.setmName(cursor.getString(cursor.getColumnIndex(UserColumns.NAME)));
		user.setmNickName(cursor.getString(cursor.getColumnIndex(UserColumns.NICKNAME)));
		user.setmGender(cursor.getInt(cursor.getColumnIndex(UserColumns.GENDER)));
		user.setmAge(cursor.getInt(cursor.getColumnIndex(UserColumns.AGE)));
		user.setmHeadPicUrl(cursor.getString(cursor.getColumnIndex(UserColumns.HEADPICURL)));
		// Read as a long, matching the INTEGER column that getValues fills from getmBrithday.
		user.setmBrithday(cursor.getLong(cursor.getColumnIndex(UserColumns.BIRTHDAY)));
		user.setmCityId(cursor.getString(cursor.getColumnIndex(UserColumns.CITYID)));
		user.setmCity(cursor.getString(cursor.getColumnIndex(UserColumns.CITY)));
		user.setmStoryCount(cursor.getInt(cursor.getColumnIndex(UserColumns.STORYCOUNT)));
		user.setmSchool(cursor.getString(cursor.getColumnIndex(UserColumns.SCHOOL)));
		user.setmEmail(cursor.getString(cursor.getColumnIndex(UserColumns.EMAIL)));
		user.setmCoin(cursor.getInt(cursor.getColumnIndex(UserColumns.COIN)));
		user.setmSchoolGrade(cursor.getInt(cursor.getColumnIndex(UserColumns.SCHOOLGRADE)));
		user.setmAnonyUser(cursor.getInt(cursor.getColumnIndex(UserColumns.ISANONY)) == 1);
		user.setmOwnerId(cursor.getString(cursor.getColumnIndex(UserColumns.OWNERID)));
		user.setmOwnerType(cursor.getInt(cursor.getColumnIndex(UserColumns.OWNERTYPE)));
		user.setmMVPCreateMediaPermission(cursor.getInt(cursor.getColumnIndex(UserColumns.CREATEMEDIAPERMISSION)) == 1);
		user.setmMVPAuditStoryPassPermission(cursor.getInt(cursor.getColumnIndex(UserColumns.AUDITPASSPERMISSION)) == 1);
		user.setmMVPAuditStoryFailPermission(cursor.getInt(cursor.getColumnIndex(UserColumns.AUDITFAILPERMISSION)) == 1);
		user.setIsAllowAddStoryByOther(cursor.getInt(cursor.getColumnIndex(UserColumns.ALLOWADDSTORYBYOTHER)) == 1);
		user.setCategoryIdForOtherAddStory(cursor.getString(cursor.getColumnIndex(UserColumns.OTHERADDCATEGORYID)));
		user.setCategoryNameForOtherAddStory(cursor.getString(cursor.getColumnIndex(UserColumns.OTHERADDCATEGORYNAME)));
		return user;
	}
}
