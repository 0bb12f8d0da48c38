/*
 * Keeps the local record of a user's own recorded stories in the MySpeak table. Each row links a
 * user to a row of the shared Story table and holds that recording's upload progress, status and
 * draft edits. Rows with IsUpload 1 stand for stories already on the server; rows with IsUpload 0
 * are local drafts whose title, content, category and seconds override the joined Story values
 * when read back. Reads join Story and MySpeak on both story id and user id and map rows into DTOs
 * through getStoryFromCursor or getStoryFromCursorByClass. Writes go to the Story row through
 * StoryDBService and then to MySpeak, and deletes refresh the stored story count afterwards
 * through synStorysNumber.
 */
package com.jh.mvp.mystory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.mvp.R;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.db.UploadAttachmentDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.pay.db.SSChargeInfoDBService;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MySpeakStorysDBService {
	private Context mContext;
	private SQLiteDatabase db;
	/**
	 * Shared formatter used only by getStoryFromCursor to build PublishTimeStr with date and time
	 * of day; getStoryFromCursorByClass builds its own date-only formatter instead.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Public so other services can address the same table; every read below joins it against the
	 * Story table.
	 */
	public static final String TABLE_MYSPEAK = "MySpeak";
	/**
	 * Handles the Story table side: inserting, updating and re-keying story rows, and splitting
	 * the stored picture list string back into a list.
	 */
	private StoryDBService dbService;
	private SSChargeInfoDBService ssInfoDBService;
	/**
	 * Opens the writable database from the shared helper and creates the two helper services on
	 * the same context, so one instance can be reused for all calls below.
	 */
	public MySpeakStorysDBService(Context context) {
		mContext = context;
		db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
		dbService = new StoryDBService(mContext);
		ssInfoDBService = new SSChargeInfoDBService(mContext);
	}
	
	/**
	 * Column names of the MySpeak table. The constant names and the stored names differ, for
	 * example ITOLD_AUDIOURL is stored as AudioLocalUrl, so queries and getStoryFromCursor must
	 * both go through these constants.
	 */
	public static final class MySpeakColumns {
		public static final String USER_ID = "UserId";
		public static final String STORY_ID = "StoryId";
		public static final String ITOLD_AUDIOURL = "AudioLocalUrl";
		public static final String ITOLD_HEADURL = "HeadLocalUrl";
		public static final String ITOLDID_CONTROL = "Control";
		public static final String ITOLDID_ID = "IToldId";
		/**
		 * Recording status; the join queries alias it as itoldStatus because the Story columns
		 * pulled in by a.* also include a Status column.
		 */
		public static final String ITOLDID_STATUS = "Status";
		public static final String ITOLDID_UPLOADBYTES = "UploadedBytes";
		public static final String ITOLDID_TOTALBYTES = "TotalBytes";
		public static final String ITOLDID_UPLOADDATE = "UploadDate";
		public static final String ITOLD_EDIT = "EditStatus";
		/**
		 * IsUpload is 1 for a link to a server story and 0 for a local draft;
		 * insertMyUploadedSpeakStory writes 1 and getItoldStoryValues writes 0.
		 */
		public static final String ITOLD_ISUPLOAD = "IsUpload";
		public static final String ITOLD_TITLE = "MyTitle";
		public static final String ITOLD_CONTENT = "MyContent";
		public static final String ITOLD_CATEGORYID = "MyCategoryId";
		public static final String ITOLD_CATEGORYNAME = "MyCategoryName";
		public static final String ITOLD_SECONDS = "MySeconds";
	}
	
	/**
	 * Drafts come first in the combined list, then uploaded stories, each group in its own order:
	 * drafts newest PublishTime first, uploaded stories oldest first, as set in
	 * queryMyUploadSpeakStorys.
	 */
	public List<MyUploadStoryDTO> queryMySpeakStorys(String userId)
	{
		List<MyUploadStoryDTO> dtos = new ArrayList<MyUploadStoryDTO>();
		dtos.addAll(queryUnUploadSpeakStorys(userId));
		dtos.addAll(queryUploadedSpeakStorys(userId));
		return dtos;
	}
	
	
	public List<MyUploadStoryDTO> queryUploadedSpeakStorys(String userId)
	{
		return queryMyUploadSpeakStorys(userId,true);
	}
	
	public List<MyUploadStoryDTO> queryUnUploadSpeakStorys(String userId)
	{
		return queryMyUploadSpeakStorys(userId,false);
	}
	
	/**
	 * The SQL applies no IsUpload test, so this returns every story the user links in MySpeak,
	 * draft or uploaded, newest PublishTime first, mapped to display DTOs by
	 * getStoryFromCursorByClass without draft overrides.
	 */
	public List<CategoryStoryDTO> queryUploadedSpeakStorysNew(String userId , StoryUtil.MediaType mediaType)
	{
		List<CategoryStoryDTO> dtos = new ArrayList<CategoryStoryDTO>();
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
			buffer.append("a.").append("PlayCount").append(",");
			buffer.append("a.").append("PlayingCount").append(" ");
			buffer.append(" FROM  ");
			buffer.append("Story");
			// The join matches both story id and user id, since Story rows are stored per user; a
			// Story row linked only by another user's MySpeak row is not returned.
			buffer.append(" a INNER JOIN ");
			buffer.append(TABLE_MYSPEAK);
			buffer.append(" b ON a.");
			buffer.append("StoryId");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.");
			buffer.append("userID");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append(" WHERE b.");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append(" =? ");
			// The extra placeholder is added only for a specific media type, so the argument array
			// below must be picked by the same test: MediaType.all gives one argument, any other
			// type two, the second being its numeric value as a string.
			if(!mediaType.equals(StoryUtil.MediaType.all))
			{
				buffer.append(" and a.");
				buffer.append("MediaType");
				buffer.append(" =? ");
			}
			buffer.append(" order by ");
			buffer.append("PublishTime");
			buffer.append(" desc ");
			
			if(!mediaType.equals(StoryUtil.MediaType.all))
			{
				cursor = db.rawQuery(buffer.toString(),new String[]{userId,mediaType.value()+""});
			}
			else
			{
				cursor = db.rawQuery(buffer.toString(),new String[]{userId});
			}
			// moveToFirst returns false on an empty result, so an empty list is returned without
			// reading any row.
			if(cursor!= null &&cursor.moveToFirst())
			{
				do{
					CategoryStoryDTO dto = getStoryFromCursorByClass(cursor);
					if(dto != null)
					{
						dtos.add(dto);
					}
				}while(cursor.moveToNext());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();	
		}
		
		return dtos;
	}
	
	/**
	 * Builds play-queue entries for the user's linked stories, oldest PublishTime first. mediaType
	 * is the raw int here, and the value of MediaType.all turns the filter off, mirroring the enum
	 * test in queryUploadedSpeakStorysNew.
	 */
	public List<PlayControllerDTO> getPlayControllerStorys(String userId , int mediaType)
	{
		List<PlayControllerDTO> dtos = new ArrayList<PlayControllerDTO>();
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
			// The three MySpeak columns are needed to tell drafts from uploaded stories and to
			// swap in draft title and local audio below.
			buffer.append("b.").append(MySpeakColumns.ITOLD_AUDIOURL).append(",");
			buffer.append("b.").append(MySpeakColumns.ITOLD_ISUPLOAD).append(",");
			buffer.append("b.").append(MySpeakColumns.ITOLD_TITLE).append(" ");
			buffer.append(" FROM ").append("Story");
			buffer.append(" a INNER JOIN ").append(TABLE_MYSPEAK);
			buffer.append(" b ON a.").append("StoryId");
			buffer.append("=b.").append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.").append("userID");
			buffer.append("=b.").append(MySpeakColumns.USER_ID);
			buffer.append(" WHERE b.").append(MySpeakColumns.USER_ID).append(" =?  ");
			if(mediaType != StoryUtil.MediaType.all.value())
			{
				buffer.append(" and a.");
				buffer.append("MediaType");
				buffer.append(" =? ");
			}
			buffer.append(" order by ").append("PublishTime").append(" asc ");
			
			if(mediaType != StoryUtil.MediaType.all.value())
			{
				cursor = db.rawQuery(buffer.toString(),new String[]{userId, mediaType+""});
			}
			else
			{
				cursor = db.rawQuery(buffer.toString(),new String[]{userId});
			}
			if(cursor!= null &&cursor.moveToFirst())
			{
				do{
					PlayControllerDTO dto = new PlayControllerDTO();
					dto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
					dto.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
					dto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
					dto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
					dto.setName(cursor.getString(cursor.getColumnIndex("Name")));
					dto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
					
					// For a draft row (IsUpload 0) the draft title replaces the story name, and a
					// non-empty local audio path replaces MediaFileName while MediaUrl is blanked.
					// Uploaded rows keep the Story values unchanged.
					int isUpload = cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLD_ISUPLOAD));
					if(isUpload == 0)
					{
						dto.setName(cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_TITLE)));
						String localAudio = cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_AUDIOURL));
						if(!TextUtils.isEmpty(localAudio))
						{
							dto.setMediaFileName(localAudio);
							dto.setMediaUrl("");
						}
					}
					dtos.add(dto);
				}while(cursor.moveToNext());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();	
		}
		return dtos;
	}
	
	/**
	 * Returns the StoryId of the first row with this recording id, or an empty string when none
	 * matches or the query fails.
	 */
	public String getStroyIdByItoldId(String id)
	{
		String ret = "";
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("select ");
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append(" FROM ").append(TABLE_MYSPEAK);
			buffer.append(" WHERE ").append(MySpeakColumns.ITOLDID_ID).append(" =?  ");
			cursor = db.rawQuery(buffer.toString(),new String[]{id});
			if(cursor!= null &&cursor.moveToFirst())
			{
				ret = cursor.getString(cursor.getColumnIndex(MySpeakColumns.STORY_ID));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();	
		}
		return ret;
	}
	
	/**
	 * Shared body of the uploaded and draft list queries. The IsUpload test is written into the
	 * SQL text as a literal 1 or 0, leaving the user id as the only bound argument. Uploaded rows
	 * are ordered oldest PublishTime first, drafts newest first.
	 */
	private List<MyUploadStoryDTO> queryMyUploadSpeakStorys(String userId ,boolean isUpload)
	{
		List<MyUploadStoryDTO> dtos = new ArrayList<MyUploadStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT a.* , ");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_AUDIOURL).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYID).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYNAME).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CONTENT).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_EDIT).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_HEADURL).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_ISUPLOAD).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_SECONDS).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_TITLE).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_CONTROL).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_ID).append(",");
			// Aliased so it does not clash with the Status column that a.* brings in from Story;
			// getStoryFromCursor reads both names separately.
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_STATUS).append(" as itoldStatus,");
			
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_TOTALBYTES).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADBYTES).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADDATE).append(" ");
			buffer.append(" FROM ");
			buffer.append("Story");
			buffer.append(" a INNER JOIN ");
			buffer.append(TABLE_MYSPEAK);
			buffer.append(" b ON a.");
			buffer.append("StoryId");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.");
			buffer.append("userID");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append(" WHERE b.");
			buffer.append(MySpeakColumns.USER_ID).append(" =? and b.").append(MySpeakColumns.ITOLD_ISUPLOAD).append(isUpload?" =1 ":" =0 ");
			buffer.append(" order by ").append("PublishTime").append(isUpload ? " asc ": " desc ");
			// Only one placeholder appears in this SQL, so exactly one argument is bound.
			cursor = db.rawQuery(buffer.toString(),new String[]{userId});
			if(cursor!= null &&cursor.moveToFirst())
			{
				do{
					// getStoryFromCursor never returns null, so the check is only a guard;
					// isUpload decides whether the draft overrides are applied to the row.
					MyUploadStoryDTO dto = getStoryFromCursor(cursor,isUpload);
					if(dto != null)
					{
						dtos.add(dto);
					}
				}while(cursor.moveToNext());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();	
		}
		
		return dtos;
	}
	
	/**
	 * strWhere is appended verbatim after the join with no bound arguments, so the caller must
	 * pass the whole clause, including the WHERE keyword and any literal values, or an empty
	 * string for all joined rows. Every row is read with draft overrides applied and every DTO is
	 * flagged local, whatever its IsUpload value.
	 */
	public List<MyUploadStoryDTO> queryUnUploadSpeakStorys(String userId ,String strWhere)
	{
		List<MyUploadStoryDTO> dtos = new ArrayList<MyUploadStoryDTO>();
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT a.* , ");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_AUDIOURL).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYID).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYNAME).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CONTENT).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_EDIT).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_HEADURL).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_ISUPLOAD).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_SECONDS).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_TITLE).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_CONTROL).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_ID).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_STATUS).append(" as itoldStatus,");
			
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_TOTALBYTES).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADBYTES).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADDATE).append(" ");
			buffer.append(" FROM ");
			buffer.append("Story");
			buffer.append(" a INNER JOIN ");
			buffer.append(TABLE_MYSPEAK);
			buffer.append(" b ON a.");
			buffer.append("StoryId");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.");
			buffer.append("userID");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append(" ");
			buffer.append(strWhere);
			cursor = db.rawQuery(buffer.toString(),null);
			if(cursor!= null &&cursor.moveToFirst())
			{
				do{
					MyUploadStoryDTO dto = getStoryFromCursor(cursor,false);
					if(dto != null)
					{
						dto.setLocal(true);
						dtos.add(dto);
					}
				}while(cursor.moveToNext());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();	
		}
		
		return dtos;
	}
	
	public MyUploadStoryDTO queryUploadedSpeakStory(String userId,String storyId)
	{
		return queryMyUploadSpeakStory(userId,storyId,true);
	}
	
	public MyUploadStoryDTO queryUnUploadSpeakStory(String userId,String storyId)
	{
		return queryMyUploadSpeakStory(userId,storyId,false);
	}
	
	/**
	 * Returns null when no row matches the requested upload state.
	 */
	private MyUploadStoryDTO queryMyUploadSpeakStory(String userId ,String storyId,boolean isUpLoad)
	{
		MyUploadStoryDTO dto = null;
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT a.* , ");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_AUDIOURL).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYID).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CATEGORYNAME).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_CONTENT).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_EDIT).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_HEADURL).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_ISUPLOAD).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_SECONDS).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLD_TITLE).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_CONTROL).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_ID).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_STATUS).append(" as itoldStatus,");
			
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_TOTALBYTES).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADBYTES).append(",");
			buffer.append(" b.").append(MySpeakColumns.ITOLDID_UPLOADDATE).append(" ");
			buffer.append(" FROM ");
			buffer.append("Story");
			buffer.append(" a INNER JOIN ");
			buffer.append(TABLE_MYSPEAK);
			buffer.append(" b ON a.");
			buffer.append("StoryId");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append(" and a.");
			buffer.append("userID");
			buffer.append("=b.");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append(" WHERE b.");
			// Unlike the list query, both user id and story id are bound here; the upload state is
			// still a literal in the SQL text.
			buffer.append(MySpeakColumns.USER_ID).append(" =? and b.").append(MySpeakColumns.STORY_ID).append(" =? and b.").append(MySpeakColumns.ITOLD_ISUPLOAD).append(isUpLoad?" =1 ":"=0 ");
			cursor = db.rawQuery(buffer.toString(),new String[]{userId,storyId});
			if(cursor!= null &&cursor.moveToFirst())
			{
				// Only the first matching row is used; any further row for the same user, story
				// and state is ignored.
				dto = getStoryFromCursor(cursor,isUpLoad);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();	
		}
		
		return dto;
	}
	
	/**
	 * Reads the draft content straight from MySpeak without the Story join. Returns null when no
	 * row matches or when an SQL error is thrown, since the catch block is empty.
	 */
	public String getStoryContent(String storyId ,String userId)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID).append(" =? and ").append(MySpeakColumns.USER_ID).append(" =? ");
		
		Cursor cursor = null;
		String content = null;
		try {
			cursor =db.query(TABLE_MYSPEAK, new String[]{MySpeakColumns.ITOLD_CONTENT}, buffer.toString(), new String[]{storyId,userId}, null, null, null);
			if(cursor != null && cursor.moveToFirst())
			{
				content = cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_CONTENT));
			}
		} catch (SQLException e) {
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		return content;
	}
	
	/**
	 * Writes the Story row through StoryDBService first, then adds the MySpeak link only if none
	 * exists for this user and story in either state, so an existing draft link is left as it is.
	 * Returns true on every path.
	 */
	public boolean insertUploadedSpeakStory(String userId ,CategoryStoryResponseDTO dto)
	{
		boolean ret = true;
		dbService.insertStory(userId, dto);
		if(!checkUploadedStoryExist(userId, dto.getId()))
			insertMyUploadedSpeakStory(userId,dto);
		return ret;
	}
	
	/**
	 * Batch form run inside one transaction. Unlike the single insert it always replaces the
	 * MySpeak link, and it also resets charge info per story. A null or empty list does nothing.
	 * If any call throws, endTransaction runs without setTransactionSuccessful, so the batch rolls
	 * back and the exception reaches the caller.
	 */
	public boolean insertUploadedSpeakStorys(String userId ,List<CategoryStoryResponseDTO> dtos)
	{
		boolean ret = true;
		if(dtos != null&&dtos.size() > 0)
		{
			db.beginTransaction();
			try {
			for(CategoryStoryResponseDTO dto : dtos)
			{
				dbService.insertStory(userId, dto);
				insertMyUploadedSpeakStory(userId,dto);
				// The old charge record is always removed first, and a new one is written only
				// when CostType is non-zero, so a story that became free is left with no charge
				// record.
				ssInfoDBService.delete(userId, false, dto.getId());
				if(dto.getCostType() != 0)
				{
					ssInfoDBService.insertStoryChargeInfo(dto.getId(), userId, dto.getCostGold(), dto.getFreeSeconds(), dto.getCostType());
				}
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}
	
	/**
	 * Replaces the link for this user and story: any existing row, draft or uploaded, is deleted
	 * and a fresh uploaded row inserted. The table has no unique key on these two columns, so the
	 * delete is what keeps one row per pair. Returns true on every path.
	 */
	private boolean insertMyUploadedSpeakStory(String userId ,CategoryStoryResponseDTO dto)
	{
		boolean ret = true;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append("=? and ");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append("=?");
			db.delete(TABLE_MYSPEAK,buffer.toString(), new String[]{dto.getId(),userId});
			ContentValues values = new ContentValues();
			// For server stories the recording id is set equal to the story id, so lookups by
			// IToldId such as getStroyIdByItoldId resolve to the same value.
			values.put(MySpeakColumns.ITOLDID_ID, dto.getId());
			values.put(MySpeakColumns.STORY_ID, dto.getId());
			values.put(MySpeakColumns.USER_ID, userId);
			// The row is marked uploaded with EditStatus 1; columns not put here take their
			// defaults from tableCreate, for example UploadedBytes and Status become 0.
			values.put(MySpeakColumns.ITOLD_ISUPLOAD, 1);
			values.put(MySpeakColumns.ITOLD_EDIT, 1);
			db.insert(TABLE_MYSPEAK, null, values);
		} catch (SQLException e) {
			ret = true;
		}
		return ret;
	}
	
	
	/**
	 * Despite the name, the query does not test IsUpload, so it reports a link row in either state
	 * for this user and story. Returns false when none is found or the query fails.
	 */
	private boolean checkUploadedStoryExist(String userId ,String storyId)
	{
		boolean isExist = false;
		Cursor cursor = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(MySpeakColumns.STORY_ID);
			buffer.append("=? and ");
			buffer.append(MySpeakColumns.USER_ID);
			buffer.append("=? ");
			cursor = db.query(TABLE_MYSPEAK, new String[]{MySpeakColumns.STORY_ID}, buffer.toString(),
					new String[]{
					storyId,
					userId
					}, null,
					null, null);
			if(cursor != null&& cursor.moveToFirst())
			{
				isExist = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		return isExist;
	}
	
	
	/**
	 * Saves a draft. If any link row already exists for the pair, it is overwritten with the draft
	 * values, which also set IsUpload to 0, and the Story row is updated; otherwise the Story row
	 * is inserted before the MySpeak row. SQL errors are swallowed and true is returned on every
	 * path.
	 */
	public boolean insertUnUploadSpeakStory(String userId ,MyUploadStoryDTO dto)
	{
		boolean ret = true;
		try {
			if(checkUploadedStoryExist(userId,dto.getId()))
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append(MySpeakColumns.STORY_ID);
				buffer.append("=? and ");
				buffer.append(MySpeakColumns.USER_ID);
				buffer.append("=? ");
				db.update(TABLE_MYSPEAK, getItoldStoryValues(dto,userId), buffer.toString(),
						new String[]{
						dto.getId(),
						userId
						});
				dbService.updateStory(userId, dto);
			}
			else
			{
				dbService.insertStory(userId, dto);
				db.insert(TABLE_MYSPEAK, null, getItoldStoryValues(dto,userId));
			}
		} catch (SQLException e) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Inserts every draft in one transaction without checking for existing rows; since the table
	 * has no unique key, the caller must make sure the pairs are not already present or a second
	 * row is added. dtos must not be null. An SQLException skips setTransactionSuccessful, so all
	 * inserts of the batch roll back.
	 */
	public boolean insertUnUploadSpeakStorys(String userId ,List<MyUploadStoryDTO> dtos)
	{
		boolean ret = true;
		try {
			db.beginTransaction();
			for(MyUploadStoryDTO dto : dtos)
			{
				dbService.insertStory(userId, dto);
				db.insert(TABLE_MYSPEAK, null, getItoldStoryValues(dto,userId));
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			ret = true;
		} finally {
			db.endTransaction();
		}
		return ret;
	}
	
	/**
	 * Removes all of the user's uploaded links and the Story rows no longer referenced, then
	 * refreshes the stored count. If a delete throws an SQLException, the count refresh is skipped
	 * and the error is ignored.
	 */
	public void deleteUploadedSpeakStorys(String userId)
	{
		try {
			delteMySpeakStory(userId,null,true);
			synStorysNumber(userId);
		} catch (SQLException e) {
		}
	}
	
	public void deleteUploadedSpeakStory(String userId ,String storyId)
	{
		try {
			delteMySpeakStory(userId,storyId,true);
			synStorysNumber(userId);
		} catch (SQLException e) {
		}
	}
	
	
	
	/**
	 * Same as the uploaded variant but for every draft link of the user.
	 */
	public void deleteUnUploadSpeakStorys(String userId)
	{
		try {
			delteMySpeakStory(userId,null,false);
			synStorysNumber(userId);
		} catch (SQLException e) {
		}
	}
	
	/**
	 * The ItoldId value is matched against the StoryId column in both deletes, then used with the
	 * user id to remove the attachment records kept by UploadAttachmentDBService.
	 */
	public void deleteUnUploadSpeakStory(String userId ,String ItoldId)
	{
		try {
			delteMySpeakStory(userId,ItoldId,false);
			UploadAttachmentDBService attachmentDBService = new UploadAttachmentDBService(mContext);
			attachmentDBService.deleteAttachementInfo(ItoldId, userId);
			synStorysNumber(userId);
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Deletes in two steps. First it deletes the user's Story rows, one story when storyId is
	 * non-empty, otherwise all, that no other user list still references: category, collect,
	 * custom, praised, recent play, download, recommend, and MySpeak rows of the opposite upload
	 * state. MySpeak rows of this state are not in that subquery, so they do not protect their own
	 * Story rows. Then the MySpeak rows of this state are deleted.
	 */
	private void delteMySpeakStory(String userId,String storyId,boolean isUpload)
	{
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("StoryId");
		buffer.append(" not in(");
		buffer.append("Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("CategoryStory");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");

		
		buffer.append(" union Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("MyCollect");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
		
		buffer.append(" union Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("MyCustom");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
		
		buffer.append(" union Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("MyPraised");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
		
		buffer.append(" union Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("MyRecentPlay");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
		
		buffer.append(" union Select ");
		// MyDownload keys its rows by DownloadId, aliased to StoryId so every branch of the union
		// yields the same column.
		buffer.append("DownloadId").append(" as ").append("StoryId");
		buffer.append(" from ");
		buffer.append("MyDownload");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");
	
		buffer.append(" union Select ");
		buffer.append(MySpeakColumns.STORY_ID);
		buffer.append(" from ");
		buffer.append(TABLE_MYSPEAK);
		buffer.append(" where ");
		buffer.append("UserID");
		// The literal is inverted here: for isUpload true this selects draft rows (IsUpload 0), so
		// a story that also has a draft link keeps its Story row, and the reverse holds when
		// deleting drafts.
		buffer.append(" =? and ").append(MySpeakColumns.ITOLD_ISUPLOAD).append(isUpload ? " =0 ":" =1 ");
		
		buffer.append(" union Select ");
		buffer.append("StoryId");
		buffer.append(" from ");
		buffer.append("RecommendStory");
		buffer.append(" where ");
		buffer.append("UserID");
		buffer.append(" =? ");

		// With storyId set, the tail reads "userID =? and StoryId =?"; with an empty or null
		// storyId it is only "userID =?".
		buffer.append(") and ");
		buffer.append("userID");
		if(!TextUtils.isEmpty(storyId))
		{
			buffer.append(" =? and ");
			buffer.append("StoryId");
		}
		buffer.append(" =? ");
		
		// The eight subquery placeholders plus the userID test need nine copies of userId, and a
		// storyId adds a tenth argument; adding or removing a subquery branch means changing both
		// arrays by the same count.
		String[] whereAgrs = null;
		if(!TextUtils.isEmpty(storyId))
		{
			whereAgrs = new String[]{
					userId,
					userId,
					userId,
					userId,
					userId,
					userId,
					userId,
					userId,
					userId,
					storyId
					};
		}
		else
		{
			whereAgrs = new String[]{
					userId,
					userId,
					userId,
					userId,
					userId,
					userId,
					userId,
					userId,
					userId
					};
		}
		
		// Filtering Story by the user id column means only this user's copies of a story are
		// removed, even when other users hold the same StoryId.
		db.delete("Story",buffer.toString(), whereAgrs);
		
		
		// Second step: delete this state's MySpeak rows for the user, limited to storyId when
		// given. Here the IsUpload literal is the direct one, 1 for isUpload true.
		StringBuffer buffer2 = new StringBuffer();
		buffer2.append("userID");
		buffer2.append(" =? and ");
		if(!TextUtils.isEmpty(storyId))
		{
			buffer2.append(MySpeakColumns.STORY_ID);
			buffer2.append(" =? and ");
		}
		buffer2.append(MySpeakColumns.ITOLD_ISUPLOAD).append(isUpload ? " =1 ":" =0 ");
		String[] whereAgrs2 = null;
		if(!TextUtils.isEmpty(storyId))
		{
			whereAgrs2 = new String[]{userId,storyId};
		}
		else
		{
			whereAgrs2 = new String[]{userId};
		}
		db.delete(TABLE_MYSPEAK,buffer2.toString(), whereAgrs2);
	}
	
	/**
	 * Drops only the uploaded links of the user; drafts, Story rows and the stored count are left
	 * untouched, and SQL errors are ignored.
	 */
	public void clearMySpeakStorysRelation(String userId)
	{
		try {
			StringBuffer dBuffer = new StringBuffer();
			dBuffer.append(MySpeakColumns.USER_ID);
			dBuffer.append(" =? and ");
			dBuffer.append(MySpeakColumns.ITOLD_ISUPLOAD);
			dBuffer.append(" =1 ");
			db.delete(MySpeakStorysDBService.TABLE_MYSPEAK,dBuffer.toString(),new String[]{userId});
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Writes the content column of the pair's link row without an IsUpload test, so an uploaded
	 * row's content column is written too. Errors are ignored.
	 */
	public void updateStoryContent(String userId ,String storyId ,String content)
	{
		StringBuffer dBuffer = new StringBuffer();
		dBuffer.append(MySpeakColumns.USER_ID);
		dBuffer.append(" =? and ");
		dBuffer.append(MySpeakColumns.STORY_ID);
		dBuffer.append(" =? ");
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLD_CONTENT, content);
		try {
			db.update(TABLE_MYSPEAK, values, dBuffer.toString(), new String[]{userId,storyId});
		} catch (SQLException e) {
		}
	}
	
	

	
	
	/**
	 * Thin pass-through to SQLiteDatabase.update on MySpeak with the caller's clause and
	 * arguments; SQL errors are ignored and the row count is not returned.
	 */
	public void updateUnUploadSpeakStory(ContentValues values,String whereClause,String[] whereArgs)
	{
		try {
			db.update(MySpeakStorysDBService.TABLE_MYSPEAK, values, whereClause, whereArgs);
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Turns a draft into an uploaded link once a new story id exists: the row is re-keyed from
	 * oldStoryId to newStoryId, marked uploaded, and its draft overrides cleared. The match uses
	 * StoryId alone, across all users. The Story row is re-keyed through StoryDBService only when
	 * the MySpeak update did not throw.
	 */
	public void uploadStorySucess(String oldStoryId,String newStoryId,String title
			,String content,String categoryId,String categoryName)
	{
		ContentValues values = new ContentValues();
		
		values.put(MySpeakColumns.STORY_ID, newStoryId);
		values.put(MySpeakColumns.ITOLD_ISUPLOAD, 1);
		values.put(MySpeakColumns.ITOLD_EDIT, 1);
		
		values.put(MySpeakColumns.ITOLD_AUDIOURL, "");
		values.put(MySpeakColumns.ITOLD_TITLE, "");
		values.put(MySpeakColumns.ITOLD_CONTENT, "");
		values.put(MySpeakColumns.ITOLD_CATEGORYID, "");
		values.put(MySpeakColumns.ITOLD_CATEGORYNAME, "");
		// Empty category strings and zero seconds are exactly the values getStoryFromCursor skips
		// when applying draft overrides.
		values.put(MySpeakColumns.ITOLD_SECONDS, 0);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID);
		buffer.append("=?");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[]{oldStoryId});
			dbService.uploadStorySucess(oldStoryId, newStoryId, title, content, categoryId, categoryName);
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Blanking the category override makes draft reads fall back to the Story row's category,
	 * since getStoryFromCursor copies MyCategoryId and MyCategoryName only when non-empty.
	 */
	public void  clearStoryCategoryInfo(String userId,String storyId)
	{
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLD_CATEGORYID, "");
		values.put(MySpeakColumns.ITOLD_CATEGORYNAME, "");
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID);
		buffer.append("=? and ");
		buffer.append("userID");
		buffer.append("=? ");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[]{storyId,userId});
		} catch (SQLException e) {
		}
	}
	
	
	/**
	 * Applies the same values to every link row whose recording id is among ids. Null and empty
	 * ids are dropped first, and the method is synchronized so two callers on one instance never
	 * run their updates at once.
	 */
	public synchronized void updateUnUploadSpeakStory(ContentValues values,String... ids)
	{
		try {
			List<String> strIds = new ArrayList<String>();
			if (ids != null && ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					if (!TextUtils.isEmpty(ids[i])) {
						strIds.add(ids[i]);
					}
				}
			}

			// When every id was null or empty, no update is issued at all.
			if (strIds != null && strIds.size() > 0) {
				StringBuffer whereClause = new StringBuffer();
				String[] whereArgs = new String[strIds.size()];
				whereClause.append("(");
				// Example: ids {"a", "", "b"} leaves strIds ["a", "b"], giving the clause
				// "(IToldId = ?  OR IToldId = ? )" with arguments ["a", "b"].
				for (int i = 0; i < strIds.size(); i++) {
					if (i > 0) {
						whereClause.append(" OR ");
					}
					whereClause.append(MySpeakColumns.ITOLDID_ID);
					whereClause.append(" = ? ");
					whereArgs[i] = strIds.get(i);
				}
				whereClause.append(")");
				db.update(TABLE_MYSPEAK, values, whereClause.toString(),whereArgs);
			}
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Stores the uploaded byte count for one user's link row, matched on StoryId and UserId;
	 * errors are ignored. getStoryFromCursor reads this back with getInt.
	 */
	public void updateUploadSize(String storyId,String userId,long newSize)
	{
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLDID_UPLOADBYTES, newSize);
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID);
		buffer.append(" =? and ");
		buffer.append(MySpeakColumns.USER_ID);
		buffer.append(" =?  ");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(),new String[]{
					storyId,userId
					});
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Stores the total byte count with the same StoryId and UserId match; the pair with
	 * updateUploadSize gives the two values for upload progress.
	 */
	public void updateUploadTotleSize(String storyId,String userId,long newSize)
	{
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLDID_TOTALBYTES, newSize);
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.STORY_ID);
		buffer.append(" =? and ");
		buffer.append(MySpeakColumns.USER_ID);
		buffer.append(" =?  ");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(),new String[]{
					storyId,userId
					});
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Sets Status to 5 on every MySpeak row whose Status is not 0 and is below 9; for example rows
	 * at 1 or 4 become 5, while rows at 0, 9 or above stay as they are. The count of changed rows
	 * is only logged, and SQL errors are not caught here.
	 */
	public void updateStatusToFailed(String userId)
	{
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLDID_STATUS, 5);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.ITOLDID_STATUS);
		buffer.append("!=? and ");
		buffer.append(MySpeakColumns.ITOLDID_STATUS);
		buffer.append("<?");
		int count = db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[]{
				"0",
				"9"});
		LogUtils.getInst().logI("count", count+"");
	}
	
	/**
	 * Matches by user and recording id, not by story id, and returns how many rows changed, 0 when
	 * none match. SQL errors are not caught, so they reach the caller.
	 */
	public int updateIToldStatus(String userId ,String iToldId,int status)
	{
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLDID_STATUS, status);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.USER_ID);
		buffer.append("=? and ");
		buffer.append(MySpeakColumns.ITOLDID_ID);
		buffer.append("=?");
		int count = db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[]{
				userId,iToldId});
		return count;
	}
	
	/**
	 * 更新iTold故事本地URL
	 * @param userId
	 * @param storyId
	 * @param localUrl
	 */
	public void updateItoldLocalUrl(String userId,String storyId,String localUrl)
	{
		// The storyId argument is compared with the IToldId column, so callers must pass the
		// recording id; SQL errors are ignored.
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLD_AUDIOURL, localUrl);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.USER_ID);
		buffer.append("=? and ");
		buffer.append(MySpeakColumns.ITOLDID_ID);
		buffer.append("=?");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[]{
					userId,storyId});
		} catch (SQLException e) {
		}
	}
	
	/**
	 * 更新iTold本地头像URL
	 * @param userId
	 * @param storyId
	 * @param localUrl
	 */
	public void updateItoldHeadLocalUrl(String userId,String storyId,String localUrl)
	{
		// Same recording-id match as updateItoldLocalUrl, writing the local head image path
		// instead of the audio path.
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLD_HEADURL, localUrl);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(MySpeakColumns.USER_ID);
		buffer.append("=? and ");
		buffer.append(MySpeakColumns.ITOLDID_ID);
		buffer.append("=?");
		try {
			db.update(TABLE_MYSPEAK, values, buffer.toString(), new String[]{
					userId,storyId});
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Copies the old user's drafts to the new user, skipping any story the new user already links
	 * in either state. The old user's rows are left in place. Each copy goes through
	 * insertUnUploadSpeakStory, which writes a Story row and a draft link under the new user id
	 * with the DTO's progress and status.
	 */
	public void synAccountStorys(String oldUserId ,String newUserId)
	{
		List<MyUploadStoryDTO> unDtos= queryUnUploadSpeakStorys(oldUserId);
		LogUtils.getInst().logI("AccountAnony", "同步MySpeak");
		try{
			if(unDtos != null && unDtos.size()>0)
			{
				for(MyUploadStoryDTO dto : unDtos)
				{
					if(!checkUploadedStoryExist(newUserId, dto.getId()))
					{
						insertUnUploadSpeakStory(newUserId,dto);
					}
				}
			}
		}catch (SQLException e) {
			LogUtils.getInst().logI("AccountAnony", "同步MySpeakError");
		}
	}
	
	/**
	 * Recounts every link row of the user, drafts and uploaded alike, and stores the number
	 * against a fixed playlist id through MyDbService; each delete method calls this afterwards so
	 * the stored count follows the table.
	 */
	private void synStorysNumber(String userId)
	{
		final String mPlaylistId = "MySpeak_00000000-0000-0000-0000-000000000000";
		int number = getMySpeakStorysCount(userId);
		MyDbService dbService = new MyDbService(mContext);
		dbService.updateStorysCount(userId, mPlaylistId, number);
	}
	
	/**
	 * count(*) always returns a single row, so column 0 holds the number; 0 is returned when the
	 * query fails.
	 */
	private int getMySpeakStorysCount(String userId)
	{
		int count = 0;
		StringBuffer buffer = new StringBuffer();
		buffer.append("select count(*) from ");
		buffer.append(TABLE_MYSPEAK);
		buffer.append(" where ");
		buffer.append(MySpeakColumns.USER_ID);
		buffer.append(" =? ");
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(buffer.toString(), new String[]{userId});
			if(cursor != null && cursor.moveToFirst())
			{
				count = cursor.getInt(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally
		{
			if( cursor != null)
				cursor.close();
		}
		
		return count;
	}
	/**
	 * Maps one row of the Story and MySpeak join into a MyUploadStoryDTO. It needs all Story
	 * columns, the listed MySpeak columns and the itoldStatus alias, so it only fits the three a.*
	 * queries in this class. A null cursor yields an empty DTO rather than null.
	 */
	private MyUploadStoryDTO getStoryFromCursor (Cursor cursor ,boolean isUpload)
	{
		MyUploadStoryDTO retDto = new MyUploadStoryDTO();
		if(cursor != null)
		{
			retDto.setCollectCount(cursor.getInt(cursor.getColumnIndex("CollectCount")));
			retDto.setCommentCount(cursor.getInt(cursor.getColumnIndex("CommentCount")));
			retDto.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));
			retDto.setCreatorId(cursor.getString(cursor.getColumnIndex("CreatorId")));
			retDto.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));
			retDto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
			retDto.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));
			retDto.setCategoryPath(cursor.getString(cursor.getColumnIndex("CategoryPath")));
			retDto.setDownloadCount(cursor.getInt(cursor.getColumnIndex("DownloadCount")));
			retDto.setGiftCount(cursor.getInt(cursor.getColumnIndex("GiftCount")));
			retDto.setGold(cursor.getInt(cursor.getColumnIndex("Gold")));
			retDto.setHasCollected(cursor.getInt(cursor.getColumnIndex("HasCollected")) ==1);
			retDto.setHasPraised(cursor.getInt(cursor.getColumnIndex("HasPraised")) ==1);
			retDto.setHtml(cursor.getString(cursor.getColumnIndex("Html")));
			retDto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
			retDto.setIsRecommended(cursor.getInt(cursor.getColumnIndex("IsRecommended"))==1);
			retDto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
			retDto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
			retDto.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
			retDto.setName(cursor.getString(cursor.getColumnIndex("Name")));
			retDto.setStoryNamePy(cursor.getString(cursor.getColumnIndex("NamePY")));
			// PictureUrlList is stored as one string and split back into a list by
			// StoryDBService.StringToArray.
			retDto.setPictureUrlList(dbService.StringToArray(cursor.getString(cursor.getColumnIndex("PictureUrlList"))));
			retDto.setPlayCount(cursor.getInt(cursor.getColumnIndex("PlayCount")));
			retDto.setPlayingCount(cursor.getInt(cursor.getColumnIndex("PlayingCount")));
			retDto.setPraiseCount(cursor.getInt(cursor.getColumnIndex("PraiseCount")));
			
			String time = cursor.getString(cursor.getColumnIndex("PublishTime"));
			retDto.setPublishTime(time);
			// The stored time text is parsed through TimeUtils into milliseconds and formatted
			// with the shared formatter into PublishTimeStr, while the raw text is kept in
			// PublishTime.
			retDto.setPublishTimeStr(formatter.format(new Date(TimeUtils.parseTime(time))));
			retDto.setReportCount(cursor.getInt(cursor.getColumnIndex("ReportCount")));
			retDto.setScriptUrl(cursor.getString(cursor.getColumnIndex("ScriptUrl")));
			retDto.setSeconds(cursor.getInt(cursor.getColumnIndex("Seconds")));
			retDto.setSeriesId(cursor.getString(cursor.getColumnIndex("SeriesId")));
			retDto.setSeriesName(cursor.getString(cursor.getColumnIndex("SeriesName")));
			retDto.setShareCount(cursor.getInt(cursor.getColumnIndex("ShareCount")));
			retDto.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
			retDto.setText(cursor.getString(cursor.getColumnIndex("Text")));
			retDto.setToldControl(cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLDID_CONTROL)));
			retDto.setToldCurrentSize(cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLDID_UPLOADBYTES)));
			retDto.setToldEdit(cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLD_EDIT)));
			retDto.setToldID(cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLDID_ID)));
			
			// Read through the alias so the recording status and the Story status both reach the
			// DTO.
			retDto.setToldStatus(cursor.getInt(cursor.getColumnIndex("itoldStatus")));
			retDto.setToldTotalSize(cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLDID_TOTALBYTES)));
			String localAudio = cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_AUDIOURL));
			retDto.setToldLocalAdudioUrl(localAudio);
			retDto.setToldLocalHealUrl(cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_HEADURL)));
			// Local is true for any IsUpload value other than 1, so rows read here are flagged
			// local exactly when they are drafts.
			retDto.setLocal(cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLD_ISUPLOAD)) != 1);
			// Draft overrides. Title and content always replace Name and Html, even when null;
			// category and seconds replace the Story values only when non-empty or positive, so
			// MySeconds 0 keeps the Story's Seconds. A non-empty local audio path blanks MediaUrl,
			// as getPlayControllerStorys also does.
			if(!isUpload)
			{
				String newTitle = cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_TITLE));
				String newContent = cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_CONTENT));
				String newCategoryId = cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_CATEGORYID));
				String newCategoryName = cursor.getString(cursor.getColumnIndex(MySpeakColumns.ITOLD_CATEGORYNAME));
				int newSeconds = cursor.getInt(cursor.getColumnIndex(MySpeakColumns.ITOLD_SECONDS));
				retDto.setName(newTitle);
				retDto.setHtml(newContent);
				if(!TextUtils.isEmpty(newCategoryId))
					retDto.setCategoryId(newCategoryId);
				if(!TextUtils.isEmpty(newCategoryName))
					retDto.setCategoryName(newCategoryName);
				if(newSeconds > 0 )
					retDto.setSeconds(newSeconds);
				if(!TextUtils.isEmpty(localAudio))
				retDto.setMediaUrl("");
			}
		}
		return retDto;
	}
	
	/**
	 * Builds a draft row from the DTO: IsUpload is forced to 0 whatever the DTO holds, and Name
	 * goes to MyTitle and Html to MyContent, the reverse of the overrides in getStoryFromCursor.
	 * UploadDate is not put, so an insert leaves it null and an update leaves it unchanged.
	 */
	private ContentValues getItoldStoryValues(MyUploadStoryDTO dto ,String userId)
	{
		ContentValues values = new ContentValues();
		values.put(MySpeakColumns.ITOLD_EDIT, dto.getToldEdit());
		values.put(MySpeakColumns.ITOLD_AUDIOURL, dto.getToldLocalAdudioUrl());
		values.put(MySpeakColumns.ITOLD_HEADURL, dto.getToldLocalHealUrl());
		values.put(MySpeakColumns.ITOLDID_CONTROL, dto.getToldControl());
		values.put(MySpeakColumns.ITOLDID_ID, dto.getToldID());
		values.put(MySpeakColumns.ITOLDID_STATUS, dto.getToldStatus());
		values.put(MySpeakColumns.ITOLDID_TOTALBYTES, dto.getToldTotalSize());
		values.put(MySpeakColumns.ITOLDID_UPLOADBYTES, dto.getToldCurrentSize());
		values.put(MySpeakColumns.USER_ID, userId);
		values.put(MySpeakColumns.STORY_ID, dto.getId());
		// Forcing 0 here is why insertUnUploadSpeakStory turns an existing uploaded link into a
		// draft when it updates that row.
		values.put(MySpeakColumns.ITOLD_ISUPLOAD, 0);
		values.put(MySpeakColumns.ITOLD_TITLE, dto.getName());
		values.put(MySpeakColumns.ITOLD_CONTENT, dto.getHtml());
		values.put(MySpeakColumns.ITOLD_CATEGORYID, dto.getCategoryId());
		values.put(MySpeakColumns.ITOLD_CATEGORYNAME, dto.getCategoryName());
		values.put(MySpeakColumns.ITOLD_SECONDS, dto.getSeconds());
		return values;
	}
	
	/**
	 * Field-by-field copy of the shared story fields. The recording fields such as id, status,
	 * sizes and local URLs, and PublishTimeStr, are not set, so they keep MyUploadStoryDTO's
	 * defaults.
	 */
	public MyUploadStoryDTO ExpandDTOToUploadDTO(StoryExpandDTO dto)
	{
		MyUploadStoryDTO mDto = new MyUploadStoryDTO();
		mDto.setCategoryId(dto.getCategoryId());
		mDto.setCategoryName(dto.getCategoryName());
		mDto.setCategoryPath(dto.getCategoryPath());
		mDto.setCollectCount(dto.getCollectCount());
		mDto.setCommentCount(dto.getCommentCount());
		mDto.setCoverUrl(dto.getCoverUrl());
		mDto.setCreatorId(dto.getCreatorId());
		mDto.setCreatorNickName(dto.getCreatorNickName());
		mDto.setDownloadCount(dto.getDownloadCount());
		mDto.setGiftCount(dto.getGiftCount());
		mDto.setGold(dto.getGold());
		mDto.setHasCollected(dto.isHasCollected());
		mDto.setHasPraised(dto.isHasPraised());
		mDto.setHtml(dto.getHtml());
		mDto.setId(dto.getId());
		mDto.setIsRecommended(dto.isIsRecommended());
		mDto.setMediaFileName(dto.getMediaFileName());
		mDto.setMediaType(dto.getMediaType());
		mDto.setMediaUrl(dto.getMediaUrl());
		mDto.setName(dto.getName());
		mDto.setStoryNamePy(dto.getStoryNamePy());
		mDto.setPictureUrlList(dto.getPictureUrlList());
		mDto.setPlayCount(dto.getPlayCount());
		mDto.setPlayingCount(dto.getPlayingCount());
		mDto.setPraiseCount(dto.getPraiseCount());
		mDto.setPublishTime(dto.getPublishTime());
		mDto.setSeconds(dto.getSeconds());
		mDto.setSeriesId(dto.getSeriesId());
		mDto.setSeriesName(dto.getSeriesName());
		mDto.setShareCount(dto.getShareCount());
		mDto.setStatus(dto.getStatus());
		mDto.setText(dto.getText());
		return mDto;
	}
	
	/**
	 * Builds display strings from the smaller column set selected in queryUploadedSpeakStorysNew;
	 * unlike getStoryFromCursor it applies no draft overrides. Counts are kept both as numbers and
	 * as text formatted by StoryUtil.
	 */
	private CategoryStoryDTO getStoryFromCursorByClass(Cursor cursor)
	{
		CategoryStoryDTO  retDto = new CategoryStoryDTO();
		if(cursor != null)
		{
			StringBuffer buffer = new StringBuffer();
			
			retDto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
			retDto.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));
			

			int collectCount = cursor.getInt(cursor.getColumnIndex("CollectCount"));
			retDto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));//收藏数
			retDto.setCollectCount(collectCount);
			retDto.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));
			retDto.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));
			
			int downloadCount = cursor.getInt(cursor.getColumnIndex("DownloadCount"));
			retDto.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));//下载数
			retDto.setDownloadCount(downloadCount);
			
			retDto.setHasCollected(cursor.getInt(cursor.getColumnIndex("HasCollected")) ==1);
			retDto.setHasPraised(cursor.getInt(cursor.getColumnIndex("HasPraised")) ==1);
			retDto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
			
			int praiseCount = cursor.getInt(cursor.getColumnIndex("PraiseCount"));
			retDto.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));//点赞数
			retDto.setPraiseCount(praiseCount);
			
			retDto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
			retDto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
			retDto.setName(cursor.getString(cursor.getColumnIndex("Name")));
			
			//时间
			int formatResId = R.string.store_upload_time_format;
			// The date uses a day-only pattern with Locale.CHINA and is inserted into the
			// store_upload_time_format string resource through String.format.
			String pTime = cursor.getString(cursor.getColumnIndex("PublishTime"));
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			retDto.setPublishTimeStr(String.format(mContext.getString(formatResId) ,formater.format(new Date((TimeUtils
					.parseTime(pTime))))));
			
			// The listen text is the playing count, a slash, then the total play count, each
			// formatted by Helpers.getFormatedNumber.
			buffer.append(Helpers.getFormatedNumber(cursor.getInt(cursor.getColumnIndex("PlayingCount"))));
			buffer.append("/");
			buffer.append(Helpers.getFormatedNumber(cursor.getInt(cursor.getColumnIndex("PlayCount"))));
			retDto.setListenStr(buffer.toString());
		}
		return retDto;
	}
	
	/**
	 * IF NOT EXISTS makes a repeated call a no-op. There is no unique constraint on StoryId and
	 * UserId, so the write methods check or delete before inserting to keep one row per pair.
	 * IsUpload defaults to 1, so a row inserted without it counts as uploaded; UploadedBytes,
	 * Status and EditStatus default to 0.
	 */
	public static void tableCreate(SQLiteDatabase db)
	{
		String sql = new StringBuffer()
				.append(" CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_MYSPEAK)
				.append("(")
				.append("_id")
				.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
				.append(MySpeakColumns.ITOLDID_UPLOADBYTES)
				.append(" INTEGER NOT NULL DEFAULT 0,")
				.append(MySpeakColumns.ITOLDID_TOTALBYTES)
				.append(" INTEGER,")
				.append(MySpeakColumns.ITOLDID_UPLOADDATE)
				.append(" INTEGER,")
				.append(MySpeakColumns.ITOLDID_CONTROL)
				.append(" INTEGER,")
				.append(MySpeakColumns.ITOLDID_STATUS)
				.append(" INTEGER NOT NULL DEFAULT 0,")
				.append(MySpeakColumns.ITOLD_EDIT)
				.append(" INTEGER NOT NULL DEFAULT 0,")
				.append(MySpeakColumns.ITOLD_ISUPLOAD)
				.append(" INTEGER NOT NULL DEFAULT 1,")
				.append(MySpeakColumns.USER_ID)
				.append(" TEXT,")
				.append(MySpeakColumns.ITOLD_AUDIOURL)
				.append(" TEXT,")
				.append(MySpeakColumns.ITOLD_HEADURL)
				.append(" TEXT,")
				.append(MySpeakColumns.STORY_ID)
				.append(" TEXT,")
				.append(MySpeakColumns.ITOLD_TITLE)
				.append(" TEXT,")
				.append(MySpeakColumns.ITOLD_CONTENT)
				.append(" TEXT,")
				.append(MySpeakColumns.ITOLD_CATEGORYID)
				.append(" TEXT,")
				.append(MySpeakColumns.ITOLD_CATEGORYNAME)
				.append(" TEXT,")
				.append(MySpeakColumns.ITOLD_SECONDS)
				.append(" INTEGER,")
				.append(MySpeakColumns.ITOLDID_ID)
				.append(" TEXT ").append(");").toString();

		db.execSQL(sql);
	}
	
	/**
	 * Drops the table with every draft and link in it; recreating it with tableCreate gives the
	 * full current column set.
	 */
	public static void tableDelete(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_MYSPEAK);
	}
	
	/**
	 * Runs a step only when dbVersion equals 14; any other value does nothing, so each later
	 * migration needs its own branch here.
	 */
	public static void tableUpdate(SQLiteDatabase db,int dbVersion)
	{
		if(dbVersion == 14)
		{
			addCategoryField(db);
		}
	}
	
	/**
	 * Adds the five draft override columns one at a time, since SQLite's ALTER TABLE ADD takes one
	 * column per statement. A table built by tableCreate already has them and SQLite rejects
	 * adding an existing column, so this must only run against a table created without them. No
	 * defaults are given, so existing rows hold null in each new column.
	 */
	private static void addCategoryField(SQLiteDatabase db)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(" alter table ");
		buffer.append(TABLE_MYSPEAK);
		buffer.append(" add ");
		buffer.append(MySpeakColumns.ITOLD_TITLE);
		buffer.append(" TEXT ");
		db.execSQL(buffer.toString());
		
		StringBuffer contentBuffer = new StringBuffer();
		contentBuffer.append(" alter table ");
		contentBuffer.append(TABLE_MYSPEAK);
		contentBuffer.append(" add ");
		contentBuffer.append(MySpeakColumns.ITOLD_CONTENT);
		contentBuffer.append(" TEXT ");
		db.execSQL(contentBuffer.toString());
		
		StringBuffer categoryIdBuffer = new StringBuffer();
		categoryIdBuffer.append(" alter table ");
		categoryIdBuffer.append(TABLE_MYSPEAK);
		categoryIdBuffer.append(" add ");
		categoryIdBuffer.append(MySpeakColumns.ITOLD_CATEGORYID);
		categoryIdBuffer.append(" TEXT ");
		db.execSQL(categoryIdBuffer.toString());
		
		StringBuffer categoryNameBuffer = new StringBuffer();
		categoryNameBuffer.append(" alter table ");
		categoryNameBuffer.append(TABLE_MYSPEAK);
		categoryNameBuffer.append(" add ");
		categoryNameBuffer.append(MySpeakColumns.ITOLD_CATEGORYNAME);
		categoryNameBuffer.append(" TEXT ");
		db.execSQL(categoryNameBuffer.toString());
		
		StringBuffer secondsBuffer = new StringBuffer();
		secondsBuffer.append(" alter table ");
		secondsBuffer.append(TABLE_MYSPEAK);
		secondsBuffer.append(" add ");
		secondsBuffer.append(MySpeakColumns.ITOLD_SECONDS);
		secondsBuffer.append(" INTEGER ");
		db.execSQL(secondsBuffer.toString());
	
	}
	
}
