/*
 * Reads and writes the hotdata table through the DBHelper singleton's mDB, using BaseDao only for
 * raw queries. Both insert methods call replace inside a transaction, so a row with an existing
 * recommendid is overwritten. Deletes and updates match on id or recommendid, and reads build SQL
 * with selectSql before convertHotData turns the cursor into HotData objects. The clause, argument
 * and SQL fields belong to the singleton and are shared by all calls, and each method sets the
 * ones it uses before use.
 */
package com.jh.square.db.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.square.bean.HotData;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: SQLite操作广场首页热门列表
 */
@SuppressLint("DefaultLocale")
public class HotDataDao {
	private HotDataDao(Context context) {
		mDBHepler = DBHelper.getInstance(context);
		mBaseDao = new BaseDao(context);
		mContext = context;
	}

	/**
	 * Static but assigned in the constructor, so it is set only once getInstance has run.
	 */
	private static DBHelper mDBHepler;
	private static HotDataDao instance;
	private String whereClause = "";
	private String[] selectionArgs = null;
	private BaseDao mBaseDao = null;
	private String sql = "";
	private String[] whereArgs = null;
	private Context mContext = null;

	/**
	 * The first Context passed in is kept; later ones are ignored.
	 */
	public synchronized static HotDataDao getInstance(Context ctx) {
		if (instance == null) {
			instance = new HotDataDao(ctx);
		}
		return instance;
	}

	/**
	 * 批量插入热门内容数据
	 * 
	 * @param mHotData
	 * @return
	 */
	public boolean insertHotDataBat(List<HotData> mHotData) {
		// Null or empty input reports success without opening a transaction.
		if (mHotData == null || mHotData.size() == 0) {
			return true;
		}
		// The whole batch runs in one transaction; if anything in the loop throws, endTransaction
		// runs without setTransactionSuccessful, so the batch is rolled back and false is
		// returned.
		mDBHepler.mDB.beginTransaction();
		try {
			for (HotData hotData : mHotData) {
				// replace removes any row with the same recommendid before inserting, so sending
				// an item again replaces its stored copy.
				mDBHepler.mDB.replace("hotdata", null,
						initValue(hotData));
			}
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e,
					"addNoticePraise");
			// Ends the transaction before returning on this path.
			mDBHepler.mDB.endTransaction();
			return false;
		}
		mDBHepler.mDB.endTransaction();
		return true;
	}

	/**
	 * 插入一条热门内容
	 * 
	 * @param hotData
	 * @return
	 */
	public boolean insertHotData(HotData hotData) {
		// Same replace-in-a-transaction path as the batch method, for a single row.
		mDBHepler.mDB.beginTransaction();
		try {
			mDBHepler.mDB.replace("hotdata", null,
					initValue(hotData));

			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e,
					"addNoticePraise");
			mDBHepler.mDB.endTransaction();
			return false;
		}
		mDBHepler.mDB.endTransaction();
		return true;
	}

	/**
	 * Maps eleven HotData getters to hotdata columns; recommendid is among them, so an update
	 * matched by id also rewrites recommendid.
	 */
	private ContentValues initValue(HotData item) {
		ContentValues map = new ContentValues();
		map.put("appdownloadurl", item.getAppDownloadUrl());
		map.put("appname", item.getAppName());
		map.put("apppackagename", item.getAppPackageName());
		map.put("content", item.getContent());
		map.put("id", item.getId());
		map.put("imageurl", item.getImageUrl());
		map.put("recommendid", item.getRecommendId());
		map.put("title", item.getTitle());
		map.put("type", item.getType());
		map.put("url", item.getUrl());
		map.put("label", item.getLabel());
		return map;
	}

	/**
	 * 根据id删除一条热门内容
	 * 
	 * @param hotDataId
	 * @return
	 */
	public boolean deleteHotDataById(String hotDataId) {
		// Builds the clause and fills whereArgs, which the delete below uses.
		whereClause = String.format("%s = ? ", "id");
		whereArgs = new String[] { hotDataId };
		// Returns true even when no row matched and false only when delete throws; id is not the
		// key, so several rows can be removed.
		try {
			mDBHepler.mDB.delete("hotdata", whereClause,
					whereArgs);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 根据推荐id删除一条广场推荐内容
	 * 
	 * @param recommendId
	 * @return
	 */
	public boolean deleteHotDataByRecommendId(String recommendId) {
		// Builds the clause and fills whereArgs, which the delete below uses.
		whereClause = String.format("%s = ? ",
				"recommendid");
		whereArgs = new String[] { recommendId };
		// recommendid is the primary key, so at most one row is removed.
		try {
			mDBHepler.mDB.delete("hotdata", whereClause,
					whereArgs);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 更新一条热门内容
	 * 
	 * @param item
	 * @return
	 */
	public void updateHotData(HotData item) {
		// Sets the shared whereClause to a plain "id=?" form.
		whereClause = "id=?";
		// No try/catch here, so a database exception reaches the caller; every row with this id
		// gets the item's values.
		whereArgs = new String[] { item.getId() };
		ContentValues valules = initValue(item);
		mDBHepler.mDB.update("hotdata", valules, whereClause,
				whereArgs);
	}

	/**
	 * 根据推荐id 更新广场推荐位内容
	 * 
	 * @param item
	 * @return
	 */
	public void updateHotDataByRecommentId(HotData item) {
		// Matches the primary key, so at most one row changes, and nothing is inserted when the
		// row is missing.
		whereClause = "recommendid=?";
		whereArgs = new String[] { item.getRecommendId() };
		ContentValues valules = initValue(item);
		mDBHepler.mDB.update("hotdata", valules, whereClause,
				whereArgs);
	}

	/**
	 * 查询热门内容列表
	 * 
	 * @return
	 */
	public List<HotData> getHotData() {
		// Queries the full table with no filter.
		sql = mDBHepler.selectSql("hotdata", "");
		// Example: selectSql gives "select * from hotdata where 1=1 ", which returns every row.
		Cursor mCursor = mBaseDao.rawQuery(sql, null);
		return convertHotData(mCursor);
	}

	/**
	 * 根据id查询一条热门内容
	 * 
	 * @param id
	 * @return
	 */
	public HotData getHotDataById(String id) {
		// The leading " and " joins onto selectSql's "where 1=1", and the id value travels in
		// selectionArgs, not in the SQL text.
		whereClause = String.format(" and %s = ? ", "id");
		selectionArgs = new String[] { id };
		sql = mDBHepler.selectSql("hotdata", whereClause);
		Cursor mCursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<HotData> lists = convertHotData(mCursor);
		// Several rows can share an id; only the first is returned, and null means no match or a
		// failed query.
		if (lists != null && lists.size() > 0) {
			return lists.get(0);
		}
		return null;
	}

	/**
	 * 根据id查询一条热门内容
	 * 
	 * @param id
	 * @return
	 */
	public HotData getHotDataByRecommentId(String id) {
		// Filters on recommendid.
		whereClause = String.format(" and %s = ? ", "recommendid");
		selectionArgs = new String[] { id };
		sql = mDBHepler.selectSql("hotdata", whereClause);
		Cursor mCursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<HotData> lists = convertHotData(mCursor);
		if (lists != null && lists.size() > 0) {
			return lists.get(0);
		}
		return null;
	}

	/**
	 * 转化Cursor-->List
	 * 
	 * @param c
	 * @return
	 */
	private List<HotData> convertHotData(Cursor c) {
		List<HotData> lists = new ArrayList<HotData>();
		try {
			// A null cursor from a failed rawQuery throws here, and the catch turns that into an
			// empty list.
			while (c.moveToNext()) {

				HotData content = new HotData();
				content.setAppDownloadUrl(c.getString(c
						.getColumnIndex("appdownloadurl")));
				content.setAppName(c.getString(c
						.getColumnIndex("appname")));
				content.setAppPackageName(c.getString(c
						.getColumnIndex("apppackagename")));
				content.setContent(c.getString(c
						.getColumnIndex("content")));
				content.setId(c.getString(c
						.getColumnIndex("id")));
				content.setImageUrl(c.getString(c
						.getColumnIndex("imageurl")));
				content.setRecommendId(c.getString(c
						.getColumnIndex("recommendid")));
				content.setTitle(c.getString(c
						.getColumnIndex("title")));
				content.setType(c.getInt(c.getColumnIndex("type")));
				content.setLabel(c.getString(c
						.getColumnIndex("label")));
				content.setUrl(c.getString(c
						.getColumnIndex("url")));
				lists.add(content);
			}
		} catch (Exception e) {
			// 出错时返回已读取的部分
		} finally {

			// The cursor is closed on every path, including after a partial read.
			if (c != null) {
				c.close();
			}
		}
		return lists;
	}

	/**
	 * 清空表中全部记录
	 * 
	 * @return void
	 */
	public void clear() {
		// A null whereClause deletes every row in hotdata.
		mDBHepler.mDB.delete("hotdata", null, null);

	}
}
