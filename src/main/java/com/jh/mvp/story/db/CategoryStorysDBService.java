/*
 * Keeps a per-user link table that ties cached stories to a category and a sort option, and reads
 * stories back by joining the shared Story table to it. Inserts write the Story row through
 * StoryDBService, add a link row only when none matches, and replace the story's charge info in
 * SSChargeInfoDBService. Reads filter the join by category, user, sort option and, optionally,
 * media type, then order by the column that the sort option maps to. Deletes remove a Story row
 * only when no other link or personal-list table for that user still refers to it, then drop the
 * matching link rows. The static table methods create and drop the link table on the given
 * database.
 */
package com.jh.mvp.story.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.mvp.R;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.pay.db.SSChargeInfoDBService;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.story.util.StoryUtil.MediaType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CategoryStorysDBService {

	/**
	 * Name of the link table; it is used both in joins against Story and as the target of inserts
	 * and deletes.
	 */
	public static final String TABLE_CATEGORYTORY = "CategoryStory";

	/**
	 * Writable handle fetched once in the constructor and shared by every query, insert and delete
	 * in this class.
	 */
	private SQLiteDatabase db;
	private Context mContext;

	/**
	 * Date-only pattern used to render the publish time shown on each story row.
	 */
	private SimpleDateFormat formater;

	/**
	 * Helpers bound to the same context; dbService writes Story rows and supplies their
	 * ContentValues, and ssDB holds the per-story charge records.
	 */
	private StoryDBService dbService;
	private SSChargeInfoDBService ssDB;

	/**
	 * Column names of the link table; the SQL here also writes "userID", which matches "UserID"
	 * because SQLite identifiers are case-insensitive.
	 */
	public final class CategoryStoryColumns {
		public static final String USER_ID = "UserID";
		public static final String STORYID = "StoryId";
		public static final String CATEGORYID = "CategoryId";
		public static final String COLLATIONID = "CollationId";
		public static final String SUMORDER = "SumOrder";
	}

	/**
	 * Opens the database through BBSDatabase's helper and builds the helper services, so an
	 * instance is ready for use as soon as it is constructed.
	 */
	public CategoryStorysDBService(Context ctx) {
		mContext = ctx;
		db = BBSDatabase.getDatabaseHelper(ctx).getWritableDatabase();
		dbService = new StoryDBService(mContext);
		ssDB = new SSChargeInfoDBService(mContext);
		formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	/**
	 * Returns null when userId, categoryId or collationId is empty; otherwise it returns a list,
	 * which is empty when no rows match or the query fails.
	 */
	public List<CategoryStoryDTO> queryCategoryStorys(String userId,String categoryId, String collationId,MediaType type) {
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(categoryId)
				|| TextUtils.isEmpty(collationId))
			return null;
		List<CategoryStoryDTO> results = new ArrayList<CategoryStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("select "); 
			buffer.append("a.").append("StoryId").append(","); 
			buffer.append("a.").append("Name").append(","); 
			buffer.append("a.").append("CreatorNickName").append(",");
			buffer.append("a.").append("PublishTime").append(","); 
			buffer.append("a.").append("MediaType").append(","); 
			buffer.append("a.").append("CoverUrl").append(","); 
			buffer.append("a.").append("HasPraised").append(","); 
			buffer.append("a.").append("HasCollected").append(",");
			buffer.append("a.").append("PraiseCount").append(","); 
			buffer.append("a.").append("CollectCount").append(","); 
			buffer.append("a.").append("MediaUrl").append(","); 
			buffer.append("a.").append("DownloadCount").append(",");
			buffer.append("a.").append("CategoryId").append(","); 
			buffer.append("a.").append("CategoryName").append(","); 
			buffer.append("a.").append("CategoryPath").append(",");
			buffer.append("a.").append("PlayCount").append(","); 
			buffer.append("a.").append("PlayingCount").append(","); 
			// SumOrder adds the seven counters into one popularity score, which sort option "6"
			// orders by; for example 10 praises, 200 plays, 5 collects, 3 downloads, 2 shares, 0
			// gifts and 4 comments give 224.
			buffer.append("PraiseCount").append("+");
			buffer.append("PlayCount");
			buffer.append("+");
			buffer.append("CollectCount");
			buffer.append("+");
			buffer.append("DownloadCount");
			buffer.append("+");
			buffer.append("ShareCount");
			buffer.append("+");
			buffer.append("GiftCount");
			buffer.append("+");
			buffer.append("CommentCount");
			buffer.append(" as  ");
			buffer.append(CategoryStoryColumns.SUMORDER);
            // The inner join on both StoryId and user limits results to Story rows cached for the
            // same user that owns the link row.
            buffer.append(" FROM  "); 
            buffer.append("Story");
            buffer.append(" a INNER JOIN ");
            buffer.append(CategoryStorysDBService.TABLE_CATEGORYTORY);
            buffer.append(" b ON a.");
            buffer.append("StoryId");
            buffer.append("=b.");
            buffer.append(CategoryStoryColumns.STORYID);
            buffer.append(" and a.");
            buffer.append("userID");
            buffer.append("=b.");
            buffer.append(CategoryStoryColumns.USER_ID);
            buffer.append(" WHERE "); 
            
			buffer.append("b.").append(CategoryStoryColumns.CATEGORYID);
			buffer.append(" =?"); 
			buffer.append(" and "); 
			buffer.append("b.").append(CategoryStoryColumns.USER_ID);
			buffer.append(" =?"); 
			buffer.append(" and "); 
			// The placeholder for CollationId is appended later: when filtering by media type the
			// text becomes "CollationId =? and a.MediaType =?", otherwise just "CollationId =?",
			// so the bind array has either four or three entries.
			buffer.append("b.").append(CategoryStoryColumns.COLLATIONID);
			if (!type.equals(MediaType.all)) {
				buffer.append(" =?"); 
				buffer.append(" and "); 
				buffer.append("a.").append("MediaType");
			}
			buffer.append(" =? "); 
			buffer.append(" order by "); 
			
			// Maps the sort option to an ORDER BY column; "-1" and "4" both sort by PublishTime,
			// and "12" uses storyOrder from the joined rows.
			if (collationId.equals("-1")) {
				buffer.append("PublishTime");
			}else if (collationId.equals("1")) {
				buffer.append("PlayCount");
			} else if (collationId.equals("2")) {
				buffer.append("PraiseCount");
			} else if (collationId.equals("3")) {
				buffer.append("CollectCount");
			} else if (collationId.equals("4")) {
				buffer.append("PublishTime");
			} else if (collationId.equals("5")) {
				buffer.append("NamePY");
			} else if(collationId.equals("6")){
				buffer.append(CategoryStoryColumns.SUMORDER);
			} else if(collationId.equals("8")){
				buffer.append("DownloadCount");
			}else if(collationId.equals("10")){
				buffer.append("CommentCount");
			}else if(collationId.equals("11")){
				buffer.append("ShareCount");
			}else if (collationId.equals("12")) {
				buffer.append("storyOrder");
			}
			// Only the name-pinyin sort ("5") and storyOrder ("12") run ascending; every other
			// sort option puts the largest value first.
			buffer.append(collationId.equals("5")|| collationId.equals("12") ? " asc " : " desc ");
			// Bind order must follow the placeholders: category, user, sort option, then the media
			// type's int value sent as a string.
			if (!type.equals(MediaType.all)) {
				cursor = db.rawQuery(buffer.toString(), new String[] { 
						categoryId, userId,collationId, type.value() + ""
				});
			}else {
				cursor = db.rawQuery(buffer.toString(), new String[] { 
						categoryId, userId,collationId
				});
			}
			// Each row is mapped through getStoryFromCursorByClass, so the SELECT list must keep
			// every column that method reads.
			if (null != cursor && cursor.moveToFirst()) {
				do {
					CategoryStoryDTO story = this.getStoryFromCursorByClass(cursor);
					if (null != story)
						results.add(story);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			// On a SQL error the rows gathered so far are still returned, and the finally block
			// closes the cursor either way.
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}

		}
		return results;
	}

	/**
	 * 根据故事id和用户id，从数据库读取某条故事的所有信息
	 * 
	 * @param userId 用户id
	 * @param storyId 故事id
	 * @return
	 */
	public CategoryStoryDTO queryCategoryStory(String userId,String storyId) {
		// Uses a.* to pull every Story column for one story linked to the user; when the story has
		// several link rows, only the first row of the join is mapped, and null is returned when
		// none exist.
		CategoryStoryDTO result = null;
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT a.*  FROM "); 
            buffer.append("Story");
            buffer.append(" a INNER JOIN ");
            buffer.append(CategoryStorysDBService.TABLE_CATEGORYTORY);
            buffer.append(" b ON a.");
            buffer.append("StoryId");
            buffer.append("=b.");
            buffer.append(CategoryStoryColumns.STORYID);
            buffer.append(" and a.");
            buffer.append("userID");
            buffer.append("=b.");
            buffer.append(CategoryStoryColumns.USER_ID);
            buffer.append(" WHERE "); 
			buffer.append("b.").append(CategoryStoryColumns.STORYID).append(" =? and ");
			buffer.append("b.").append(CategoryStoryColumns.USER_ID).append(" =? ");
			cursor = db.rawQuery(buffer.toString(),new String[] { storyId,userId});
			
		
			if (null != cursor && cursor.moveToFirst()) {

				result = getStoryFromCursorByClass(cursor);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}

		}
		return result;
	}

	/**
	 * 获取播放控制器的故事列表
	 */
	public List<PlayControllerDTO> getPlayControllerStorys(String userId,String categoryId,String collationId,int type) {
		// Builds the playback list with the same filter and ordering rules as queryCategoryStorys,
		// but here the media type is passed as an int, and stories in locked or access-restricted
		// categories are left out.
		List<PlayControllerDTO> tempDTOs = new ArrayList<PlayControllerDTO>();
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("select "); 
			buffer.append("a.").append("StoryId").append(","); 
			buffer.append("a.").append("MediaFileName").append(","); 
			buffer.append("a.").append("MediaType").append(",");
			buffer.append("a.").append("MediaUrl").append(","); 
			buffer.append("a.").append("Name").append(",");
			buffer.append("a.").append("CategoryId").append(","); 
			buffer.append("PraiseCount").append("+");
			buffer.append("PlayCount").append("+");
			buffer.append("CollectCount").append("+");
			buffer.append("DownloadCount").append("+");
			buffer.append("ShareCount").append("+");
			buffer.append("GiftCount").append("+");
			buffer.append("CommentCount");
			buffer.append(" as  ");
			buffer.append(CategoryStoryColumns.SUMORDER);
            buffer.append(" FROM  "); 
            buffer.append("Story");
            buffer.append(" a INNER JOIN ");
            buffer.append(CategoryStorysDBService.TABLE_CATEGORYTORY);
            buffer.append(" b ON a.");
            buffer.append("StoryId");
            buffer.append("=b.");
            buffer.append(CategoryStoryColumns.STORYID);
            buffer.append(" and a.");
            buffer.append("userID");
            buffer.append("=b.");
            buffer.append(CategoryStoryColumns.USER_ID);
            buffer.append(" WHERE "); 
			buffer.append("b.").append(CategoryStoryColumns.CATEGORYID).append(" =?"); 
			buffer.append(" and "); 
			buffer.append("b.").append(CategoryStoryColumns.USER_ID).append(" =?"); 
			buffer.append(" and "); 
			buffer.append("b.").append(CategoryStoryColumns.COLLATIONID);
			// An int equal to MediaType.all's value means no media-type filter, which changes both
			// the SQL text and the size of the bind array.
			if (type != MediaType.all.value()) {
				buffer.append(" =?"); 
				buffer.append(" and "); 
				buffer.append("a.").append("MediaType");
			}
			buffer.append(" =? "); 
			buffer.append(" order by "); 
			
			if (collationId.equals("-1")) {
				buffer.append("PublishTime");
			}else if (collationId.equals("1")) {
				buffer.append("PlayCount");
			} else if (collationId.equals("2")) {
				buffer.append("PraiseCount");
			} else if (collationId.equals("3")) {
				buffer.append("CollectCount");
			} else if (collationId.equals("4")) {
				buffer.append("PublishTime");
			} else if (collationId.equals("5")) {
				buffer.append("NamePY");
			} else if(collationId.equals("6")){
				buffer.append(CategoryStoryColumns.SUMORDER);
			} else if(collationId.equals("8")){
				buffer.append("DownloadCount");
			}else if(collationId.equals("10")){
				buffer.append("CommentCount");
			}else if(collationId.equals("11")){
				buffer.append("ShareCount");
			}else if (collationId.equals("12")) {
				buffer.append("storyOrder");
			}
			buffer.append(collationId.equals("5")|| collationId.equals("12") ? " asc " : " desc ");
			if (type != MediaType.all.value()) {
				cursor = db.rawQuery(buffer.toString(), new String[] { 
						categoryId, userId,collationId, type + ""
				});
			}else {
				cursor = db.rawQuery(buffer.toString(), new String[] { 
						categoryId, userId,collationId
				});
			}
			if (null != cursor && cursor.moveToFirst()) {
				do {
					String saveCategoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
					// A story is skipped when its category's encryption status is lock, or when
					// CategoryAuthManage reports true for that category; continue in a do-while
					// still evaluates moveToNext, so the loop goes on to the next row.
					CategoryEncryptedDialog.CategoryEncryptedStatus status = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(saveCategoryId);
					if (status == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
						continue;
					} else {//已锁定的目录内的故事不显示
						if (CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(saveCategoryId)) {
							continue;
						}
					}
					
					// Only the fields the player needs are copied; the SumOrder column is selected
					// just so the "6" ordering can use it.
					PlayControllerDTO retDto = new PlayControllerDTO();
					retDto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
					retDto.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
					retDto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
					retDto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
					retDto.setName(cursor.getString(cursor.getColumnIndex("Name")));
					retDto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
					tempDTOs.add(retDto);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor=null;
			}

		}
		return tempDTOs;
	}

	public void insertCategoryStory(String userId,String categoryId,String collationId,CategoryStoryResponseDTO story) {
		// Writes the Story row first through StoryDBService, then adds the link row only if
		// checkCategoryStoryExist finds none, since the table has no unique constraint to stop
		// duplicates.
		dbService.insertStory(userId,story);
		
		if(!checkCategoryStoryExist(userId, categoryId, collationId, story.getId()))
			db.insert(TABLE_CATEGORYTORY, null, this.getCategoryStoryValues(categoryId, collationId,story.getId(),userId));
		
		//如果存在该故事下的其他版本的信息
		ssDB.delete(userId,false,story.getId());
		// Any existing charge record for this story and user is deleted first, and a new one is
		// written only for a nonzero cost type, so a free story ends up with no charge row.
		if (story.getCostType() != 0) {
			ssDB.insertStoryChargeInfo(story.getId(), userId,
					story.getCostGold(), story.getFreeSeconds(),
					story.getCostType());
		}
	}
	
	/**
	 * 插入故事列表
	 * 
	 * @param stories
	 */
	public void insertCategoryStorys(String userId,String categoryId,String collationId,List<CategoryStoryResponseDTO> stories) {
		// Batch form of insertCategoryStory; a null or empty list returns before any database work
		// is done.
		StringBuffer where = new StringBuffer();
		where.append("StoryId").append("=? and ");
		where.append("userID").append("=?");
		if (null == stories || stories.size() <= 0)
			return;
		// All Story and link writes in the loop share one transaction; if anything throws before
		// setTransactionSuccessful, endTransaction rolls them back.
		db.beginTransaction();
		try {
		for (int j = 0; j < stories.size(); j++) {
			CategoryStoryResponseDTO story = stories.get(j);
			
			// Deleting and then inserting by StoryId and user replaces the cached Story row with
			// the new data instead of adding a second copy.
			db.delete("Story", where.toString(), new String[] { story.getId(), userId});
			db.insert("Story", null, dbService.getStoryValues(story,userId));
			
			if (!checkCategoryStoryExist(userId, categoryId, collationId, story.getId())) {
				db.insert(TABLE_CATEGORYTORY, null, this.getCategoryStoryValues(categoryId, collationId,story.getId(),userId));
			}
			
			//如果存在该故事下的其他版本的信息
			ssDB.delete(userId,false,story.getId());
			if (story.getCostType() != 0) {
				ssDB.insertStoryChargeInfo(story.getId(), userId,
						story.getCostGold(), story.getFreeSeconds(),
						story.getCostType());
			}
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	private boolean checkMySpeakExist(String userId, String storyId) {
		boolean isExists= false;
		Cursor cur = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("StoryId").append(" =? and ");
			buffer.append("UserId").append(" =? and ");
			buffer.append("IsUpload").append(" =0");
			cur = db.query("MySpeak",
					new String[] { "StoryId" }, buffer.toString(),
					new String[] { storyId, userId }, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				isExists =  true;
			}
		} catch (Exception e) {
		
		} finally {
			if (null != cur) {
				cur.close();
			}

		}
		return isExists;
	}
	
	/**
	 * Passing a null storyId makes deleteMyStorys drop every link row for this category and sort
	 * option; unlike deleteCategoryStory, it leaves charge records alone.
	 */
	public void deleteCategoryStorys(String userId,String categoryId,String collationId) {
		deleteMyStorys(userId,categoryId,collationId,null);
	}
	
	/**
	 * 删除一条故事
	 * 
	 * @param userId 用户id
	 */
	public void deleteCategoryStory(String userId, String categoryId,String collationId,String storyId) {
		// Removes the one story's link and possibly its Story row, then its charge record for this
		// user.
		deleteMyStorys(userId,categoryId,collationId,storyId);
		ssDB.delete(userId,false,storyId);
	}
	
	/**
	 * Shared delete step; an empty storyId widens both deletes to the whole category and
	 * sort-option pair.
	 */
	private void deleteMyStorys(String userId,String categoryId,String collationId,String storyId) {
		
		/**
		 * 从表CategoryStory中删除记录的同时，要将其storyId从CategoryStory（其他目录或排序）、MyDownload、MyCollect、MyCustom、MyPraised、MyRecentPlay、MySpeak、RecommendStory的表中查询，如果某个表中有记录存在，则不从表Story中删除记录；否则从表Story中删除记录
		 */
		StringBuffer buffer = new StringBuffer();
		buffer.append("StoryId").append(" not in(");
		buffer.append("Select ").append("StoryId");
		// A story still counts as in use if the same user links it under another category or
		// another sort option; a link under the same category with a different sort option keeps
		// the Story row.
		buffer.append(" from ").append(CategoryStorysDBService.TABLE_CATEGORYTORY).append(" where ").append("UserID").append(" =? and (");
		buffer.append(CategoryStoryColumns.CATEGORYID).append(" !=? or ").append(CategoryStoryColumns.COLLATIONID).append(" !=? )");
		buffer.append(" union Select ").append("DownloadId").append(" as ").append("StoryId");
		buffer.append(" from ").append("MyDownload").append(" where ").append("UserID").append(" =? ");
		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("MyCollect").append(" where ").append("UserID").append(" =? ");
		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("MyCustom").append(" where ").append("UserID").append(" =? ");
		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("MyPraised").append(" where ").append("UserID").append(" =? ");
		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("MyRecentPlay").append(" where ").append("UserID").append(" =? ");
		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("MySpeak").append(" where ").append("UserId").append(" =? ");
		buffer.append(" union Select ").append("StoryId");
		buffer.append(" from ").append("RecommendStory").append(" where ").append("UserID").append(" =? ");
		
		// The placeholder after userID is split the same way as in the queries: with a storyId the
		// text becomes "userID =? and StoryId =?", otherwise "userID =?".
		buffer.append(") and ").append("userID");
		if (!TextUtils.isEmpty(storyId)) {
			buffer.append(" =?  and ");
			buffer.append("StoryId");
		}
		buffer.append(" =? ");
		
		String[] whereStr = null;
		// There are three link-table parameters, seven for the union subqueries, one for the outer
		// user check and, optionally, the storyId: twelve values or eleven.
		if(!TextUtils.isEmpty(storyId))
			whereStr = new String[]{userId,categoryId,collationId,userId,userId,userId,userId,userId,userId,userId,userId,storyId};
		else
			whereStr = new String[]{userId,categoryId,collationId,userId,userId,userId,userId,userId,userId,userId,userId};
		
		
		// Only Story rows for this user that appear in none of the listed tables are removed, so
		// stories still in downloads, collections, recent plays and the other lists stay cached.
		db.delete("Story", buffer.toString(), whereStr);
	
		// The link rows are removed afterward with the same user, category, sort option and
		// optional storyId split placeholder.
		StringBuffer CWBuffer = new StringBuffer();
		CWBuffer.append(CategoryStoryColumns.USER_ID).append("=? and ");
		CWBuffer.append(CategoryStoryColumns.CATEGORYID).append("=? and ");
		CWBuffer.append(CategoryStoryColumns.COLLATIONID);
		if (!TextUtils.isEmpty(storyId)) {
			CWBuffer.append(" =?  and ");
			CWBuffer.append(CategoryStoryColumns.STORYID);
		}
		CWBuffer.append("=?");
		
		String[] CWStr = null;
		if(!TextUtils.isEmpty(storyId))
			CWStr = new String[]{userId,categoryId,collationId,storyId};
		else
			CWStr = new String[]{userId,categoryId,collationId};
		db.delete(TABLE_CATEGORYTORY, CWBuffer.toString(), CWStr);
	}
	
	/**
	 * 删除用户的目录故事关联记录
	 * @param userId
	 */
	public void clearCategoryStorysReloation(String userId){
		// Drops all of the user's link rows but leaves Story rows and charge records untouched.
		StringBuffer CWBuffer = new StringBuffer();
		CWBuffer.append(CategoryStoryColumns.USER_ID).append("=?");
		String[] CWStr = new String[]{userId};
		db.delete(TABLE_CATEGORYTORY, CWBuffer.toString(), CWStr);
	}

	/**
	 * 数据库是否存在这条故事
	 * 
	 * @param storyId
	 *            storyId
	 * @param userId
	 *            user id
	 * @return true表示存在 false 表示不存在
	 */
	public boolean checkCategoryStoryExist(String userId,String categoryId,String collationId,String storyId) {
		// Matches all four link columns; it returns false both when no row exists and when the
		// query throws a SQLException.
		boolean isExists= false;
		Cursor cur = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(CategoryStoryColumns.STORYID).append(" =? and ");
			buffer.append(CategoryStoryColumns.USER_ID).append(" =? and ");
			buffer.append(CategoryStoryColumns.CATEGORYID).append(" =? and ");
			buffer.append(CategoryStoryColumns.COLLATIONID).append(" =? ");
			cur = db.query(CategoryStorysDBService.TABLE_CATEGORYTORY,
					new String[] { CategoryStoryColumns.STORYID }, buffer.toString(),
					new String[] { storyId, userId, categoryId,collationId}, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				isExists =  true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cur) {
				cur.close();
				cur=null;
			}

		}
		return isExists;
	}

	
	/****** 
	 * @Description 从数据库游标中获取一条CategoryStoryDTO数据
	 * @return CategoryStoryDTO
	 */
	private CategoryStoryDTO getStoryFromCursorByClass(Cursor cur) {
		// Maps the current cursor row without moving it; the cursor must hold every column read
		// here, and a null cursor gives an empty DTO instead of null.
		CategoryStoryDTO retDto = new CategoryStoryDTO();
		if (null != cur) {
			StringBuffer sb =  new StringBuffer();
			retDto.setCategoryId(cur.getString(cur
					.getColumnIndex("CategoryId")));
			retDto.setCategoryName(cur.getString(cur
					.getColumnIndex("CategoryName")));
			int count = cur.getInt(cur.getColumnIndex("CollectCount"));
			retDto.setCollectStr(StoryUtil.getCollectCountStr(count));
			retDto.setCollectCount(count);
			retDto.setCoverUrl(cur.getString(cur
					.getColumnIndex("CoverUrl")));
			retDto.setCreatorNickName(cur.getString(cur
					.getColumnIndex("CreatorNickName")));
			int dcount = cur.getInt(cur.getColumnIndex("DownloadCount"));
			retDto.setDowloadStr(StoryUtil.getDownloadCountStr(dcount));
			retDto.setDownloadCount(dcount);
			retDto.setHasCollected(cur.getInt(cur
					.getColumnIndex("HasCollected")) == 1);
			retDto.setHasPraised(cur.getInt(cur
					.getColumnIndex("HasPraised")) == 1);
			retDto.setId(cur.getString(cur.getColumnIndex("StoryId")));
			int like = cur.getInt(cur
					.getColumnIndex("PraiseCount"));
			retDto.setLikeStr(StoryUtil.getPraiseCountStr(like));
			retDto.setPraiseCount(like);
			retDto.setMediaType(cur.getInt(cur
					.getColumnIndex("MediaType")));
			retDto.setMediaUrl(cur.getString(cur
					.getColumnIndex("MediaUrl")));
			retDto.setName(cur.getString(cur.getColumnIndex("Name")));
			// PublishTime text is parsed by TimeUtils into milliseconds, formatted as yyyy-MM-dd,
			// and inserted into the localized upload-time string resource.
			sb.append(String.format(mContext.getString(R.string.store_upload_time_format), formater.format(new Date(TimeUtils.parseTime(cur.getString((cur.getColumnIndex("PublishTime"))))))));
			retDto.setPublishTimeStr(sb.toString());
			sb.delete(0, sb.length());
			// The listen text is playing count, a slash, then total play count, each run through
			// Helpers.getFormatedNumber; the buffer was cleared first so the publish-time text
			// does not leak in.
			sb.append(Helpers.getFormatedNumber(cur.getInt(cur
					.getColumnIndex("PlayingCount"))));
			sb.append("/");
			sb.append(Helpers.getFormatedNumber(cur.getInt(cur
					.getColumnIndex("PlayCount"))));
			retDto.setListenStr(sb.toString());
		}
		return retDto;
	}

	
	public ContentValues getCategoryStoryValues(String categoryId,String collationId,String StroyId,String userId) {
		// Builds one link row; the _ID primary key is left out so SQLite assigns it.
		ContentValues cv = new ContentValues();
		cv.put(CategoryStoryColumns.CATEGORYID, categoryId);
		cv.put(CategoryStoryColumns.COLLATIONID, collationId);
		cv.put(CategoryStoryColumns.STORYID, StroyId);
		cv.put(CategoryStoryColumns.USER_ID, userId);
		return cv;
	}

	/**
	 * 创建数据库表
	 * 
	 * @param db
	 */
	public static void tableCreate(SQLiteDatabase db) {
		// The link columns are all TEXT and carry no unique index, so callers rely on
		// checkCategoryStoryExist to avoid duplicate rows.
		StringBuffer SqlBuffer = new StringBuffer();
		SqlBuffer.append(" CREATE TABLE IF NOT EXISTS "); 
		SqlBuffer.append(TABLE_CATEGORYTORY);
		SqlBuffer.append("(");
		SqlBuffer.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"); //编号
		SqlBuffer.append(CategoryStoryColumns.USER_ID).append(" TEXT,");//用户id
		SqlBuffer.append(CategoryStoryColumns.STORYID).append(" TEXT,");//故事id
		SqlBuffer.append(CategoryStoryColumns.CATEGORYID).append(" TEXT,");//目录id
		SqlBuffer.append(CategoryStoryColumns.COLLATIONID).append(" TEXT");//当前的排序方式
	    SqlBuffer.append(");");
		db.execSQL(SqlBuffer.toString());
	}
	
	public static void tableDelete(SQLiteDatabase db)
	{
		// Drops the link table if present; Story rows and other tables are not touched.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORYTORY);
	}
	
	/**
	 * 更新数据库表（暂空）
	 * 
	 * @param db 数据库对象
	 * @param fromVersion 来自版本号
	 */
	public static void tableUpdate(SQLiteDatabase db, int fromVersion) {
	}
}
