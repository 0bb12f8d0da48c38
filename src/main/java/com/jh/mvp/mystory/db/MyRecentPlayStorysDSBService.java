/*
 * Stores, lists and trims a per-user "recently played" list of stories in the MyRecentPlay table,
 * which links a user id and a story id with a growing PlayOrder number. Read methods join this
 * table to the Story table (and, for full entries, to SSChargeInfo) and return the newest entry
 * first. Inserts add a relation only when the story is not already listed, first trimming the
 * user's list to make room, and give the new row the user's highest PlayOrder plus one. Deletes
 * remove the relation and also the Story row unless another per-user table still refers to it,
 * then write the new count onto the recent playlist through MyDbService. The table itself is made
 * and dropped by the static tableCreate and tableDelete methods, which take the database passed
 * in.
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
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyRecentPlayStorysDSBService
{

    /**
     * Column names of the MyRecentPlay table; columns of the Story and other tables are written as
     * string literals in the SQL below.
     */
    public final class MyRecentPlayColumns
    {
        
        
        public static final String STORYID = "StoryId";
        
        public static final String USER_ID = "UserID";
        
        public static final String PLAYORDER = "PlayOrder";
        
    }
    
    
    /**
     * Name of the relation table used in every query here and in tableCreate and tableDelete.
     */
    public static final String TABLE_MYRECENTPLAY="MyRecentPlay";
    
    /**
     * Kept for building the other DB services and for reading the string resource that formats
     * publish times.
     */
    private Context mContext;
    
    /**
     * Writable handle opened once in the constructor; every read, write and transaction in this
     * class runs on it.
     */
    private SQLiteDatabase db;
    
    /**
     * Used to map wide joined rows to full DTOs and to check for and insert Story rows in the
     * batch insert.
     */
    private StoryDBService dbService;
    
    public MyRecentPlayStorysDSBService(Context context)
    {
        mContext = context;
        dbService =new StoryDBService(mContext);
        // The database is opened when the object is built, so each instance holds a writable
        // handle for its lifetime.
        db = BBSDatabase.getDatabaseHelper(context).getWritableDatabase();
    }



    /**
     * 查询最近播放故事
     * @Summary query recent play storys  
     * @param userId
     * @return
     */
    public List<CategoryStoryResponseDTO> queryMyRecentPlayStorys(String userId)
    {
        List<CategoryStoryResponseDTO> ssdtos=new ArrayList<CategoryStoryResponseDTO>();
        Cursor cursor = null;
        try
        {
            StringBuffer buffer = new StringBuffer();
            // a.* and c.* put every Story and charge-info column into the cursor, which
            // analyticStoryExpandDTO reads from.
            buffer.append("SELECT a.*,c.*  FROM ");
            // The inner join on both StoryId and userID keeps only Story rows that belong to the
            // same user as the relation row.
            buffer.append("Story")
                .append(" a" + " INNER JOIN ")
                .append(TABLE_MYRECENTPLAY)
                .append(" b ON a.")
                .append("StoryId").append("=b.")
                .append(MyRecentPlayColumns.STORYID).append(" and a.")
                .append("userID").append("=b.")
                .append(MyRecentPlayColumns.USER_ID);
            // A left join, so a story with no matching SSChargeInfo row still comes back, with its
            // c columns null.
            buffer.append(" left join ")
            .append("SSChargeInfo")
            .append(" c ON a.")
            .append("StoryId").append("=c.")
            .append("SSID").append(" and a.")
            .append("userID").append("=c.")
            .append("userID")
            ;
            buffer.append(" WHERE b.").append(MyRecentPlayColumns.USER_ID).append(" =?");
            // Larger PlayOrder means played later, so descending order puts the most recent story
            // first.
            buffer.append(" order by ").append(MyRecentPlayColumns.PLAYORDER).append(" desc ");
            cursor = db.rawQuery(buffer.toString(), new String[]{userId});
            if ((cursor != null) && (cursor.moveToFirst()))
            {
                do
                {
                    // Rows that the mapper turns into null are skipped; an SQLException stops the
                    // loop and returns whatever was gathered so far.
                    CategoryStoryResponseDTO dto = dbService.analyticStoryExpandDTO(cursor);
                    if (dto != null)
                    {
                        ssdtos.add(dto);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return ssdtos;
        
    }
    
    /**
     * 查询最近播放故事
     * @param userId
     * @param mType 媒体类型，all 时不按类型过滤
     * @return
     */
    public List<CategoryStoryDTO> queryMyRecentPlayStorysNew(String userId ,StoryUtil.MediaType mType)
    {
        List<CategoryStoryDTO> storys=new ArrayList<CategoryStoryDTO>();
        Cursor cursor = null;
        try
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("select ");;
            // Only these sixteen columns are selected; getStoryFromCursorByClass reads exactly
            // these names, so a column added there must also be added here.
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
            buffer.append("a.").append("PlayingCount").append(" ")
            ;
            buffer.append(" FROM  ");
            buffer.append("Story")
            .append(" a" + " INNER JOIN ")
            .append(TABLE_MYRECENTPLAY)
            .append(" b ON a.")
            .append("StoryId").append("=b.")
            .append(MyRecentPlayColumns.STORYID).append(" and a.")
            .append("userID").append("=b.")
            .append(MyRecentPlayColumns.USER_ID);
            // The WHERE clause is built in pieces: for MediaType.all it ends as "b.UserID =?",
            // otherwise as "b.UserID =? and a.MediaType =?", so the argument arrays below have one
            // or two entries to match.
            buffer.append(" WHERE b.").append(MyRecentPlayColumns.USER_ID);
            if (!mType.equals(StoryUtil.MediaType.all)) {
            	buffer.append(" =? and a.").append("MediaType");
            }
            buffer.append(" =?");
            buffer.append(" order by ").append(MyRecentPlayColumns.PLAYORDER).append(" desc ");
            if (!mType.equals(StoryUtil.MediaType.all)) {
            	// The media type is bound as its numeric value turned into a string, e.g. a type
            	// whose value is 2 binds "2".
            	cursor = db.rawQuery(buffer.toString(), new String[]{userId,mType.value()+""});
            } else {
            	cursor = db.rawQuery(buffer.toString(), new String[]{userId});
            }
            if ((cursor != null) && (cursor.moveToFirst()))
            {
                do
                {
                	// Maps the row with the local column reader rather than the StoryDBService
                	// mapper, because only the narrow column set above is present.
                	CategoryStoryDTO dto = getStoryFromCursorByClass(cursor);
                    if (dto != null)
                    {
                    	storys.add(dto);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return storys;
    }
    
    /**
     * Looks up one recent-play entry by story id with no media-type filter and returns the first
     * matching row, or null when the story is not in the user's list.
     */
    public PlayControllerDTO getPlayControllerStoryById(String userId,String storyId) {
    	List<PlayControllerDTO> storys = getPlayControllerStorys(userId, storyId ,StoryUtil.MediaType.all.value());
    	if (storys !=null && storys.size()>0) {
    		return storys.get(0);
    	}
    	return null;
    }

    /**
     * Lists the user's recent-play stories as player entries, filtered by media type unless the
     * value of MediaType.all is passed.
     */
    public List<PlayControllerDTO> getPlayControllerStorys(String userId,int mediaType) {
    	return getPlayControllerStorys(userId, null,mediaType);
    }
    
    /**
     * Builds the query with optional story and media-type filters and binds arguments in
     * placeholder order: user id, then story id, then media type. This query has no ORDER BY, so
     * row order is not tied to PlayOrder.
     */
    private List<PlayControllerDTO> getPlayControllerStorys(String userId,String storyId,int mediaType) {
    	List<PlayControllerDTO> storys=new ArrayList<PlayControllerDTO>();
    	Cursor cursor = null;
    	try {
    		StringBuffer buffer = new StringBuffer();
    		buffer.append("select ");
    		buffer.append("a.").append("StoryId").append(",");
    		buffer.append("a.").append("MediaFileName").append(",");
    		buffer.append("a.").append("MediaType").append(",");
    		buffer.append("a.").append("MediaUrl").append(",");
    		buffer.append("a.").append("CategoryId").append(",");
    		buffer.append("a.").append("Name").append(" ")
    		;
    		buffer.append(" FROM ");
    		buffer.append("Story")
    		.append(" a" + " INNER JOIN ")
    		.append(TABLE_MYRECENTPLAY)
    		.append(" b ON a.")
    		.append("StoryId").append("=b.")
    		.append(MyRecentPlayColumns.STORYID).append(" and a.")
    		.append("userID").append("=b.")
    		.append(MyRecentPlayColumns.USER_ID)
    		;
    		buffer.append(" WHERE b.").append(MyRecentPlayColumns.USER_ID).append(" =? ");
    		// An empty or null story id means no story filter; TextUtils.isEmpty treats both the
    		// same.
    		if (!TextUtils.isEmpty(storyId)) {
    			buffer.append("  and b.").append(MyRecentPlayColumns.STORYID).append(" =? ");
    		}
    		if (mediaType != StoryUtil.MediaType.all.value()) {
    			buffer.append(" and a.").append("MediaType").append(" =? ");
    		}
    		// The four branches must mirror the two optional clauses above; e.g. storyId "s1" with
    		// a non-all type gives three placeholders and binds userId, "s1" and the type.
    		if (!TextUtils.isEmpty(storyId)) {
    			if (mediaType != StoryUtil.MediaType.all.value()) {
    				cursor = db.rawQuery(buffer.toString(), new String[]{userId,storyId,mediaType+""});
    			} else {
    				cursor = db.rawQuery(buffer.toString(), new String[]{userId,storyId});
    			}
    		} else {
    			if (mediaType != StoryUtil.MediaType.all.value()) {
    				cursor = db.rawQuery(buffer.toString(), new String[]{userId,mediaType+""});
    			} else {
    				cursor = db.rawQuery(buffer.toString(), new String[]{userId});
    			}
    		}
    		if ((cursor != null) && (cursor.moveToFirst()))
    		{
    			do
    			{
    				// Each row yields a new PlayControllerDTO holding only the ids, media fields
    				// and name that the player needs.
    				PlayControllerDTO dto = new PlayControllerDTO();
    				dto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
    				dto.setMediaFileName(cursor.getString(cursor.getColumnIndex("MediaFileName")));
    				dto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
    				dto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
    				dto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
    				dto.setName(cursor.getString(cursor.getColumnIndex("Name")));
    				storys.add(dto);
    			}
    			while (cursor.moveToNext());
    		}
    	}
    	catch (SQLException e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		if (cursor != null)
    		{
    			cursor.close();
    		}
    	}
    	
    	return storys;
    }

    /**
	  * 目的：<br>
	  * 说明：获取最近播放故事扩展信息<br>
	  * @param userId
	  * @param storyId
	  * @return
	  */
    public CategoryStoryResponseDTO queryMyRecentPlayStory(String userId,String storyId){
    	CategoryStoryResponseDTO dto = null;
        Cursor cursor = null;
        try
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT a.*,c.*  FROM ");
            buffer.append("Story")
                .append(" a" + " INNER JOIN ")
                .append(TABLE_MYRECENTPLAY)
                .append(" b ON a.")
                .append("StoryId").append("=b.")
                .append(MyRecentPlayColumns.STORYID).append(" and a.")
                .append("userID").append("=b.")
                .append(MyRecentPlayColumns.USER_ID);
            buffer.append(" left join ")
            .append("SSChargeInfo")
            .append(" c ON a.")
            .append("StoryId").append("=c.")
            .append("SSID").append(" and a.")
            .append("userID").append("=c.")
            .append("userID")
            ;
            buffer.append(" WHERE b.").append(MyRecentPlayColumns.USER_ID).append(" =?");
            buffer.append(" and b.").append(MyRecentPlayColumns.STORYID).append(" =?");
            cursor = db.rawQuery(buffer.toString(), new String[]{userId,storyId});
            if ((cursor != null) && (cursor.moveToFirst()))
            {
                dto = dbService.analyticStoryExpandDTO(cursor);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return dto;
    }
    
    /**
	  * 目的：<br>
	  * 说明：插入最近播放一条故事关系<br>
	  * 1）判断是否需要删除超过最大记录数<br>
	  * 2）故事信息的插入由调用者完成<br>
	  * @param userId
	  * @param storyId
	  */
    public void insertMyRecentPlayStory(String userId,String storyId){
    	try {
    		inserRecentPlayStory(userId, storyId);
    		
    	} catch(SQLException e){
    	}
    }
    
    /**
     * Adds the relation only if the user does not list the story yet, so replaying a listed story
     * leaves its PlayOrder as it was.
     */
    private void inserRecentPlayStory(String userId,String storyId){
    	try {
    		
    		if(checkStoryExist(storyId,userId)==false)
    		{
    			// Trims the list to the newest 99 entries before the insert, so the list holds at
    			// most 100 rows after it.
    			checkMaxNumber(userId, 1);
    			ContentValues values = new ContentValues();
	            values.put(MyRecentPlayColumns.STORYID, storyId);
	            values.put(MyRecentPlayColumns.USER_ID, userId);
	            // New order is the user's current maximum plus one; e.g. a maximum of 42 gives 43,
	            // which sorts this story first in the descending reads.
	            values.put(MyRecentPlayColumns.PLAYORDER, getMaxPlayOrder(userId)+1);
	            db.insert(TABLE_MYRECENTPLAY, null, values);
    		}
    	} catch(SQLException e){
    	}
    }
 
    /**
     * 插入一排故事
     * @param userId
     * @param storys
     */
    public void insertMyRecentPlayStorys(String userId,List<CategoryStoryResponseDTO> storys){
    	try {
    		if (storys!=null&&storys.size()>0) 
    		{
    			// The transaction makes the whole batch one unit; setTransactionSuccessful must
    			// run before endTransaction or the writes are rolled back.
    			db.beginTransaction();
    			try {
    			// Trims first to make room for the whole batch; each per-story insert below still
    			// trims to the newest 99 before adding its row.
    			checkMaxNumber(userId, storys.size());
    			for (CategoryStoryResponseDTO data : storys)
                {
                	if(dbService.checkStoryExist(data.getId(), userId)==false)
                	{
                		dbService.insertStory(userId, data);
                	}
                	// Stories are added in list order, each taking the next PlayOrder, so the last
                	// item ends up newest; e.g. [A, B] with maximum 5 gives A 6 and B 7, and B is
                	// listed first.
                	inserRecentPlayStory(userId, data.getId());
                }
            	db.setTransactionSuccessful();
    			} finally {
                db.endTransaction();
    			}
    		}
    	} catch(SQLException e){
    	}
    }
    
    /**
	  * 目的：<br>
	  * 说明：删除超过插入数+已有数的多余数据<br>
	  * @param userId
	  * @param insetNumber
	  */
    private void checkMaxNumber(String userId,int insetNumber){
		StringBuffer buffer = new StringBuffer();
    	buffer.append(MyRecentPlayColumns.STORYID).append(" not in ( select ");
    	buffer.append(MyRecentPlayColumns.STORYID).append(" from ").append(TABLE_MYRECENTPLAY);
    	buffer.append(" where ").append(MyRecentPlayColumns.USER_ID).append(" =? ");
    	buffer.append(" order by ").append(MyRecentPlayColumns.PLAYORDER).append(" desc");
    	buffer.append(" limit ").append(100 - insetNumber);
    	// The same user id is bound twice, once inside the subquery and once in the outer filter,
    	// so only this user's rows are counted and removed.
    	buffer.append(" ) and ").append(MyRecentPlayColumns.USER_ID).append(" =? ");
    	try {
    		db.delete(TABLE_MYRECENTPLAY, buffer.toString(), new String[] {userId, userId});
    	} catch(SQLException e){
    	}
    }

    /**
	  * 目的：<br>
	  * 说明：删除最近播放所有故事<br>
	  * @param userId
	  */
    public void deleteMyRecentPlayStorys(String userId){
    	try {
    		// The list to delete is read before the transaction starts; when it is empty, nothing
    		// is deleted and the stored count is not updated.
    		List<CategoryStoryResponseDTO> storys=queryMyRecentPlayStorys(userId);
    		if (storys!=null&&storys.size()>0) 
    		{
    			db.beginTransaction();
    			try {
    			for (CategoryStoryResponseDTO storyDTO : storys)
                {
    				deleteRecentPlayStory(userId,storyDTO.getId());
                }
    			
    			synStorysNumber(userId);
    			
            	db.setTransactionSuccessful();
    			} finally {
                db.endTransaction();
    			}
    		}
    	} catch(SQLException e){
    	}
    }
    
    /**
     * 删除一条最近播放故事
     * @Summary 删除一条最近播放故事  
     * @param userId
     * @param storyId
     */
    public void deleteMyRecentPlayStory(String userId,String storyId){
    	try {
    		
    		deleteRecentPlayStory(userId, storyId);
    		
    		synStorysNumber(userId);

    	} catch(SQLException e){
    	}
    }
    
    /**
     * 删除最近播放故事
     * @Summary 1.删除与故事的关系,在故事表中删除故事，在最近播放表中删除关系,所有与故事有关系的内容都删除后，故事自然删除 如果与其他故事表有关系 则不删除
     * @param userId
     * @param storyId
     */
    private void deleteRecentPlayStory(String userId,String storyId){
    	try {
    		
    		StringBuffer buffer = new StringBuffer();
    		buffer.append("StoryId").append(" not in(");
    		// Each union branch collects story ids the user still refers to elsewhere; MyDownload
    		// keys its rows by DownloadId, so that column is renamed to StoryId to line up with
    		// the other branches.
    		buffer.append("Select ").append("StoryId").append(" from ").append("CategoryStory");
    		buffer.append(" where ").append("UserID").append(" =? ");
    		
    		buffer.append(" union Select ").append("StoryId").append(" from ").append("MySpeak");
    		buffer.append(" where ").append("UserId").append(" =? ");
    		
    		buffer.append(" union Select ").append("StoryId").append(" from ").append("MyCustom");
    		buffer.append(" where ").append("UserID").append(" =? ");
    		
    		buffer.append(" union Select ").append("StoryId").append(" from ").append("MyPraised");
    		buffer.append(" where ").append("UserID").append(" =? ");
    		
    		buffer.append(" union Select ").append("StoryId").append(" from ").append("MyCollect");
    		buffer.append(" where ").append("UserID").append(" =? ");
    		
    		buffer.append(" union Select ").append("DownloadId").append(" as ").append("StoryId").append(" from ").append("MyDownload");
    		buffer.append(" where ").append("UserID").append(" =? ");
    		
    		buffer.append(" union Select ").append("StoryId").append(" from ").append("RecommendStory");
    		buffer.append(" where ").append("UserID").append(" =? ");
    		
    		// With a story id the clause ends "userID =? and StoryId =?"; without one it ends
    		// "userID =?", so every unreferenced Story row of the user is deleted.
    		buffer.append(") and ").append("userID");
    		if (!TextUtils.isEmpty(storyId)) {
    			buffer.append(" =? and ").append("StoryId");
    		}
    		buffer.append(" =? ");
    		
    		String[] args;
        	if (!TextUtils.isEmpty(storyId)) {
        		// Seven user ids for the union branches plus one for the outer userID, and the
        		// story id last when present, giving nine or eight arguments.
        		args = new String[] { userId, userId, userId,userId, userId, userId,userId, userId,storyId};
    		} else {
    			args = new String[] { userId, userId, userId,userId, userId, userId,userId, userId};
    		}
    		
    		db.delete("Story", buffer.toString(), args);
	    	
    		StringBuffer buffer1 = new StringBuffer();
    		// The relation delete uses the same optional story filter, so an empty story id
    		// removes the user's whole recent-play list.
    		buffer1.append("userID");
    		if (!TextUtils.isEmpty(storyId)) {
    			buffer1.append(" =? and ").append(MyRecentPlayColumns.STORYID);
    		}
    		buffer1.append(" =? ");
        	String[] args1;
        	if (!TextUtils.isEmpty(storyId)) {
        		args1 = new String[] {userId,storyId};
    		} else {
    			args1 = new String[] {userId};
    		}
	    	// 删除最近播放列表中关系
	    	db.delete(TABLE_MYRECENTPLAY, buffer1.toString(), args1);
    	} catch(SQLException e){
    	}
    }

    /**
     * 清除最近播放故事与账号关联关系
     * @Summary 清除最近播放故事与账号关联关系  
     * @param userId
     */
    public void clearMyRecentPlayStorysRelation(String userId){
 		StringBuffer dBuffer = new StringBuffer();
 		dBuffer.append(MyRecentPlayColumns.USER_ID).append(" =? ");
 		db.delete(TABLE_MYRECENTPLAY, dBuffer.toString(), new String[] { userId });
    }
    
  
    
    /**
     * 检查故事和最近播放关系是否存在
     * @param storyId
     * @param userId
     * @return
     */
    private boolean checkStoryExist(String storyId,String userId){
		Cursor cursor = null;
		boolean isExist=false;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(MyRecentPlayColumns.STORYID).append("=? and ").append(MyRecentPlayColumns.USER_ID).append("=? ");
			cursor = db.query(TABLE_MYRECENTPLAY, new String[]{MyRecentPlayColumns.STORYID}, buffer.toString() ,new String[]{storyId,userId}, null,null,null);
			if ((cursor != null) && (cursor.moveToFirst())) {	
				isExist = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return isExist;
	}
    /**
     * 获取故事总数量
     * @Summary 获取故事总数量  
     * @param userId
     * @return
     */
    private int getRecentPlayStorysNumber(String userId){
    	int number=0;
    	Cursor cursor = null;
    	try
    	{
    		StringBuffer buffer = new StringBuffer();
    		buffer.append(" select count(*) from ");
    		buffer.append(TABLE_MYRECENTPLAY);
    		buffer.append(" where ").append(MyRecentPlayColumns.USER_ID).append(" =? ");
    		// count(*) is an aggregate, so the cursor always holds one row, even for a user with
    		// no entries.
    		cursor = db.rawQuery(buffer.toString(), new String[]{userId});
    		if ((cursor != null) && (cursor.moveToFirst()))
    		{
    			number=cursor.getInt(0);
    		}
    	}
    	catch (SQLException e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		if (cursor != null)
    		{
    			cursor.close();
    		}
    	}
    	
    	return number;
    }
    
    /**
     * 获取最大顺序号
     * @Summary 获取最大顺序号  
     * @param userId
     * @return
     */
    private int getMaxPlayOrder(String userId){
    	int number=0;
    	Cursor cursor = null;
    	try
    	{
    		StringBuffer buffer = new StringBuffer();
    		buffer.append(" select max( ").append(MyRecentPlayColumns.PLAYORDER).append(" ) from ");
    		buffer.append(TABLE_MYRECENTPLAY);
    		buffer.append(" where ").append(MyRecentPlayColumns.USER_ID).append(" =? ");
    		// max() is an aggregate too, so one row comes back even when the user has no entries
    		// yet.
    		cursor = db.rawQuery(buffer.toString(), new String[]{userId});
    		if ((cursor != null) && (cursor.moveToFirst()))
    		{
    			number=cursor.getInt(0);
    		}
    	}
    	catch (SQLException e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		if (cursor != null)
    		{
    			cursor.close();
    		}
    	}
    	
    	return number;
    }
    
    /**
     * 同步游客所有关系
     * @Summary 同步游客所有关系  
     * @param oldUserId
     * @param newUserId
     */
    public void synAccountStorys(String oldUserId,String newUserId){
    	LogUtils.getInst().logI("AccountAnony", "同步MyRecentPlay");
    	// Copies the old account's relations onto the new user id one by one. Each copy gets a
    	// fresh PlayOrder, so the list is walked from oldest to newest to keep its order. The old
    	// rows are left in place.
    	List<CategoryStoryResponseDTO> storys=queryMyRecentPlayStorys(oldUserId);
    	if (storys!=null&&storys.size()>0) 
    	{
    		for (int i = storys.size() - 1; i >= 0; i--)
            {
    			CategoryStoryResponseDTO storyDTO = storys.get(i);
    			// Stories already listed for the new user are skipped; insertMyRecentPlayStory
    			// would also skip them, so the check only saves a call.
    			if(checkStoryExist(storyDTO.getId(),newUserId)==false)
    			{
    				insertMyRecentPlayStory(newUserId, storyDTO.getId());
    			}
            }
    		
    		// Updates the count once after the whole copy, and only when the old account had
    		// entries.
    		synStorysNumber(newUserId);
    	}
    }
    
    /**
     * 同步歌单的故事数量 
     * @param userId
     */
    private void synStorysNumber(String userId) {
    	int number=getRecentPlayStorysNumber(userId);
		MyDbService dbService=new MyDbService(mContext) ;
		dbService.updateStorysCount(userId,  PlayListUtil.getInstance().getPlaylistId(PlayListUtil.PlayListType.recentPlaylist), number);
	}
    
    /**
     * 转换为相应类
     * @Summary 转换为相应类  
     * @param cursor
     * @return
     */
    private CategoryStoryDTO getStoryFromCursorByClass(Cursor cursor)
	{
    	CategoryStoryDTO retDto = new CategoryStoryDTO();
		if (cursor != null)
		{
    		retDto.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
    		retDto.setCategoryName(cursor.getString(cursor.getColumnIndex("CategoryName")));
    		// Each count is stored both as a number and as the display string StoryUtil makes from
    		// it.
    		int collectCount = cursor.getInt(cursor.getColumnIndex("CollectCount"));
			retDto.setCollectStr(StoryUtil.getCollectCountStr(collectCount));
    		retDto.setCollectCount(collectCount);
    		retDto.setCoverUrl(cursor.getString(cursor.getColumnIndex("CoverUrl")));
    		retDto.setCreatorNickName(cursor.getString(cursor.getColumnIndex("CreatorNickName")));
    		int downloadCount = cursor.getInt(cursor.getColumnIndex("DownloadCount"));
			retDto.setDowloadStr(StoryUtil.getDownloadCountStr(downloadCount));
			retDto.setDownloadCount(downloadCount);
    		// Flags are stored as integers; only 1 counts as true, so any other value reads as
    		// false.
    		retDto.setHasCollected(cursor.getInt(cursor.getColumnIndex("HasCollected")) == 1);
    		retDto.setHasPraised(cursor.getInt(cursor.getColumnIndex("HasPraised")) == 1);
    		retDto.setId(cursor.getString(cursor.getColumnIndex("StoryId")));
    		int praiseCount = cursor.getInt(cursor.getColumnIndex("PraiseCount"));
			retDto.setLikeStr(StoryUtil.getPraiseCountStr(praiseCount));
			retDto.setPraiseCount(praiseCount);
    		retDto.setMediaType(cursor.getInt(cursor.getColumnIndex("MediaType")));
    		retDto.setMediaUrl(cursor.getString(cursor.getColumnIndex("MediaUrl")));
    		retDto.setName(cursor.getString(cursor.getColumnIndex("Name")));
    		
    		int formatId = R.string.store_upload_time_format;
    		String pTime = cursor.getString(cursor.getColumnIndex("PublishTime"));
			// The publish time is parsed by TimeUtils, shown as a yyyy-MM-dd date, and put into
			// the upload-time format string from resources.
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			retDto.setPublishTimeStr(String.format(mContext.getString(formatId), formater.format(new Date(TimeUtils.parseTime(pTime)))));

			// The listen text is "playing/played", each part formatted by
			// Helpers.getFormatedNumber.
			StringBuffer buffer=new StringBuffer();
    		buffer.append(Helpers.getFormatedNumber(cursor.getInt(cursor.getColumnIndex("PlayingCount"))));
			buffer.append("/");
			buffer.append(Helpers.getFormatedNumber(cursor.getInt(cursor.getColumnIndex("PlayCount"))));
			retDto.setListenStr(buffer.toString());
		}
		
		return retDto;
	}
    
    /**
     * 建立表
     * @Summary 建立表  
     * @param db
     */
    public static void tableCreate(SQLiteDatabase db)
    {
        StringBuffer buffer=new StringBuffer();
        buffer.append(" CREATE TABLE IF NOT EXISTS ").append(TABLE_MYRECENTPLAY).append("(")
              .append("_id").append(" INTEGER").append(" NOT NULL PRIMARY KEY AUTOINCREMENT,")
              .append(MyRecentPlayColumns.USER_ID).append(" TEXT,")
              .append(MyRecentPlayColumns.STORYID).append(" TEXT,")
              .append(MyRecentPlayColumns.PLAYORDER).append(" INTEGER").append(" NOT NULL DEFAULT ").append(0)
              .append(");");       
        
        String sql = buffer.toString();
        db.execSQL(sql);
    }
    
    /**
     * 删除数据表
     * @Summary 删除数据表  
     * @param db
     */
    public static void tableDelete(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYRECENTPLAY);  
    }
    
    
    public static void tableUpdate(SQLiteDatabase db, int newVersion)
    {
    }

}
