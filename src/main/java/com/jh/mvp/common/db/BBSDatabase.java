/*
 * Owns the app's single SQLite database. A lazily built static instance holds one SystemFacade and
 * one open helper, and the table services shown here ask it for that helper before reading or
 * writing. The helper hands table creation, dropping and migration to a fixed list of per-table
 * service classes, each with static tableCreate, tableDelete and tableUpdate methods. Alongside
 * the schema it keeps a static list of play list observers, a helper that turns Chinese text into
 * pinyin, and a routine that clears one user's cached rows across many tables.
 */
package com.jh.mvp.common.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.category.db.AuthCategoryDBService;
import com.jh.mvp.category.db.CategoryDBService;
import com.jh.mvp.category.db.EncryptedCategoryDBService;
import com.jh.mvp.category.db.RecommendedDBService;
import com.jh.mvp.category.db.SearchDBService;
import com.jh.mvp.common.utils.HanziToPinyin;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.RealSystemFacade;
import com.jh.mvp.common.utils.SystemFacade;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.db.UploadAttachmentDBService;
import com.jh.mvp.mystory.db.DownloadDBService;
import com.jh.mvp.mystory.db.MyAuditStoryDBService;
import com.jh.mvp.mystory.db.MyCollectStorysDBService;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.jh.mvp.mystory.db.MyPraisedDBService;
import com.jh.mvp.mystory.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.pay.db.MyPayMediaDBService;
import com.jh.mvp.pay.db.MyPaySSIDBServices;
import com.jh.mvp.pay.db.MyPaySpecailDBService;
import com.jh.mvp.pay.db.SSChargeInfoDBService;
import com.jh.mvp.play.db.CommentDBService;
import com.jh.mvp.story.db.CategoryStorysDBService;
import com.jh.mvp.video.db.VideoAdvertiseDBService;

import java.util.ArrayList;
import java.util.List;

/**
 * BBSDatabase 数据库
 */
public class BBSDatabase {

	private static final String TAG = "BBStoryDB";
	/**
	 * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing installs, passing
	 * the stored version as oldVersion.
	 */
	public static final String DATABASE_NAME = "BBStory.db";
	public static final int DATABASE_VERSION = 23;

	/**
	 * Shared static singletons. The private constructor fills all three, and the getters check
	 * them together: if any one is null, a new BBSDatabase is built, and it creates only the
	 * missing ones.
	 */
	private static SystemFacade mSystemFacade;
	private static DatabaseHelper mOpenHelper;
	private static BBSDatabase bbsDatabase;
	// 定义播放列表改变的监听器
	private static List<DBObserver> mPlayListbserver = new ArrayList<DBObserver>();

	/**
	 * onChange carries no details of what changed, so a listener re-reads whatever data it needs.
	 */
	public interface DBObserver {
		void onChange();
	}

	/**
	 * Column names shared by several tables. The private constructor leaves the class usable only
	 * for its constants and the inherited _ID.
	 */
	public static class BBSBaseColumns implements BaseColumns {
		private BBSBaseColumns() {
		}

		public static final String USER_ID = "UserID";
		public static final String STORY_ID = "StoryId";
	}

	/**
	 * Its private constructor means the only instance is the one BBSDatabase creates, opened with
	 * the fixed name and version.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A SQLException from any table is logged and not rethrown. Tables created before the
			// failing one remain, and the calls after it in tableCreate are not reached.
			try {
				tableCreate(db);
			} catch (SQLException e) {
				LogUtils.getInst().logE(TAG, "failed to create db ,exception:" + e.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				// Versions below 14 are rebuilt from scratch, with every table dropped and
				// recreated and all cached rows lost; for example, 12 to 23 takes this path. Going
				// from 20 to 23 instead passes oldVersion 20 to each service's tableUpdate, so it
				// can migrate in place.
				if(oldVersion<14)
				{
					tableDelete(db);
					tableCreate(db);
				}
				else
				{
					tableUpdate(db,oldVersion);
				}
			}

		}

		/**
		 * Runs from onCreate and from the rebuild path of onUpgrade. A new table needs a call
		 * here, in tableDelete and in tableUpdate, so that all three paths cover it.
		 */
		private void tableCreate(SQLiteDatabase db) {
			UserDBService.tableCreate(db);
			StoryDBService.tableCreate(db);
			MyRecentPlayStorysDSBService.tableCreate(db);
			MyPraisedDBService.tableCreate(db);
			MyCollectStorysDBService.tableCreate(db);
			MyCustomStorysDBService.tableCreate(db);
			DownloadDBService.tableCreate(db);
			MySpeakStorysDBService.tableCreate(db);
			CategoryStorysDBService.tableCreate(db);
			SearchDBService.tableCreate(db);
			MyDbService.tableCreate(db);
			CategoryDBService.tableCreate(db);
			FileDBService.tableCreate(db);
			ImageDBService.tableCreate(db);
			CommentDBService.tableCreate(db);
			UploadAttachmentDBService.tableCreate(db);
			VideoAdvertiseDBService.tableCreate(db);
			RecommendedDBService.tableCreate(db);
			EncryptedCategoryDBService.tableCreate(db);
			AuthCategoryDBService.tableCreate(db);
			SSChargeInfoDBService.tableCreate(db);
			MyPaySpecailDBService.tableCreate(db);
			MyPaySSIDBServices.tableCreate(db);
			MyPayMediaDBService.tableCreate(db);
			MyAuditStoryDBService.tableCreate(db);
		}

		/**
		 * Drops the same 25 tables, in the same order as tableCreate.
		 */
		private void tableDelete(SQLiteDatabase db) {
			UserDBService.tableDelete(db);
			StoryDBService.tableDelete(db);
			MyRecentPlayStorysDSBService.tableDelete(db);
			MyPraisedDBService.tableDelete(db);
			MyCollectStorysDBService.tableDelete(db);
			MyCustomStorysDBService.tableDelete(db);
			DownloadDBService.tableDelete(db);
			MySpeakStorysDBService.tableDelete(db);
			CategoryStorysDBService.tableDelete(db);
			SearchDBService.tableDelete(db);
			MyDbService.tableDelete(db);
			CategoryDBService.tableDelete(db);
			FileDBService.tableDelete(db);
			ImageDBService.tableDelete(db);
			CommentDBService.tableDelete(db);
			UploadAttachmentDBService.tableDelete(db);
			VideoAdvertiseDBService.tableDelete(db);
			RecommendedDBService.tableDelete(db);
			EncryptedCategoryDBService.tableDelete(db);
			AuthCategoryDBService.tableDelete(db);
			SSChargeInfoDBService.tableDelete(db);
			MyPaySpecailDBService.tableDelete(db);
			MyPaySSIDBServices.tableDelete(db);
			MyPayMediaDBService.tableDelete(db);
			MyAuditStoryDBService.tableDelete(db);
		}

		/**
		 * Each service decides from oldDbVersion which changes it still needs. Services with an
		 * empty tableUpdate, such as FileDBService and ImageDBService, leave their tables
		 * untouched.
		 */
		private void tableUpdate(SQLiteDatabase db, int oldDbVersion) {
			UserDBService.tableUpdate(db, oldDbVersion);
			StoryDBService.tableUpdate(db, oldDbVersion);
			MyRecentPlayStorysDSBService.tableUpdate(db, oldDbVersion);
			MyPraisedDBService.tableUpdate(db, oldDbVersion);
			MyCollectStorysDBService.tableUpdate(db, oldDbVersion);
			MyCustomStorysDBService.tableUpdate(db, oldDbVersion);
			DownloadDBService.tableUpdate(db, oldDbVersion);
			MySpeakStorysDBService.tableUpdate(db, oldDbVersion);
			CategoryStorysDBService.tableUpdate(db, oldDbVersion);
			SearchDBService.tableUpdate(db, oldDbVersion);
			MyDbService.tableUpdate(db, oldDbVersion);
			CategoryDBService.tableUpdate(db, oldDbVersion);
			FileDBService.tableUpdate(db, oldDbVersion);
			ImageDBService.tableUpdate(db, oldDbVersion);
			CommentDBService.tableUpdate(db, oldDbVersion);
			UploadAttachmentDBService.tableUpdate(db, oldDbVersion);
			VideoAdvertiseDBService.tableUpdate(db, oldDbVersion);
			RecommendedDBService.tableUpdate(db, oldDbVersion);
			EncryptedCategoryDBService.tableUpdate(db, oldDbVersion);
			AuthCategoryDBService.tableUpdate(db, oldDbVersion);
			SSChargeInfoDBService.tableUpdate(db, oldDbVersion);
			MyPaySpecailDBService.tableUpdate(db, oldDbVersion);
			MyPaySSIDBServices.tableUpdate(db, oldDbVersion);
			MyPayMediaDBService.tableUpdate(db, oldDbVersion);
			MyAuditStoryDBService.tableUpdate(db, oldDbVersion);
		}
	}

	/**
	 * Builds the singleton on first use and returns the shared helper. Callers then call
	 * getWritableDatabase on it, which SQLiteOpenHelper answers with the same connection while it
	 * stays open.
	 */
	public static DatabaseHelper getDatabaseHelper(Context context) {
		if (bbsDatabase == null || mSystemFacade == null || mOpenHelper == null) {
			bbsDatabase = new BBSDatabase(context);
		}
		return mOpenHelper;
	}

	/**
	 * Uses the same lazy check as getDatabaseHelper, so either getter can be the first call, and
	 * both leave the database opened.
	 */
	public static SystemFacade getSystemFacade(Context context) {
		if (bbsDatabase == null || mSystemFacade == null || mOpenHelper == null) {
			bbsDatabase = new BBSDatabase(context);
		}
		return mSystemFacade;
	}

	private BBSDatabase(Context context) {

		// Only fields that are still null get filled, so building the instance again keeps an
		// existing helper and facade.
		if (mSystemFacade == null) {
			mSystemFacade = new RealSystemFacade(context);

		}

		if (mOpenHelper == null) {
			mOpenHelper = new DatabaseHelper(context);
			// Opening for write here runs onCreate or onUpgrade at once, so schema work happens
			// during the first getter call rather than at a later query.
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// SQLite foreign key enforcement is per connection and off by default. It is switched
			// on only after onCreate or onUpgrade have run, so only later statements on this
			// connection are checked.
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	/**
	 * Calls each registered observer in registration order on the caller's thread. An observer
	 * that registers or unregisters from inside onChange alters the ArrayList during iteration,
	 * which throws ConcurrentModificationException.
	 */
	public static void callPlaylistObserver() {
		if (mPlayListbserver != null) {
			for (DBObserver observer : mPlayListbserver) {
				observer.onChange();
			}
		}
	}

	/**
	 * There is no duplicate check: an observer registered twice runs twice per notification and
	 * needs two unregister calls.
	 */
	public static void registPlayListObserve(DBObserver observer) {
		mPlayListbserver.add(observer);
	}

	/**
	 * ArrayList.remove drops only the first entry equal to the observer.
	 */
	public static void unregistPlayListObserve(DBObserver observer) {
		if (mPlayListbserver.contains(observer)) {
			mPlayListbserver.remove(observer);
		}
	}

	/**
	 * Returns the input unchanged when the converter yields no tokens. Otherwise it joins the
	 * tokens with no separator; for example, a non-type-2 token with source "A" followed by a type
	 * 2 token with target "GU" gives "AGU".
	 */
	public static String getPinYin(String str) {
		ArrayList<HanziToPinyin.Token> pinyin = HanziToPinyin.getInstance().get(str);
		if (pinyin != null && pinyin.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (HanziToPinyin.Token token : pinyin) {
				// type 2: token carries a pinyin target
				if (2 == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
			str = sb.toString();
		}
		return str;
	}

	/**
	 * Clears one user's cached rows through many table services, built on the application context
	 * so that callers need no Context. The fileCache and imageCache tables are not touched here.
	 */
	public static void deleteCache(String userID) {
		CategoryDBService cds = new CategoryDBService(BBStoryApplication.getInst());
		cds.deleteCategorys(userID);
		CategoryStorysDBService csds = new CategoryStorysDBService(BBStoryApplication.getInst());
		csds.clearCategoryStorysReloation(userID);
		CommentDBService cdbss = new CommentDBService(BBStoryApplication.getInst());
		// Comment replies and comments, like the search results below, are cleared with no user
		// filter, so they are removed for every user.
		cdbss.deleteCommentReplys();
		cdbss.deleteComments();
		MyDbService myds = new MyDbService(BBStoryApplication.getInst());
		myds.deleteMyStoryTypes(userID);
		MyCollectStorysDBService mcsds = new MyCollectStorysDBService(BBStoryApplication.getInst());
		mcsds.clearMyCollectStorysRelation(userID);
		MyPraisedDBService mpds = new MyPraisedDBService(BBStoryApplication.getInst());
		mpds.clearMyPraisedStorysRelation(userID);
		MyRecentPlayStorysDSBService mrpss = new MyRecentPlayStorysDSBService(BBStoryApplication.getInst());
		mrpss.clearMyRecentPlayStorysRelation(userID);
		MySpeakStorysDBService mass = new MySpeakStorysDBService(BBStoryApplication.getInst());
		mass.clearMySpeakStorysRelation(userID);
		RecommendedDBService rds = new RecommendedDBService(BBStoryApplication.getInst());
		rds.delRecommendStorys(userID);
		MyCustomStorysDBService mcus = new MyCustomStorysDBService(BBStoryApplication.getInst());
		mcus.clearMyCustomStorysRelation(userID);
		SearchDBService sds = new SearchDBService(BBStoryApplication.getInst());
		sds.clearSearchResultStorys();
		StoryDBService sdbs = new StoryDBService(BBStoryApplication.getInst());
		sdbs.deleteStorys(userID);
		MyPaySpecailDBService specials = new MyPaySpecailDBService(BBStoryApplication.getInst());
		specials.deleteSpecials(userID);
		MyPayMediaDBService pays = new MyPayMediaDBService(BBStoryApplication.getInst());
		pays.deleteBuyStorys(userID);
	}
}
