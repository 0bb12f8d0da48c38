/*
 * Stores story purchase records in a MyPayMedia SQLite table and reads them back joined with the
 * Story table. Both read methods inner-join on story id and user id, so a purchase row appears
 * only when a Story row for the same user exists. insertMyBuyStorys keeps this true by first
 * inserting any story that is missing. Results come back newest charge first. The static schema
 * methods work on a database passed in. Instance methods use the writable database obtained in the
 * constructor.
 */
package com.jh.mvp.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jh.mvp.R;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.pay.entity.MyPayMediaDTO;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.util.StoryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyPayMediaDBService {
	/**
	 * Table name shared by the schema methods and by both join queries.
	 */
	public static final String TABLE_MYPAYMDEIA="MyPayMedia";
	private SQLiteDatabase db;
	/**
	 * Used only by insertMyBuyStorys, to check for and add the Story row that a purchase joins to.
	 */
	private StoryDBService storyDBService;
	private Context mContext;

	/**
	 * The writable database is fetched once from BBSDatabase's helper, so every method of this
	 * instance works on that same connection.
	 */
	public MyPayMediaDBService(Context context) {
		mContext = context;
		storyDBService=new StoryDBService(mContext);
		BBSDatabase.DatabaseHelper databaseHelper = BBSDatabase.getDatabaseHelper(context);
		db = databaseHelper.getWritableDatabase();
	}

	/**
	 * Returns the user's purchased stories as player entries, newest purchase first. A type equal
	 * to MediaType.all's value drops the media filter; any other value is compared with
	 * Story.MediaType. SQL errors are printed, and whatever was read so far is returned, possibly
	 * an empty list.
	 */
	public List<PlayControllerDTO> getPlayControllerStorys(String userid,
			int type) {
		List<PlayControllerDTO> list = new ArrayList<PlayControllerDTO>();
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select ");
			sql.append("a." + "StoryId").append(",");
			sql.append("a." + "MediaType").append(",");
			sql.append("a." + "CoverUrl").append(",");
			sql.append("a." + "Html").append(",");
			sql.append("a." + "Name").append(",");
			sql.append("a." + "CategoryId").append(",");
			sql.append("a." + "MediaFileName").append(",");
			sql.append("a." + "MediaUrl").append(",");
			sql.append("b." + MyPayMediaColumns.CHARGEGOLD).append(" ");
			sql.append(" FROM ").append("Story")
					.append(" a INNER JOIN ").append(TABLE_MYPAYMDEIA)
					.append(" b ON a.").append("StoryId")
					.append("=b.").append(MyPayMediaColumns.STORYID)
					.append(" and a.").append("userID")
					.append("=b.").append(MyPayMediaColumns.USER_ID)
					.append(" WHERE b.").append(MyPayMediaColumns.USER_ID)
					.append(" =? ");
			// The second placeholder is added only when filtering, and the argument arrays below
			// follow the same test: two arguments when filtering, one otherwise.
			if (type != StoryUtil.MediaType.all.value()) {
				sql.append(" and a.").append("MediaType")
						.append(" =? ");
			}
			sql.append(" order by ").append(MyPayMediaColumns.CHARGETIME)
					.append(" desc ");
			if (type != StoryUtil.MediaType.all.value()) {
				cursor = db.rawQuery(sql.toString(),
						new String[] { userid, type + "" });
			} else {
				cursor = db.rawQuery(sql.toString(), new String[] { userid });
			}
			// On an empty result moveToFirst returns false, so the loop is skipped and an empty
			// list is returned.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PlayControllerDTO dto = new PlayControllerDTO();
					dto.setId(cursor.getString(cursor
							.getColumnIndex("StoryId")));
					dto.setName(cursor.getString(cursor
							.getColumnIndex("Name")));
					dto.setMediaType(cursor.getInt(cursor
							.getColumnIndex("MediaType")));
					dto.setMediaUrl(cursor.getString(cursor
							.getColumnIndex("MediaUrl")));
					dto.setHtml(cursor.getString(cursor
							.getColumnIndex("Html")));
					dto.setMediaFileName(cursor.getString(cursor
							.getColumnIndex("MediaFileName")));
					dto.setCoverUrl(cursor.getString(cursor
							.getColumnIndex("CoverUrl")));
					dto.setCategoryId(cursor.getString(cursor
							.getColumnIndex("CategoryId")));
					list.add(dto);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor both on success and after a caught SQL error.
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Uses the same join as getPlayControllerStorys but builds full story list items through
	 * getStoryFromCursorByClass. For MediaType.all the filter ends up as "b.UserID =?"; for any
	 * other type the two appends produce "b.UserID =? and MediaType =?".
	 */
	public List<CategoryStoryDTO> queryMyPayStorys(String userId, StoryUtil.MediaType mediaType) {
		List<CategoryStoryDTO> list = new ArrayList<CategoryStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select ");
			sql.append("a." + "StoryId").append(",");
			sql.append("a." + "Name").append(",");
			sql.append("a." + "CreatorNickName").append(",");
			sql.append("a." + "PublishTime").append(",");
			sql.append("a." + "MediaType").append(",");
			sql.append("a." + "CoverUrl").append(",");
			sql.append("a." + "HasPraised").append(",");
			sql.append("a." + "HasCollected").append(",");
			sql.append("a." + "PraiseCount").append(",");
			sql.append("a." + "CollectCount").append(",");
			sql.append("a." + "MediaUrl").append(",");
			sql.append("a." + "DownloadCount").append(",");
			sql.append("a." + "CategoryId").append(",");
			sql.append("a." + "CategoryName").append(",");
			sql.append("a." + "CategoryPath").append(",");
			sql.append("a." + "PlayCount").append(",");
			sql.append("a." + "PlayingCount").append(" ");
			sql.append(" FROM  ")
					.append("Story")
					.append(" a INNER JOIN ").append(TABLE_MYPAYMDEIA)
					.append(" b ON a.").append("StoryId")
					.append("=b.").append(MyPayMediaColumns.STORYID)
					.append(" and a.").append("userID")
					.append("=b.").append(MyPayMediaColumns.USER_ID)
					.append(" WHERE b.").append(MyPayMediaColumns.USER_ID);
			// The user's "=?" is appended here only when filtering. The shared " =? " below then
			// completes whichever column was named last: MediaType when filtering, the user id
			// otherwise.
			if(mediaType!=StoryUtil.MediaType.all){
				sql.append("  =?  and ")
				.append("MediaType");
			}
			sql.append(" =? ")
			.append(" order by ").append(MyPayMediaColumns.CHARGETIME)
			.append(" desc ");
			// The argument count follows the same branch: the user id then the numeric media type
			// value, or the user id alone.
			if (mediaType!=StoryUtil.MediaType.all) {
				cursor = db.rawQuery(sql.toString(), new String[] { userId, mediaType.value() + "" });
			} else {
				cursor = db.rawQuery(sql.toString(), new String[] { userId });
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CategoryStoryDTO dto = getStoryFromCursorByClass(cursor);
					if (dto != null) {
						list.add(dto);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Maps the current cursor row to a CategoryStoryDTO, storing each count both raw and as a
	 * display string. It never returns null; for a null cursor it returns an empty DTO.
	 */
	private CategoryStoryDTO getStoryFromCursorByClass(Cursor cursor) {
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		CategoryStoryDTO retDto = new CategoryStoryDTO();
		if (cursor != null) {

			StringBuffer sb = new StringBuffer();
			
			retDto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));

			retDto.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));

			int collectCount = cursor.getInt(cursor.getColumnIndex("CollectCount"));
			retDto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
			retDto.setCollectCount(collectCount);

			retDto.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));

			retDto.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));

			int downCount = cursor.getInt(cursor.getColumnIndex("DownloadCount"));
			retDto.setDowloadStr(StoryUtil.getDownloadCountStr(downCount));
			retDto.setDownloadCount(downCount);

			// The flags are stored as integers, and only a stored value of exactly 1 counts as
			// true.
			retDto.setHasCollected(cursor.getInt(cursor.getColumnIndex("HasCollected")) == 1 ? true
					: false);

			retDto.setHasPraised(cursor.getInt(cursor.getColumnIndex("HasPraised")) == 1 ? true : false);

			retDto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));

			int praiseCount = cursor.getInt(cursor
					.getColumnIndex("PraiseCount"));
			retDto.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));
			retDto.setPraiseCount(praiseCount);
			
			retDto.setMediaType(cursor.getInt(cursor
					.getColumnIndex("MediaType")));
			
			retDto.setMediaUrl(cursor.getString(cursor
					.getColumnIndex("MediaUrl")));
			
			retDto.setName(cursor.getString(cursor
					.getColumnIndex("Name")));
			
			// PublishTime is read as text and turned into milliseconds by TimeUtils.parseTime. It
			// is then formatted as yyyy-MM-dd and substituted into the localized upload-time
			// template.
			String timeFormat = mContext.getString(R.string.store_upload_time_format);
			timeFormat = String
					.format(timeFormat, formater.format(new Date(TimeUtils
							.parseTime(cursor.getString(cursor
									.getColumnIndex("PublishTime"))))));
			
			retDto.setPublishTimeStr(timeFormat);// 表中没有字段
			// The listen text puts the playing count first and the play count second, joined by a
			// slash. Each number is passed through Helpers.getFormatedNumber.
			StringBuffer sb2 = new StringBuffer();
			
			sb2.append(Helpers.getFormatedNumber(cursor.getInt(cursor
					.getColumnIndex("PlayingCount"))));
			sb2.append("/");
			sb2.append(Helpers.getFormatedNumber(cursor.getInt(cursor
					.getColumnIndex("PlayCount"))));
			retDto.setListenStr(sb2.toString());
		}
		return retDto;
	}
	/**
	 * Adds one purchase row. The charge time is converted by TimeUtils.parseTime before it is
	 * stored. The specialId lets deleteBuyStorys remove a group of rows together. SQL errors are
	 * caught and ignored, so a failed insert is silent.
	 */
	public void insertMyBuyStory(String userid, MyPayMediaDTO dto,String specialId) {
		try {
			ContentValues values = new ContentValues();
			values.put(MyPayMediaColumns.CHARGETIME, TimeUtils.parseTime(dto.getChargeTime()));
			values.put(MyPayMediaColumns.SPECIALID, specialId);
			values.put(MyPayMediaColumns.STORYID, dto.getId());
			values.put(MyPayMediaColumns.USER_ID, userid);
			values.put(MyPayMediaColumns.CHARGEGOLD, dto.getChargeGold());
			db.insert(TABLE_MYPAYMDEIA, null, values);
		} catch (SQLException e) {
			
		}
	}
	/**
	 * Stores a list of purchases in one transaction. For each entry it first makes sure the Story
	 * row exists for this user, so the query joins find it. It then deletes any older purchase row
	 * with the same story id and inserts the new one, so repeated ids do not pile up. A null or
	 * empty list does nothing.
	 */
	public void insertMyBuyStorys(String userid,List<MyPayMediaDTO> dtos,String specialId) {
		try {
			if(dtos!=null&&dtos.size()>0){
				db.beginTransaction();
				try {
				for(MyPayMediaDTO dto:dtos){
					if(storyDBService.checkStoryExist(dto.getId(), userid)){
						
					}else{
						storyDBService.insertStory(userid, dto);
					}
					deleteBuyStory(userid, dto.getId());
					insertMyBuyStory(userid, dto, specialId);
				}
				// Reached only if no exception left the loop. endTransaction in finally then
				// commits; otherwise the transaction is rolled back.
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (SQLException e) {
			
		}
	}
	/**
	 * Passes "-1" as the special id, which clears the rows stored under that value.
	 */
	public void deleteBuyStorys(String userid){
		deleteBuyStorys(userid, "-1");
	}
	/**
	 * Deletes every purchase row whose SpecialId equals specialId; the match uses SpecialId alone.
	 */
	public void deleteBuyStorys(String userid,String specialId) {
		StringBuffer sb = new StringBuffer();
		sb.append(MyPayMediaColumns.SPECIALID ).append("=?");
		db.delete(TABLE_MYPAYMDEIA,
				sb.toString(), new String[] { specialId });
	}
	/**
	 * Deletes purchase rows by story id alone. insertMyBuyStorys calls it before each insert so
	 * that the new row replaces the older one.
	 */
	public void deleteBuyStory(String userid, String ID) {
		StringBuffer sb = new StringBuffer();
		sb.append(MyPayMediaColumns.STORYID).append("=?");
		db.delete(TABLE_MYPAYMDEIA,
				sb.toString(), new String[] { ID });
	}
	/**
	 * IF NOT EXISTS lets tableUpdate call this again without failing when the table already
	 * exists.
	 */
	public static void tableCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYPAYMDEIA).append("(")
				.append(BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(MyPayMediaColumns.USER_ID + " TEXT,")
				.append(MyPayMediaColumns.CHARGEGOLD + " INTEGER,")
				.append(MyPayMediaColumns.CHARGETIME + " TEXT,")
				.append(MyPayMediaColumns.SPECIALID + " TEXT,")
				.append(MyPayMediaColumns.STORYID + " TEXT);");

		db.execSQL(sql.toString());
	}

	public static void tableDelete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYPAYMDEIA);
	}

	/**
	 * Databases upgraded from below version 23 get the table created; newer ones are left
	 * untouched.
	 */
	public static void tableUpdate(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 23) {
			tableCreate(db);
		}
	}

	/**
	 * Column names of MyPayMedia. STORYID has the same spelling as the Story column named in the
	 * join condition.
	 */
	public final class MyPayMediaColumns {
		public static final String USER_ID = "UserID";
		public static final String CHARGEGOLD = "ChargeGold";
		public static final String CHARGETIME = "ChargeTime";
		public static final String SPECIALID = "SpecialId";
		public static final String STORYID = "StoryId";

	}
}
