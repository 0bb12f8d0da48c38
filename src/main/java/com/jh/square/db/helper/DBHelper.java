/*
 * Owns the single SQLite database for the square module. getInstance builds one helper, whose
 * constructor opens the database and stores it in the public mDB field that the DAOs use directly.
 * Opening runs onCreate on a fresh install, which creates the notice, comment, praise, hot content
 * and topic tables, or onUpgrade when the stored version is lower. selectSql builds the query text
 * that the DAOs pass to rawQuery.
 */
package com.jh.square.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	// 当前数据库版本
	private static final int DB_VERSION = 2;
	// 数据名称
	private static final String DB_NAME = "appsquare.db";
	private Context con;
	public SQLiteDatabase mDB = null;

	private static DBHelper mInstance = null;

	/**
	 * 单例
	 * 
	 * @param context
	 * @return DBHelper
	 */
	public static synchronized DBHelper getInstance(Context context) {
		// The first caller's Context is kept; contexts passed later are ignored.
		if (mInstance == null) {
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}

	/**
	 * 私有构造器，优先打开可写数据库，失败时打开只读数据库
	 * 
	 * @param context
	 * @throws SQLiteException
	 */
	private DBHelper(Context context) throws SQLiteException {
		super(context, DB_NAME, null, DB_VERSION);
		con = context;
		try {
			// Opening in the constructor makes mDB non-null for the DAOs; if the writable open
			// throws, getReadableDatabase is tried, and an exception from that leaves the
			// constructor.
			mDB = this.getWritableDatabase();
		} catch (Exception ex) {
			mDB = this.getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建数据库表
		db.execSQL(createNoticeTable());
		db.execSQL(createNoticeCommentTable());
		db.execSQL(createNoticePraiseTable());
		db.execSQL(createHotDataTable());
		db.execSQL(createHotTopicTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the praise and comment tables are dropped and rebuilt; noticemain, hotdata and
		// noticetopic keep their rows and old schema because onCreate skips tables that already
		// exist.
		db.execSQL("DROP TABLE IF EXISTS noticepraise");
		db.execSQL("DROP TABLE IF EXISTS noticecomment");
		onCreate(db);
	}

	/**
	 * 检查列是否存在
	 **/
	private boolean checkColumnExist(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;

		try {
			// LIMIT 0 returns no rows but still exposes the column names, so getColumnIndex can
			// answer without reading data; any error leaves the result false.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
					null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 获取查询select语句
	 * 
	 * @param table
	 * @param where
	 * @return
	 */
	public String selectSql(String table, String where) {
		// The fixed 1=1 lets callers append conditions starting with " and ", and an empty where
		// selects all rows. Example: table "hotdata" with where " and id = ? " gives "select *
		// from hotdata where 1=1  and id = ? ". Both arguments are pasted in as they are, so
		// values belong in the selection args.
		String sql = "select * from " + table + " where 1=1 " + where;
		return sql;
	}

	private static final String CREATE = "CREATE TABLE IF NOT EXISTS ";
	private static final String ALTER = "ALTER TABLE ";

	// 创建公告主表
	private String createNoticeTable() {
		StringBuffer sql = new StringBuffer();
		sql.append(CREATE).append("noticemain").append(" ( ");
		// noticeid is the primary key, so no two notice rows can share one.
		sql.append("noticeid").append(" VARCHAR PRIMARY KEY , ");

		sql.append("userid").append(" VARCHAR , ");
		sql.append("username").append(" VARCHAR , ");
		sql.append("userphoto").append(" VARCHAR , ");
		sql.append("content").append(" VARCHAR , ");
		sql.append("sendtime").append(" INTEGER , ");
		sql.append("photourl").append(" VARCHAR , ");

		sql.append("OWNER_ID").append(" VARCHAR , ");
		sql.append("smphoto_url").append(" VARCHAR , ");
		sql.append("firstpicurl").append(" VARCHAR , ");
		sql.append("urlcontent").append(" VARCHAR , ");
		sql.append("title").append(" VARCHAR , ");
		sql.append("url").append(" VARCHAR , ");
		sql.append("webcontent").append(" VARCHAR , ");

		sql.append("appname").append(" VARCHAR , ");
		sql.append("appid").append(" VARCHAR , ");
		sql.append("apppackagename").append(" VARCHAR , ");
		sql.append("appdownloadurl").append(" VARCHAR , ");

		sql.append("commenttitle").append(" VARCHAR , ");
		sql.append("topicparentid").append(" VARCHAR , ");
		sql.append("topicsource").append(" INTEGER,  ");
		sql.append("sendstate").append(" INTEGER,  ");
		sql.append("noticetype").append(" INTEGER,  ");
		sql.append("source").append(" INTEGER,  ");
		sql.append("hasmorecomment").append(" INTEGER  ");
		sql.append(" ) ");
		return sql.toString();
	}

	// 创建热门内容表
	private String createHotDataTable() {
		StringBuffer sql = new StringBuffer();
		sql.append(CREATE).append("hotdata").append(" ( ");
		// recommendid is the key that HotDataDao's replace calls overwrite on; the id column is
		// not unique.
		sql.append("recommendid")
				.append(" VARCHAR  PRIMARY KEY , ");
		sql.append("title").append(" VARCHAR , ");
		sql.append("url").append(" VARCHAR , ");
		sql.append("imageurl").append(" VARCHAR , ");
		sql.append("type").append(" VARCHAR , ");
		sql.append("content").append(" VARCHAR , ");
		sql.append("appname").append(" VARCHAR , ");
		sql.append("apppackagename").append(" VARCHAR , ");
		sql.append("id").append(" VARCHAR , ");
		sql.append("label").append(" VARCHAR , ");
		sql.append("appdownloadurl").append(" VARCHAR ");
		sql.append(" ) ");
		return sql.toString();
	}

	// 创建公告评论表
	private String createNoticeCommentTable() {
		StringBuffer sql = new StringBuffer();
		sql.append(CREATE).append("noticecomment").append(" ( ");
		// One row per comment, keyed by noticecommentid and carrying its notice's noticeid.
		sql.append("noticecommentid").append(
				" VARCHAR  PRIMARY KEY , ");
		sql.append("noticeid").append(" VARCHAR , ");
		sql.append("userid").append(" VARCHAR , ");
		sql.append("username").append(" VARCHAR , ");
		sql.append("userphoto").append(" VARCHAR , ");
		sql.append("content").append(" VARCHAR , ");
		sql.append("replyuid").append(" VARCHAR , ");
		sql.append("replyname").append(" VARCHAR , ");
		sql.append("time").append(" INTEGER , ");
		sql.append("isdelete").append(" INTEGER , ");
		sql.append("AppID").append(" TEXT , ");
		sql.append("sendstate").append(" INTEGER ");
		sql.append(" ) ");
		return sql.toString();
	}

	// 创建公告点赞表
	private String createNoticePraiseTable() {
		StringBuffer sql = new StringBuffer();
		sql.append(CREATE).append("noticepraise").append(" ( ");
		// One row per praise, keyed by praiseid and carrying the noticeid it belongs to.
		sql.append("praiseid").append(" VARCHAR PRIMARY KEY , ");
		sql.append("noticeid").append(" VARCHAR , ");
		sql.append("userid").append(" VARCHAR , ");
		sql.append("username").append(" VARCHAR , ");
		sql.append("userphoto").append(" VARCHAR , ");
		sql.append("time").append(" INTEGER , ");
		sql.append("issupport").append(" INTEGER , ");
		sql.append("issuccess").append(" INTEGER, ");
		sql.append("AppID").append(" TEXT ");
		sql.append(" ) ");
		return sql.toString();
	}

	// 创建热门话题表
	private String createHotTopicTable() {
		StringBuffer sql = new StringBuffer();
		sql.append(CREATE).append("noticetopic").append(" ( ");
		// topicid is the key; id is a separate, non-unique column.
		sql.append("topicid").append(" VARCHAR PRIMARY KEY , ");
		sql.append("id").append(" VARCHAR , ");
		sql.append("topicname").append(" VARCHAR, ");
		sql.append("photourl").append(" VARCHAR, ");
		sql.append("count").append(" INTEGER ");
		sql.append(" ) ");
		return sql.toString();
	}

}
