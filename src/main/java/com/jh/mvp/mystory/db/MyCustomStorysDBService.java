/*
 * Stores and reads the current user's own stories, kept as rows in the shared Story table and tied
 * to a playlist through a MyCustom relation row that carries an upload flag (1 or 0). Read methods
 * join Story to MyCustom on both story id and user id and filter by user, playlist and, when
 * asked, media type and upload state. Write methods put the Story row in through StoryDBService
 * before adding the relation row. Deletes remove Story rows that no other list still uses, then
 * the relation rows. After each write that names a playlist, the playlist's story count is
 * recomputed and saved through MyDbService.
 */
package com.jh.mvp.mystory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.mvp.R;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.story.util.StoryUtil.MediaType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyCustomStorysDBService {

	/**
	 * One writable database handle, taken in the constructor and shared by every query, insert,
	 * update and delete here.
	 */
	private SQLiteDatabase db;
	private Context mContext;
	public static final String TABLE_MYCUSTOM = "MyCustom";
	
	/**
	 * Writes Story rows and turns joined cursor rows into response DTOs; both run on the Story
	 * table that this class joins against.
	 */
	private StoryDBService dbService;
	/**
	 * Column names of the MyCustom table. IsUpload holds 1 for uploaded and 0 for not uploaded, as
	 * the write methods store it.
	 */
	public final class MyCustomColumns {
		public final static String USER_ID = "UserID";
		public final static String STORYID = "StoryId";
		public final static String PLAYLISTID = "PlayListId";
		public final static String IS_UPLOAD = "IsUpload";
	}

	/**
	 * Opens the database once per instance. The same helper is used by the static table methods,
	 * so those tables live in one database.
	 */
	public MyCustomStorysDBService(Context context) {
		this.mContext = context;
		dbService = new StoryDBService(mContext);
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
	}
	
	/**
	 * Returns the play fields of the user's stories in one playlist, sorted by NamePY. A mediaType
	 * equal to MediaType.all.value() turns off the media type filter.
	 */
	public List<PlayControllerDTO> getPlayControllerStorys(String userId,String playListId,int mediaType){
		List<PlayControllerDTO> retStorys = new ArrayList<PlayControllerDTO>();
		Cursor cursor = null;
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("select ");
		sBuffer.append("a.StoryId").append(",");
		sBuffer.append("a.MediaFileName").append(",");
		sBuffer.append("a.MediaType").append(",");
		sBuffer.append("a.MediaUrl").append(",");
		sBuffer.append("a.CategoryId").append(",");
		sBuffer.append("a.Name").append(" ");

		sBuffer.append(" FROM ");
		sBuffer.append("Story").append(" a ");
		sBuffer.append(" INNER JOIN ");
		sBuffer.append(TABLE_MYCUSTOM).append(" b");
		sBuffer.append(" ON a.").append("StoryId").append("=b.")
				.append(MyCustomColumns.STORYID).append(" and a.")
				.append("userID").append("=b.")
				.append(MyCustomColumns.USER_ID);
		// The WHERE clause is built so that one trailing " =? " closes whichever column comes
		// last. With a media filter it reads "b.UserID =? and b.PlayListId =? and a.MediaType =?".
		// Without one it stops at "b.PlayListId =?".
		sBuffer.append(" WHERE b.").append(MyCustomColumns.USER_ID).append(" =? and b.")
				.append(MyCustomColumns.PLAYLISTID);

		if (mediaType != StoryUtil.MediaType.all.value()) {
			sBuffer.append(" =? and a.").append("MediaType");
		}
		sBuffer.append(" =? ");
		sBuffer.append(" order by ").append("NamePY");

		try {
			// The number of bound values must match the number of placeholders from the branch
			// above: three with a media filter, two without.
			if (mediaType != StoryUtil.MediaType.all.value()) {
				cursor = db.rawQuery(sBuffer.toString(), new String[]{ userId,playListId,mediaType+""});
			} else {
				cursor = db.rawQuery(sBuffer.toString(), new String[]{ userId,playListId});
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PlayControllerDTO controllerDTO = new PlayControllerDTO();
					controllerDTO.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
					controllerDTO.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
					controllerDTO.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
					controllerDTO.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
					controllerDTO.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
					controllerDTO.setName(cursor.getString(cursor.getColumnIndex("Name")));
					retStorys.add(controllerDTO);
				} while (cursor.moveToNext());
			}

		} catch (SQLException e) {
			// On an SQL error the rows read so far are returned, and the finally block still
			// closes the cursor.
			return retStorys;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}	
		
		
		return retStorys;
	}

	/**
	 * 获取我的上传故事
	 * 
	 * @param userId
	 * @param playListId
	 * @return
	 */
	public List<CategoryStoryResponseDTO> queryMyCustomStorys(String userId, String playListId) {
		List<CategoryStoryResponseDTO> retStorys = new ArrayList<CategoryStoryResponseDTO>();
		Cursor cursor = null;
		try {
			// An isAll of -1 adds no IsUpload clause, so both uploaded and not uploaded stories
			// are returned. Rows that the parser turns into null are skipped.
			cursor = getMyCustomStoryCursor(userId, null, playListId, -1, MediaType.all);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CategoryStoryResponseDTO responseDTO = dbService
							.analyticStoryExpandDTO(cursor);
					if (responseDTO != null) {
						retStorys.add(responseDTO);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return retStorys;
	}
	
	/**
	 * 新的获取我的上传故事
	 * @param userId
	 * @param playListId
	 * @param mediaType
	 * @return
	 */
	public List<CategoryStoryDTO> queryMyCustomStorysNew(String userId,
			String playListId, MediaType mediaType){
		// Selects a fixed list of Story columns rather than a.*. getStoryFromCursorByClass reads
		// each of these columns by name, so adding a field there means adding its column here too.
		List<CategoryStoryDTO> retStorys = new ArrayList<CategoryStoryDTO>();
		Cursor cursor = null;
		try{
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("select ");
			sBuffer.append("a.StoryId").append(",");
			sBuffer.append("a.Name").append(",");
			sBuffer.append("a.CreatorNickName").append(",");
			sBuffer.append("a.PublishTime").append(",");
			sBuffer.append("a.MediaType").append(",");
			sBuffer.append("a.CoverUrl").append(",");
			sBuffer.append("a.HasPraised").append(",");
			sBuffer.append("a.HasCollected").append(",");
			sBuffer.append("a.PraiseCount").append(",");
			sBuffer.append("a.CollectCount").append(",");
			sBuffer.append("a.MediaUrl").append(",");
			sBuffer.append("a.DownloadCount").append(",");
			sBuffer.append("a.CategoryId").append(",");
			sBuffer.append("a.CategoryName").append(",");
			sBuffer.append("a.PlayCount").append(",");
			sBuffer.append("a.PlayingCount").append(" ");
			sBuffer.append(" FROM  ");
			sBuffer.append("Story").append(" a ");
			sBuffer.append(" INNER JOIN ");
			sBuffer.append(TABLE_MYCUSTOM).append(" b");
			sBuffer.append(" ON a.").append("StoryId").append("=b.")
					.append(MyCustomColumns.STORYID).append(" and a.")
					.append("userID").append("=b.")
					.append(MyCustomColumns.USER_ID);
			sBuffer.append(" WHERE b.").append(MyCustomColumns.USER_ID).append(" =? and b.")
					.append(MyCustomColumns.PLAYLISTID);

			// Example: MediaType.all gives two bound values (userId, playListId). Any other type
			// also binds mediaType.value() as a string for a.MediaType.
			if (!mediaType.equals(MediaType.all)) {
				sBuffer.append(" =? and a.").append("MediaType");
			}
			sBuffer.append(" =? ");
			sBuffer.append(" order by ").append("NamePY");

			if (!mediaType.equals(MediaType.all)) {
				cursor = db.rawQuery(sBuffer.toString(), new String[]{ userId,playListId,mediaType.value()+""});
			} else {
				cursor = db.rawQuery(sBuffer.toString(), new String[]{ userId,playListId});
			}

			if (cursor != null && cursor.moveToFirst()){
				do{
					CategoryStoryDTO storyDTO = getStoryFromCursorByClass(cursor);
					if(storyDTO != null){
						retStorys.add(storyDTO);
					}
				}while (cursor.moveToNext());
			}
		}catch (SQLException e){
			e.printStackTrace();
		}finally{
			if(null != cursor){
				cursor.close();
			}
		}
		
		return retStorys;
		
	}
	
	
	public CategoryStoryResponseDTO queryMyCustomStory(String userId,
			String storyId, String playListId) {
		CategoryStoryResponseDTO retResponseDTO = null;
		Cursor cursor = null;
		try {
			// Only the first matching row is parsed. If no relation row matches, null is returned;
			// it is also null when an SQL error is caught.
			cursor = getMyCustomStoryCursor(userId, storyId, playListId, -1,
					MediaType.all);

			if (cursor != null && cursor.moveToFirst()) {
				retResponseDTO = dbService.analyticStoryExpandDTO(cursor);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return retResponseDTO;
	}

	/**
	 * 获取我的未上传故事
	 * 
	 * @param userId
	 * @param playListId
	 * @return
	 */
	public List<CategoryStoryResponseDTO> queryUnUploadCustomStorys(
			String userId, String playListId) {
		List<CategoryStoryResponseDTO> retStorys = new ArrayList<CategoryStoryResponseDTO>();
		Cursor cursor = null;
		try {
			// An isAll of 0 adds "IsUpload =0", so only stories not yet uploaded are returned.
			cursor = getMyCustomStoryCursor(userId, null, playListId, 0,
					MediaType.all);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CategoryStoryResponseDTO responseDTO = dbService
							.analyticStoryExpandDTO(cursor);
					if (responseDTO != null) {
						retStorys.add(responseDTO);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return retStorys;
	}

	/**
	 * 获取我的未上传故事
	 * 
	 * @param userId
	 * @param playListId
	 * @param storyId
	 * @return
	 */
	public CategoryStoryResponseDTO queryUnUploadCustomStory(String userId,
			String playListId, String storyId) {
		CategoryStoryResponseDTO retResponseDTO = null;
		Cursor cursor = null;
		try {
			cursor = getMyCustomStoryCursor(userId, storyId, playListId, 0,
					MediaType.all);
			if (cursor != null && cursor.moveToFirst()) {
				retResponseDTO = dbService.analyticStoryExpandDTO(cursor);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return retResponseDTO;
	}

	/**
	 * Builds and runs the joined query for the read methods and hands back an open cursor; the
	 * caller must close it. A null or empty storyId drops the story filter. isAll is either -1 for
	 * no upload filter or a value put straight into the SQL. Every caller shown passes
	 * MediaType.all.
	 */
	private Cursor getMyCustomStoryCursor(String userId,String storyId,
			String playListId, int isAll, MediaType mediaType) {
		Cursor cursor;
		StringBuffer sBuffer = new StringBuffer();
		// DISTINCT over a.* and c.* removes exact duplicate rows, such as two MyCustom rows for
		// the same story, user and playlist.
		sBuffer.append("SELECT distinct a.*,c.* ");
		sBuffer.append(" FROM ");
		sBuffer.append("Story").append(" a ");
		sBuffer.append(" INNER JOIN ");
		sBuffer.append(TABLE_MYCUSTOM).append(" b");
		sBuffer.append(" ON a.").append("StoryId").append("=b.")
				.append(MyCustomColumns.STORYID).append(" and a.")
				.append("userID").append("=b.")
				.append(MyCustomColumns.USER_ID);
		
		// The LEFT JOIN keeps stories that have no SSChargeInfo row; their c columns come back as
		// null.
		sBuffer.append(" left join ");
		sBuffer.append("SSChargeInfo").append(" c");
		sBuffer.append(" ON a.").append("StoryId").append("=c.")
				.append("SSID").append(" and a.")
				.append("userID").append("=c.")
				.append("userID");
		
		// Each optional clause ends with " and b.", so the next column name follows directly.
		// Example with isAll 0 and a storyId: "b.IsUpload =0 and b.StoryId =? and b.UserID =? and
		// b.PlayListId =?".
		sBuffer.append(" WHERE b.");

		// -1 means both uploaded and not uploaded
		if (isAll != -1) {
			sBuffer.append(MyCustomColumns.IS_UPLOAD).append(" =")
					.append(isAll).append(" and b.");

		}

		if (!TextUtils.isEmpty(storyId)) {
			sBuffer.append(MyCustomColumns.STORYID).append(" =? and b.");
		}

		sBuffer.append(MyCustomColumns.USER_ID).append(" =? and b.");
		sBuffer.append(MyCustomColumns.PLAYLISTID);

		if (!mediaType.equals(MediaType.all)) {
			sBuffer.append(" =? and a.").append("MediaType");
		}
		sBuffer.append(" =? ");
		sBuffer.append(" order by ").append("NamePY");

		// storyId is bound first because its clause comes before UserID in the WHERE text. The
		// values must keep the same order as the placeholders.
		if (!TextUtils.isEmpty(storyId)) {
			if (!mediaType.equals(MediaType.all)) {
				cursor = db.rawQuery(sBuffer.toString(), new String[] {storyId,
						userId, playListId, mediaType.value() + "" });
			} else {
				cursor = db.rawQuery(sBuffer.toString(), new String[] {storyId,
						userId, playListId});
			}
		} else {
			if (!mediaType.equals(MediaType.all)) {
				cursor = db.rawQuery(sBuffer.toString(), new String[] { 
						userId, playListId, mediaType.value() + "" });
			} else {
				cursor = db.rawQuery(sBuffer.toString(), new String[] { userId,
						playListId });
			}
		}
		return cursor;
	}

	/**
	 * 单个插入我的上传数据
	 * 
	 * @param userId
	 * @param playlistId
	 * @param dto
	 * @param isUpload
	 */
	public void insertMyCustomStory(String userId,String playlistId,
			CategoryStoryResponseDTO dto, boolean isUpload) {
		// Adds one Story row and one relation row without deleting anything first. Calling it
		// twice for the same story gives two relation rows, and the recount includes both. SQL
		// errors are swallowed.
		try {
			insertCustomStory(userId, playlistId,dto, isUpload);
			if(!TextUtils.isEmpty(playlistId)){
				synStorysNumber(userId,playlistId);
			}
		} catch (SQLException e) {

		}
	}

	/**
	 * 插入我的上传数据
	 * 
	 * @param userId
	 * @param playlistId
	 * @param dtos
	 * @param isUpload
	 */
	public void insertMyCustomStorys(String userId,String playlistId,
			List<CategoryStoryResponseDTO> dtos, boolean isUpload) {
		try {
			// A null or empty list does nothing, not even a recount.
			if (dtos != null && dtos.size() > 0) {
				// The transaction is always ended in the finally block, even when an SQLException
				// is thrown inside the loop.
				db.beginTransaction();
				try {
				for (CategoryStoryResponseDTO dto : dtos) {
					// Deleting before inserting keeps one relation row per story. It also removes
					// the old Story row when nothing else uses it, and insertCustomStory then
					// writes it again.
					delteCustomtory(userId, dto.getId(),playlistId, isUpload);
					insertCustomStory(userId, playlistId,dto, isUpload);
				}
				// The count is recomputed once, after all inserts, and inside the same transaction
				// as them.
				if(!TextUtils.isEmpty(playlistId)){
					synStorysNumber(userId,playlistId);
				}
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (SQLException e) {

		}
	}

	/**
	 * The Story row is written first and the relation row second. The read joins need both, since
	 * they match on StoryId and UserID together.
	 */
	private void insertCustomStory(String userId,String playlistId,
			CategoryStoryResponseDTO dto, boolean isUpload) {
		dbService.insertStory(userId, dto);
		ContentValues values = new ContentValues();
		values.put(MyCustomColumns.IS_UPLOAD, isUpload ? 1 : 0);
		values.put(MyCustomColumns.PLAYLISTID, playlistId);
		values.put(MyCustomColumns.STORYID, dto.getId());
		values.put(MyCustomColumns.USER_ID, userId);
		db.insert(TABLE_MYCUSTOM, null, values);
	}

	/**
	 * 修改我的故事上传状态
	 * @param userId
	 * @param playListId
	 * @param storyId
	 * @param isUpload
	 */
	public void updateStoryUploadStatus(String userId,  String playListId,String storyId,
			boolean isUpload) {
		// Changes the flag of one story in one playlist. The placeholder order is story id, user,
		// playlist.
		try {
			ContentValues values = new ContentValues();
			values.put(MyCustomColumns.IS_UPLOAD, isUpload ? 1 : 0);

			StringBuffer dBuffer = new StringBuffer();
			dBuffer.append(MyCustomColumns.STORYID).append(" =? and ");
			dBuffer.append(MyCustomColumns.USER_ID).append(" =? and ");
			dBuffer.append(MyCustomColumns.PLAYLISTID).append(" =? ");
			db.update(TABLE_MYCUSTOM, values, dBuffer.toString(), new String[] {
					storyId, userId,playListId});

		} catch (SQLException e) {
		
		}
	}

	/**
	 * 修改我的故事上传状态
	 * 
	 * @param userId
	 * @param playListId
	 * @param isUpload
	 */
	public void updateStorysUploadStatus(String userId,String playListId,
			boolean isUpload) {
		// Sets the same upload flag on every relation row of the user's playlist.
		try {
			ContentValues values = new ContentValues();
			values.put(MyCustomColumns.IS_UPLOAD, isUpload ? 1 : 0);
			StringBuffer dBuffer = new StringBuffer();
			dBuffer.append(MyCustomColumns.USER_ID).append(" =? and ");
			dBuffer.append(MyCustomColumns.PLAYLISTID)
					.append(" =? ");
			db.update(TABLE_MYCUSTOM, values, dBuffer.toString(), new String[] {
					userId,  playListId});
		} catch (SQLException e) {
			
		}
	}
	
	/**
	 * 修改我的故事的歌单标识
	 * @param userId
	 * @param oldId
	 * @param newId
	 */
	public void updateStoryPlayListId(String userId,String oldId,String newId) {
		// Moves every relation row from oldId to newId and marks all of them uploaded. It does not
		// recompute the count of either playlist.
		try {
			ContentValues values = new ContentValues();
			values.put(MyCustomColumns.PLAYLISTID, newId);
			values.put(MyCustomColumns.IS_UPLOAD, 1);
			StringBuffer dBuffer = new StringBuffer();
			dBuffer.append(MyCustomColumns.USER_ID).append(" =? and ");
			dBuffer.append(MyCustomColumns.PLAYLISTID).append(" =? ");
			db.update(TABLE_MYCUSTOM, values, dBuffer.toString(), new String[] {userId, oldId });
		} catch (SQLException e) {
			
		}
	}

	/**
	 * 删除我的上传
	 * 
	 * @param userId
	 * @param playlistId
	 */
	public void deleteUploadCustomStorys(String userId, String playlistId) {
		// A null storyId makes delteCustomtory act on every uploaded row of the playlist, not on
		// one story.
		delteCustomtory(userId, null,playlistId,true);
	}


	/**
	 * 删除我的上传
	 * 
	 * @param userId
	 * @param playlistId
	 * @param storyId
	 */
	public void deleteUploadCustomStory(String userId, String playlistId,String storyId) {
		delteCustomtory(userId, storyId,playlistId,true);
	}

	/**
	 * 删除未上传
	 * 
	 * @param userId
	 * @param playlistId
	 * @param storyId
	 */
	public void deleteUnUploadCustomStory(String userId,String playlistId,String storyId) {
		delteCustomtory(userId, storyId,playlistId, false);
	}

	// Removes the story rows no other table still references, then the MyCustom relation rows
	private void delteCustomtory(String userId,String storyId,String playlistId,boolean isUpload) {
		StringBuffer dBuffer = new StringBuffer();
		// Removes Story rows of this user, or of this one story when storyId is given, that none
		// of the listed tables still reference for the user. MyDownload takes part through its
		// DownloadId column renamed to StoryId.
		dBuffer.append("StoryId").append(" not in(");
		dBuffer.append("Select ").append("StoryId")
				.append(" from ")
				.append("CategoryStory")
				.append(" where ").append("UserID")
				.append(" =? ");
		dBuffer.append(" union Select ").append("StoryId")
				.append(" from ").append("MyCollect")
				.append(" where ")
				.append("UserID")
				.append(" =? ");
		dBuffer.append(" union Select ").append("StoryId")
				.append(" from ").append("MyPraised")
				.append(" where ")
				.append("UserID")
				.append(" =? ");
		dBuffer.append(" union Select ").append("StoryId")
				.append(" from ").append("MyRecentPlay")
				.append(" where ")
				.append("UserID")
				.append(" =? ");
		dBuffer.append(" union Select ")
				.append("DownloadId")
				.append(" as ").append("StoryId").append(" from ")
				.append("MyDownload").append(" where ")
				.append("UserID")
				.append(" =? ");

		dBuffer.append(" union Select ").append("StoryId")
				.append(" from ").append("MySpeak")
				.append(" where ").append("UserId")
				.append(" =? ");

		// Only MyCustom rows outside the set being deleted protect a story: rows of another user,
		// another playlist, or the opposite flag. Example: when uploaded rows are deleted
		// (isUpload true), a not uploaded row (IsUpload=0) of the same story keeps its Story row.
		dBuffer.append(" union Select ").append("StoryId")
				.append(" from ").append(TABLE_MYCUSTOM).append(" where ")
				.append(MyCustomColumns.USER_ID).append(" !=? or ")
				.append(MyCustomColumns.PLAYLISTID).append(" !=? or ")
				.append(MyCustomColumns.IS_UPLOAD);
		dBuffer.append(isUpload?"=0 ":"=1 ");

		dBuffer.append(" union Select ").append("StoryId")
				.append(" from ")
				.append("RecommendStory")
				.append(" where ")
				.append("UserID")
				.append(" =? ");

		dBuffer.append(") and ").append("userID");

		if (!TextUtils.isEmpty(storyId)) {
			dBuffer.append(" =? and ").append("StoryId");
		}

		dBuffer.append(" =? ");
		String[] whereArgs;
		if(!TextUtils.isEmpty(storyId)){
			// Bound in placeholder order: six userIds for the first six subqueries, then userId
			// and playlistId for the MyCustom subquery, userId for RecommendStory, userId for the
			// outer userID test, and last storyId when given. That makes 11 or 10 values.
			whereArgs = new String[] {userId, userId, userId, userId, userId,userId, userId,playlistId, userId,userId,storyId};
		}else{
			whereArgs = new String[] {userId, userId, userId, userId, userId,userId, userId,playlistId, userId,userId};
		}
		db.delete("Story", dBuffer.toString(), whereArgs);
		
		// The relation rows are deleted after the Story rows. If the order were reversed, the
		// MyCustom subquery above would no longer find them, and the check would still be correct
		// only because it already excludes this set.
		StringBuffer storyBuffer = new StringBuffer();
		storyBuffer.append(MyCustomColumns.USER_ID).append(" =? and ");
		storyBuffer.append(MyCustomColumns.PLAYLISTID);
		
		if(!TextUtils.isEmpty(storyId)){
			storyBuffer.append(" =? and ").append(MyCustomColumns.STORYID);
		}
		storyBuffer.append(" =? and ").append(MyCustomColumns.IS_UPLOAD);
		storyBuffer.append(isUpload?"=1 ":"=0 ");
		
		String[] storyWhereArgs;
		if(!TextUtils.isEmpty(storyId)){
			storyWhereArgs = new String[] {userId,playlistId,storyId};
		}else{
			storyWhereArgs = new String[] {userId,playlistId};
		}
		db.delete(TABLE_MYCUSTOM, storyBuffer.toString(), storyWhereArgs);

		// The count is recomputed after the relation rows are gone, so it shows the playlist's
		// remaining rows.
		if(!TextUtils.isEmpty(playlistId)){
			synStorysNumber(userId,playlistId); 
		}
		
	}

	/**
	 * 清除我的上传关联数据
	 * 
	 * @param userId
	 */
	public void clearMyCustomStorysRelation(String userId) {
		// Deletes only the relation rows, across all of the user's playlists. Story rows and the
		// saved playlist counts are left unchanged.
		StringBuffer dBuffer = new StringBuffer();
		dBuffer.append(MyCustomColumns.USER_ID).append(" =? ");
		db.delete(TABLE_MYCUSTOM, dBuffer.toString(), new String[] {userId });
	}
	
	/**
	 * 匿名用户与正式用户同步
	 * 
	 * @param oldUserId
	 * @param newUserId
	 */
	public void synAccountStorys(String oldUserId, String newUserId) {
		// Copies custom stories from an old account to a new one by matching playlist names. An
		// old playlist is copied only if the new account has a playlist with the same name. Copied
		// stories are stored as not uploaded.
		LogUtils.getInst().logI("AccountAnony", "同步MyCustom");
		MyDbService myDbService = new MyDbService(mContext);
		List<ExtPlayList>exts = myDbService.getCustomTypes(oldUserId);
		if(exts!=null&&exts.size()>0){
			LogUtils.getInst().logI("AccountAnony", "同步MyCustomexts:"+exts.size());
			List<ExtPlayList>newExts = myDbService.getCustomTypes(newUserId);
			// Maps playlist name to the new account's playlist id. If two new playlists share a
			// name, the one read last wins.
			HashMap<String, String> nameId = new HashMap<String, String>();
			if(newExts!=null&&newExts.size()>0){
				for (ExtPlayList extPlayList : newExts) {
					nameId.put(extPlayList.getName(), extPlayList.getId());
				}
			}

			try{
				for (ExtPlayList ext : exts) {
					String playlistId = nameId.get(ext.getName());
					if(!TextUtils.isEmpty(playlistId)){
						// The old user's stories are read using the old playlist id and stored
						// under the new account's playlist id, which comes from nameId.
						List<CategoryStoryResponseDTO> retStorys = queryMyCustomStorys(oldUserId, ext.getId());
						if(retStorys!=null&&retStorys.size()>0){
							insertMyCustomStorys(newUserId,playlistId, retStorys, false);
						}
					}
				}
			}catch (SQLException e){
				LogUtils.getInst().logI("AccountAnony", "同步MyCustomErr");
			}
		}
	}
	
	
	/**
	 * Counts the relation rows for the user and playlist and saves that number through
	 * MyDbService, so the stored count follows the table.
	 */
	private void synStorysNumber(String userId,String mPlaylistId){
		int number = getCustomStorysNumber(userId,mPlaylistId);
		MyDbService dbService = new MyDbService(mContext);
		dbService.updateStorysCount(userId,mPlaylistId,number);
	}
	
	
	private int getCustomStorysNumber(String userId,String mPlaylistId) {
		int retNumber = 0;
		Cursor cursor = null;
		try{
			StringBuffer sBuffer = new StringBuffer();
			// Counts raw relation rows, so duplicate rows for one story are each counted. The
			// result is 0 on an empty result or on an SQL error.
			sBuffer.append(" select count(*) ").append(" from ")
					.append(TABLE_MYCUSTOM).append(" where ")
					.append(MyCustomColumns.USER_ID).append(" =? and ")
					.append(MyCustomColumns.PLAYLISTID).append(" =? ");
			cursor = db.rawQuery(sBuffer.toString(), new String[] { userId,mPlaylistId});
			if (cursor != null && cursor.moveToFirst()) {
				retNumber = cursor.getInt(0);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally {
			if(null != cursor){
				cursor.close();
			}
		}

		return retNumber;
	}
	
	/**
	 * Fills a CategoryStoryDTO from the current cursor row by column name. For each counter the
	 * raw number is kept next to its display string. A null cursor gives an empty DTO, never null.
	 */
	private CategoryStoryDTO getStoryFromCursorByClass(Cursor cursor){
		CategoryStoryDTO retDto = new CategoryStoryDTO();
		if (cursor != null) {
			StringBuffer dBuffer = new StringBuffer();
			retDto.setCategoryId(cursor.getString(cursor
					.getColumnIndex("CategoryId")));
			retDto.setCategoryName(cursor.getString(cursor
					.getColumnIndex("CategoryName")));

			int collectCount = cursor.getInt(cursor
					.getColumnIndex("CollectCount"));
			retDto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
			retDto.setCollectCount(collectCount);
			retDto.setCoverUrl(cursor.getString(cursor
					.getColumnIndex("CoverUrl")));
			retDto.setCreatorNickName(cursor.getString(cursor
					.getColumnIndex("CreatorNickName")));

			int downLoadCount = cursor.getInt(cursor
					.getColumnIndex("DownloadCount"));
			retDto.setDowloadStr(StoryUtil.getDownloadCountStr(downLoadCount));
			retDto.setDownloadCount(downLoadCount);
			retDto.setHasCollected(cursor.getInt(cursor
					.getColumnIndex("HasCollected")) == 1);
			retDto.setHasPraised(cursor.getInt(cursor
					.getColumnIndex("HasPraised")) == 1);
			retDto.setId(cursor.getString(cursor
					.getColumnIndex("StoryId")));

			int likeCount = cursor.getInt(cursor
					.getColumnIndex("PraiseCount"));
			retDto.setLikeStr(StoryUtil.getPraiseCountStr(likeCount));
			retDto.setPraiseCount(likeCount);
			retDto.setMediaType(cursor.getInt(cursor
					.getColumnIndex("MediaType")));
			retDto.setMediaUrl(cursor.getString(cursor
					.getColumnIndex("MediaUrl")));
			retDto.setName(cursor.getString(cursor
					.getColumnIndex("Name")));

			// PublishTime is parsed by TimeUtils into milliseconds, formatted as yyyy-MM-dd, and
			// put into the store_upload_time_format resource string.
			int publishtimeFormatId = R.string.store_upload_time_format;
			String strPublishTime = cursor.getString(cursor
					.getColumnIndex("PublishTime"));
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			retDto.setPublishTimeStr(String.format(
					mContext.getString(publishtimeFormatId), df.format(new Date(
							TimeUtils.parseTime(strPublishTime)))));
			
			// The listen text is the formatted PlayingCount, a slash, then the formatted
			// PlayCount.
			dBuffer.append(Helpers.getFormatedNumber(cursor.getInt(cursor
					.getColumnIndex("PlayingCount"))));
			dBuffer.append("/");
			dBuffer.append(Helpers.getFormatedNumber(cursor.getInt(cursor
					.getColumnIndex("PlayCount"))));

			retDto.setListenStr(dBuffer.toString());
		}
		
		return retDto;
	}

	public static void tableCreate(SQLiteDatabase db) {
		String sql;
		
		// IsUpload defaults to 1 when a row is inserted without it. No unique constraint is set on
		// the user, story and playlist columns, so duplicate relation rows are allowed.
		sql = new StringBuffer()
		.append(" CREATE TABLE IF NOT EXISTS ")
		.append(TABLE_MYCUSTOM)
		.append("(")
		.append(BaseColumns._ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
		.append(MyCustomColumns.USER_ID).append(" TEXT,")
		.append(MyCustomColumns.STORYID).append(" TEXT,")
		.append(MyCustomColumns.PLAYLISTID).append(" TEXT,")
		.append(MyCustomColumns.IS_UPLOAD).append(" INTEGER NOT NULL DEFAULT 1").append(");")
		.toString();
		
		db.execSQL(sql);
	}
	
	public static void tableDelete(SQLiteDatabase db) {
		// Drops the MyCustom table and all its relation rows. Story rows are not touched.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYCUSTOM);
	}
	
	/**
	 * Takes no action for any dbVersion, so the MyCustom table is left as it is on upgrade.
	 */
	public static void tableUpdate(SQLiteDatabase db,int dbVersion) {
	}
}
