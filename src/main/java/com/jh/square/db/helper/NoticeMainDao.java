/*
 * Stores square notices in the SQLite table noticemain and reads them back, keeping each notice's
 * praise and comment rows in step through NoticePraiseDao and NoticeCommentDao. One lazily created
 * instance holds the DBHelper database, a BaseDao for raw queries, and the instance fields sql,
 * whereClause, selectionArgs and whereArgs, which methods overwrite on each call. Writes run
 * inside transactions on mDBHepler.mDB. Reads build SQL, run it through BaseDao.rawQuery and pass
 * the cursor to convertNotice, which turns rows into NoticeContentDTO objects and also loads each
 * notice's comments and praises. Write failures are logged through SquareCrashHandler and reported
 * as a false result.
 */
package com.jh.square.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.square.bean.DataShare;
import com.jh.square.bean.DataSubmit;
import com.jh.square.bean.NoticeCommentDTO;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.bean.NoticeMessage;
import com.jh.square.bean.NoticePraiseDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeMainDao {
	/**
	 * Static and reassigned on each construction; its mDB field is the database used for
	 * transactions, replace, update and delete.
	 */
	private static DBHelper mDBHepler;
	private static NoticeMainDao instance;
	/**
	 * Scratch query state shared by every method of the single instance; a call's values stay here
	 * until the next call overwrites them.
	 */
	private String sql = "";
	private String whereClause = "";
	private String[] selectionArgs = null;
	private String[] whereArgs = null;
	private BaseDao mBaseDao = null;

	private NoticePraiseDao praiseDao;
	private NoticeCommentDao commentDao;
	private Context mContext = null;

	private NoticeMainDao(Context c) {
		mDBHepler = DBHelper.getInstance(c);
		praiseDao = NoticePraiseDao.getInstance(c);
		commentDao = NoticeCommentDao.getInstance(c);
		mBaseDao = new BaseDao(c);
		mContext = c;
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; later calls ignore their
	 * Context and return the first instance.
	 */
	synchronized public static NoticeMainDao getInstance(Context c) {
		if (instance == null) {
			instance = new NoticeMainDao(c);
		}
		return instance;
	}

	/**
	 * Every addNotice call runs as a nested transaction inside this outer one; with Android
	 * SQLite, an inner transaction ending without success makes the outer endTransaction roll back
	 * as well. The loop keeps going after a false result, so one bad notice does not stop the
	 * rest. A null or empty list commits an empty transaction and returns true.
	 */
	public boolean addNoticeList(List<NoticeContentDTO> noitceList) {
		boolean result = true;
		mDBHepler.mDB.beginTransaction();
		try {
			if (noitceList == null || noitceList.size() <= 0) {
			} else {
				for (NoticeContentDTO n : noitceList) {
					if (!addNotice(n)) {
						result = false;
					}
				}
			}
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e, "addNoticeList");
		}
		mDBHepler.mDB.endTransaction();
		return result;
	}
	
	/**
	 * Pages backwards in time for one author: rows whose userid matches, sent before timemill,
	 * with sendstate 0, newest first. Passing the sendtime of the oldest row already shown fetches
	 * the next page. pagerSize is written into the SQL text rather than bound.
	 */
	public List<NoticeContentDTO> getNotieListForUser(String userid, long timemill,
			int pagerSize) {
		Cursor cursor = null;
		whereClause = String.format(" and %s = ? and %s < ? and sendstate=0 order by %s desc limit 0,%s",
				"userid", "sendtime",
				"sendtime", pagerSize);
		selectionArgs = new String[] { userid, String.valueOf(timemill) };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNotice(cursor, true);
	}

	/**
	 * Selects every row whose OWNER_ID is the last logged-in user, then removes each one through
	 * deleteNotice, which also drops its praises and comments, all under one transaction. Returns
	 * true only when the loop finishes without an exception.
	 */
	public boolean deleteAllNotice() {
		boolean result = false;
		mDBHepler.mDB.beginTransaction();
		whereClause = String.format(" and %s = ? ", "OWNER_ID");
		selectionArgs = new String[] { ILoginService.getIntance()
				.getLastUserId() };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		Cursor c = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeContentDTO> list = convertNotice(c, false);
		try {
			for (NoticeContentDTO n : list) {
				deleteNotice(n.getNoticeId());
			}
			result = true;
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e,
					"deleteAllNotice");
		}
		mDBHepler.mDB.endTransaction();
		return result;
	}

	/**
	 * Returns the first row with this noticeid, or null when none exists; comments are loaded in
	 * full because isHome is false.
	 */
	public NoticeContentDTO getNoticeById(String noticeid) {
		Cursor cursor = null;
		List<NoticeContentDTO> list;
		whereClause = String.format(" and %s = ? ", "noticeid");
		selectionArgs = new String[] { noticeid };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		cursor = mBaseDao.rawQuery(sql, selectionArgs);
		list = convertNotice(cursor, false);
		NoticeContentDTO n = null;
		if (list != null && list.size() > 0) {
			n = list.get(0);
		}
		return n;
	}

	/**
	 * 获取首页
	 */
	public List<NoticeContentDTO> getNotieList(long time, int pagerSize,
			boolean isForeign) {
		Cursor cursor = null;
		// The union merges sent rows (sendstate 0) from anyone with the current owner's own rows
		// in sendstate 1 or 3, all older than time. UNION drops identical rows, and the outer
		// query sorts newest first and binds the page size as the LIMIT count.
		sql = " select * from (" + 
				"  select * from noticemain where sendtime<? and sendstate=0 " +
				" union select * from noticemain where sendtime<? and OWNER_ID=? and sendstate in (1,3) " + 
				" )  as d order by d.sendtime desc limit 0,? ";
		selectionArgs = new String[] { String.valueOf(time), String.valueOf(time), 
				ILoginService.getIntance().getLastUserId(), String.valueOf(pagerSize)};
		cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNotice(cursor, true);
	}

	/**
	 * Rebuilds a notice's dependent rows: existing praises and comments for the noticeid are
	 * deleted first and then re-inserted from the DTO. A null or empty list therefore leaves the
	 * notice with none. A failed sub-insert makes the result false, but the transaction is still
	 * marked successful.
	 */
	public boolean addNotice(NoticeContentDTO n) {
		boolean result = true;
		mDBHepler.mDB.beginTransaction();
		String noticeid = n.getNoticeId();
		whereClause = String.format(" and %s = ? ", "noticeid");
		whereArgs = new String[] { noticeid };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		try {
			List<NoticePraiseDTO> noticePraise = n.getPraises();
			praiseDao.deleteNotice(noticeid);
			if (noticePraise != null && noticePraise.size() > 0) {
				if (!praiseDao.addPraoseList(noticePraise)) {
					result = false;
				}
			}
			List<NoticeCommentDTO> noticeComment = n.getComments();
			commentDao.deleteNotice(noticeid);
			if (noticeComment != null && noticeComment.size() > 0) {
				if (!commentDao.addCommentList(noticeComment)) {
					result = false;
				}
			}
			// SQLiteDatabase.replace runs INSERT OR REPLACE, so a row that conflicts on a unique
			// constraint is swapped for this one instead of causing an error.
			mDBHepler.mDB.replace("noticemain", null, initValue(n));
			
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e, "addNotice");
		}

		mDBHepler.mDB.endTransaction();

		return result;
	}
	
	/**
	 * Moves every row in sendstate 3 to sendstate 1 in a single update, outside any transaction.
	 */
	public void updataSendFailNotice() {
		whereClause = "sendstate=?";
		whereArgs = new String[] { "3" };
		ContentValues valules = new ContentValues();
		valules.put("sendstate", 1);
		mDBHepler.mDB.update("noticemain", valules, whereClause, whereArgs);
	}

	/**
	 * This clause has no leading and because it goes straight to SQLiteDatabase.delete. The main
	 * row, praises and comments are removed together, so either all are deleted or, on an
	 * exception, the transaction rolls back.
	 */
	public boolean deleteNotice(String noticeid) {
		boolean result = true;
		mDBHepler.mDB.beginTransaction();
		whereClause = String.format(" %s = ? ",
				"noticeid");
		whereArgs = new String[] { noticeid };

		try {
			mDBHepler.mDB.delete("noticemain", whereClause, whereArgs);
			praiseDao.deleteNotice(noticeid);
			commentDao.deleteNotice(noticeid);
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e, "deleteNotice");
		}
		mDBHepler.mDB.endTransaction();
		return result;

	}

	/**
	 * Maps a DTO to noticemain columns. sendtime is stored as epoch milliseconds from
	 * Date.getTime, hasmorecomment as 1 or 0, and OWNER_ID as whichever user last logged in at
	 * write time.
	 */
	private ContentValues initValue(NoticeContentDTO n) {
		ContentValues values = new ContentValues();
		values.put("noticeid", n.getNoticeId());
		values.put("userid", n.getUserId());
		values.put("username", n.getUserName());
		values.put("userphoto", n.getUserPhotoUrl());
		values.put("noticetype", n.getNoticeType());
		values.put("content", n.getContent());
		values.put("sendtime", n.getSendTime().getTime());
		values.put("photourl", n.getPhotoUrl());
		values.put("topicparentid", n.getParentId());
		values.put("smphoto_url", n.getThumPhotoUrl());
		values.put("topicsource", n.getTopicSource());
		values.put("appdownloadurl", n.getAppDownloadUrl());
		values.put("apppackagename", n.getAppPackageName());
		values.put("appname", n.getAppName());
		values.put("appid", n.getAppId());
        values.put("urlcontent", n.getLabel());
		values.put("hasmorecomment", n.isHasMoreComment() ? 1 : 0);
		int type = n.getSource();
		values.put("source", type);
		try {
			// Only sources other than 9 copy DataShare fields into firstpicurl, title and url. A
			// ClassCastException from the cast is caught and printed, leaving those three columns
			// out of the values.
			if (type == 9) {
				DataSubmit ds = (DataSubmit) n.getDataObj();
			} else {
				DataShare ds = (DataShare) n.getDataObj();
				if (ds != null) {
					values.put("firstpicurl", ds.getSmPhotoUrl());
					values.put("title", ds.getTitle());
					values.put("url", ds.getShareUrl());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The raw data string is stored so that convertNotice can rebuild the data object from it
		// with setDataObj.
		values.put("webcontent", n.getData());
		values.put("sendstate", n.getSendStatus());
		values.put("OWNER_ID", ILoginService.getIntance().getLastUserId());
		return values;
	}

	/**
	 * Walks every row and closes the cursor in finally. On any exception it returns the notices
	 * converted so far. isHome chooses the square comment list; when that list has more than 5
	 * entries, hasMoreComment is forced true and index 0 is dropped, so 6 comments become 5.
	 */
	private List<NoticeContentDTO> convertNotice(Cursor cursor, boolean isHome) {
		List<NoticeContentDTO> np = new ArrayList<NoticeContentDTO>();
		NoticeContentDTO n = null;
		try {
			while (cursor.moveToNext()) {
				n = new NoticeContentDTO();
				String noticeid = cursor.getString(cursor
						.getColumnIndex("noticeid"));
				n.setNoticeId(noticeid);
				n.setUserId(cursor.getString(cursor
						.getColumnIndex("userid")));
				n.setUserName(cursor.getString(cursor
						.getColumnIndex("username")));
				n.setUserPhotoUrl(cursor.getString(cursor
						.getColumnIndex("userphoto")));
				n.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				n.setSendTime(new Date(cursor.getLong(cursor
						.getColumnIndex("sendtime"))));
				n.setPhotoUrl(cursor.getString(cursor
						.getColumnIndex("photourl")));
				n.setParentId(cursor.getString(cursor
						.getColumnIndex("topicparentid")));
				n.setThumPhotoUrl(cursor.getString(cursor
						.getColumnIndex("smphoto_url")));
				// Any nonzero stored value reads back as true, matching the 1 or 0 written by
				// initValue.
				n.setHasMoreComment(cursor.getInt(cursor.getColumnIndex("hasmorecomment")) != 0 ? true : false);
				n.setNoticeType(cursor.getInt(cursor.getColumnIndex("noticetype")));
				n.setTopicSource(cursor.getInt(cursor.getColumnIndex("topicsource")));
				n.setAppDownloadUrl(cursor.getString(cursor.getColumnIndex("appdownloadurl")));
				n.setAppPackageName(cursor.getString(cursor.getColumnIndex("apppackagename")));
				n.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
				n.setAppId(cursor.getString(cursor.getColumnIndex("appid")));
				n.setLabel(cursor.getString(cursor.getColumnIndex("urlcontent")));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				n.setUrl(url);
				n.setSource(cursor.getInt(cursor.getColumnIndex("source")));
				n.setData(cursor.getString(cursor.getColumnIndex("webcontent")));
				// The data object is rebuilt from the webcontent string. The firstpicurl and title
				// columns written by initValue are not read back here.
				n.setDataObj(n.getData());
				
				List<NoticeCommentDTO> coms;
				if(isHome) {
					coms = commentDao.getNoticeCommentListSquare(noticeid);
					if(coms!=null&&coms.size()>5) {
						n.setHasMoreComment(true);
						coms.remove(0);
					}
				} else {
					coms = commentDao.getNoticeCommentList(noticeid);
				}
				n.setComments(coms);
				
				n.setPraises(praiseDao.getNoticePraiseList(noticeid));
				n.setSendStatus(cursor.getInt(cursor.getColumnIndex("sendstate")));
				np.add(n);
			}
		} catch (Exception e) {
			return np;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return np;
	}

	/**
	 * Matches rows owned by the current user, older than currTime, whose topicparentid contains
	 * the label wrapped in #. For example, labelName news gives the pattern %#news#%. A % or _
	 * inside labelName also acts as a LIKE wildcard.
	 */
	public List<NoticeContentDTO> queryHotTopicList(long currTime,
			int pageSize, int loadType, String labelName) {
		whereClause = String.format(" and %1$s < ? and %2$s = ? and %3$s like ?"
				+ " order by %4$s desc limit 0,%5$s", "sendtime",
				"OWNER_ID",
				"topicparentid",
				"sendtime", pageSize);
		selectionArgs = new String[] { String.valueOf(currTime),
				ILoginService.getIntance().getLastUserId(), "%#" + labelName + "#%" };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNotice(cursor, false);
	}

	public List<NoticeContentDTO> queryNoticeContentPersonalHome(String userid,
			long currTime, int pageSize) {
		// Filters on OWNER_ID, the last logged-in user, rather than on the userid argument.
		whereClause = String
				.format(" and %1$s < ? and %2$s = ?"
						+ "  order by %3$s desc limit 0,%4$s",
						"sendtime", "OWNER_ID",
						"sendtime", pageSize);
		selectionArgs = new String[] { String.valueOf(currTime),
				ILoginService.getIntance().getLastUserId() };
		sql = mDBHepler.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNotice(cursor, true);
	}

	public int getNoticeMessageCount(String userid, long lasttime) {
		// Counts activity aimed at userid: comments on notices whose userid matches, praises with
		// issupport '0' on those notices (content padded with an empty string), and comments whose
		// replyuid matches. Only rows newer than lasttime that the user did not make are counted.
		// UNION drops identical rows, so a comment that falls into both comment branches is
		// counted once.
		sql = "select * from (" +  
				"select noticecommentid,noticeid,userid,username,userphoto,content," + 
				"time from noticecomment where noticeid in (select noticeid from noticemain where userid = ? )" + 
				" union select praiseid,noticeid,userid,username,userphoto,'',time " +
				"from noticepraise where issupport='0' and noticeid in (select noticeid from noticemain where userid= ? )" + 
				" union select noticecommentid,noticeid,userid,username,userphoto,content,time from noticecomment where replyuid = ? " + 
				") t where time > ? and userid <> ? order by time desc ";
		selectionArgs = new String[] { userid, userid, userid, String.valueOf(lasttime), userid };
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		// Only the number of rows is needed, so the cursor is closed right after getCount.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public List<NoticeMessage> getNoitceMessage(String noticeid,
			int count) {
		// Uses the same union as getNoticeMessageCount but without the time filter, and binds the
		// limit count. The noticeid argument fills every placeholder that the count query fills
		// with a user id.
		sql = "select * from (" +  
				"select noticecommentid,noticeid,userid,username,userphoto,content," + 
				"time from noticecomment where noticeid in (select noticeid from noticemain where userid = ? )" + 
				" union select praiseid,noticeid,userid,username,userphoto,'',time " +
				"from noticepraise where issupport='0' and noticeid in (select noticeid from noticemain where userid = ? )" + 
				" union select noticecommentid,noticeid,userid,username,userphoto,content,time " +
				"from noticecomment where replyuid = ? ) t where userid <> ? order by time desc limit 0,? ";
		selectionArgs = new String[] { noticeid, noticeid, noticeid, noticeid, String.valueOf(count)};
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		List<NoticeMessage> message = convertNoticeMessage(cursor);
		return message;
	}
	
	/**
	 * Reads columns by position, so it depends on the union's select order: id, noticeid, userid,
	 * username, userphoto, content, time. time is read as epoch milliseconds.
	 */
	private List<NoticeMessage> convertNoticeMessage(Cursor cursor) {
		List<NoticeMessage> message = new ArrayList<NoticeMessage>();
		NoticeMessage n = null;
		try {
			while (cursor.moveToNext()) {
				n = new NoticeMessage();
				n.setMessageId(cursor.getString(0));
				n.setNoticeid(cursor.getString(1));
				n.setUserid(cursor.getString(2));
				n.setUsername(cursor.getString(3));
				n.setUserPhoto(cursor.getString(4));
				n.setContent(cursor.getString(5));
				n.setTime(new Date(cursor.getLong(6)));
				message.add(n);
			}
		} catch (Exception e) {
			return message;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return message;
	}

	public List<NoticeContentDTO> getHotTopicDetailList(String topicname,
			int loadType, long lastTime, int mPagerSize) {
		int startPos = 0;
		String sql;
		// For loadType 0 and a lastTime, if more new rows exist than one page holds, the window
		// shifts. For example, with 25 new rows and a page of 10, the query returns LIMIT 15,25,
		// which yields the oldest 10 of the new rows. The count is taken over this topic only.
		if (loadType == 0) {
			if (lastTime > 0) {
				int newTopicCount = getNewTopicCount(topicname, lastTime);
				if (newTopicCount > mPagerSize) {
					startPos = newTopicCount - mPagerSize;
					mPagerSize = newTopicCount;
				}
			}
			// For loadType 0, fetches rows newer than lastTime. A lastTime of 0 fetches from the
			// newest row down.
			sql = "select * from noticemain"
					+ " where topicparentid like ?"
					+ "  and sendtime>?  order by sendtime desc limit ? , ?";
		} else {
			// Any other loadType fetches rows older than lastTime, starting at offset 0.
			sql = "select * from noticemain"
					+ " where topicparentid like ?"
					+ "  and sendtime<?  order by sendtime desc limit ? , ?";
		}
		// The topic is matched when wrapped in double quotes inside topicparentid; for example,
		// topicname sports gives the pattern %"sports"%. The offset and count are bound as strings
		// into LIMIT.
		selectionArgs = new String[] { "%\"" + topicname + "\"%", lastTime + "", startPos + "",
				mPagerSize + "" };
		
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		return convertNotice(cursor, true);
	}

	/**
	 * Counts rows for the same topic pattern that are newer than lastTime. Returns 0 when the
	 * cursor has no row or on any exception.
	 */
	private int getNewTopicCount(String topicname, long lastTime) {
		int newTopicCount = 0;
		selectionArgs = new String[] { "%\"" + topicname + "\"%", lastTime + "" };
		sql = "select count(*) as number from noticemain"
				+ " where topicparentid like ? and sendtime > ? order by sendtime desc ";
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		try {
			if (cursor.moveToFirst()) {
				newTopicCount = cursor.getInt(cursor.getColumnIndex("number"));
			}
		} catch (Exception e) {
			return newTopicCount;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return newTopicCount;
	}
	
	
	/**
	 * The first bound value is the upper sendtime bound and the second is the lower one, so
	 * startTime is expected to be the later time. syncType 1 includes both ends, 2 excludes
	 * endTime and 3 excludes startTime. For example, startTime 2000, endTime 1000 and type 2
	 * select 1000 < sendtime <= 2000. Only rows in sendstate 0 are removed.
	 */
	public boolean syncNoticeDatabase(long startTime, long endTime,int syncType) {
		boolean result = false;
		mDBHepler.mDB.beginTransaction();
		if(syncType == 1) {
			whereClause = String.format(" and sendtime<=? and sendtime>=? and sendstate=0 ");
		} else if(syncType == 2) {
			whereClause = String.format(" and sendtime<=? and sendtime>? and sendstate=0 ");
		} else if(syncType == 3) {
			whereClause = String.format(" and sendtime<? and sendtime>=? and sendstate=0 "); 
		}
		
		selectionArgs = new String[] { startTime +"" , endTime+""};
		sql = mDBHepler.selectSql("noticemain", whereClause);
		Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
		
		List<NoticeContentDTO> list = convertNotice(cursor, false);
		try {
			for (NoticeContentDTO n : list) {
				// deleteNotice already removes the comment and praise rows; the two calls after it
				// remove the same rows again.
				deleteNotice(n.getNoticeId());
				commentDao.deleteNotice(n.getNoticeId());
				praiseDao.deleteNotice(n.getNoticeId());
			}
			result = true;
			mDBHepler.mDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			SquareCrashHandler.getInstance().getDeviceInfo(mContext);
			SquareCrashHandler.getInstance().saveCrashLogToFile(e,
					"deleteAllNotice");
		}
		mDBHepler.mDB.endTransaction();
		return result;
	}

	/**
	 * Same union and paging as getNotieList, restricted to the appid reported by AppSystem. It
	 * uses local sql and args instead of the shared fields.
	 */
	public List<NoticeContentDTO> getNoticeFilterApp(long time, int pagerSize) {
		Cursor cursor = null;
		String appid = AppSystem.getInstance().getAppId();
		String sql = " select * from (" + 
				"  select * from noticemain where sendtime<? and sendstate=0 and appid=? " +
				" union select * from noticemain where sendtime<? and OWNER_ID=? and appid=? and sendstate in (1,3) " + 
				" )  as d order by d.sendtime desc limit 0,? ";
		String[] args = new String[] { String.valueOf(time), appid, String.valueOf(time), 
				ILoginService.getIntance().getLastUserId(),appid, String.valueOf(pagerSize)};
		cursor = mBaseDao.rawQuery(sql, args);
		return convertNotice(cursor, true);
	}

}
