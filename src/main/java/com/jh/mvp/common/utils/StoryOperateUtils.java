/*
 * Static helpers that run user actions on stories: downloads, likes, collects, playlist updates,
 * listen statistics, uploads, and moving offline data to a newly signed-in user. Several actions
 * change the local database first, send a review request to the server through oprateStory, and
 * report through StoryActionCallback. Likes and collects undo their local change when the server
 * response is null. Database rows are keyed by ILoginService's last user id, read at the time of
 * each call. The porting methods start a new thread, prepare a Looper on it and then call the same
 * helpers, and synOffLinExtPlayLists pushes locally created playlists and their entries to the
 * server.
 */
package com.jh.mvp.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.entity.StoryReviewDTO;
import com.jh.mvp.common.filetransfer.DownloadStoryDTO;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.more.net.UserReviewStoryAPI;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.AppendStoryEntriesToList;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.entity.PlaylistEntryDTO;
import com.jh.mvp.my.entity.StoryCreateDTO;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.AddListenHistoryAPI;
import com.jh.mvp.my.net.AddStoryToExtPlayListAPI;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.my.net.CreateStoryAPI;
import com.jh.mvp.mystory.db.MyCollectStorysDBService;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.jh.mvp.mystory.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.play.net.BeginListenAPI;
import com.jh.mvp.play.net.EndListenAPI;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoryOperateUtils {
    private static final String TAG = "StoryOperateUtils";

	/**
	 * Action codes accepted by statisticStoryPlay; each one selects which listen API is sent.
	 */
	public static final int STATISTIC_ACTION_ADD_HISTERAY = 0;
	public static final int STATISTIC_ACTION_BEGIN_LISTEN = 1;
	public static final int STATISTIC_ACTION_END_LISTEN = 2;

    /**
     * Tags which operation a StoryActionCallback result belongs to; none is used for playlist
     * results.
     */
    public enum StoryOperateType{
        download,
        collect,
        praise,
        none;
    }

    /**
     * Observer that addPlaylistStory hands to PlaylistGet.getPlaylistAsync; mlist is the user's
     * full recent-play list, read from the database just before the request.
     */
    public static class PlayStoryAdd implements PlaylistGet.PlaylistObserver{
        private List<CategoryStoryResponseDTO> mlist;
        public PlayStoryAdd(List<CategoryStoryResponseDTO> l){
            mlist = l;
        }
        @Override
        public void onResult(boolean ret, String playlistId){
            if(ret && mlist != null){
                List<PlaylistEntryDTO> list = new ArrayList<PlaylistEntryDTO>();
                for(StoryExpandDTO s:mlist){
                    list.add(new PlaylistEntryDTO(s.getId(), 0));
                }
            }
        }
    }

    public static class PlayStoryDel implements PlaylistGet.PlaylistObserver{
        private List<StoryExpandDTO> mlist;
        public PlayStoryDel(List<StoryExpandDTO> l){
            mlist = l;
        }
        @Override
        public void onResult(boolean ret, String playlistId){
            if(ret && mlist != null){
                List<String> list = new ArrayList<String>();
                for(StoryExpandDTO s:mlist){
                    list.add(s.getId());
                }
            }
        }
    }

    /**
     * Observer used by getPlaylistStory. Only a failed lookup reaches the callback, as
     * actionFinish(false, none); a successful lookup produces no callback from here.
     */
    public static class PlayStoryGet implements PlaylistGet.PlaylistObserver{
        private StoryActionCallback mCallback;
        public PlayStoryGet(StoryActionCallback callback){
            mCallback= callback;
        }
        @Override
        public void onResult(boolean ret, String playlistId){
            if(!ret && mCallback!=null){
                mCallback.actionFinish(ret, StoryOperateType.none);
            }

        }
    }
	
	/**
	 * Receives the outcome of a story action. A false success flag covers refusals (already liked
	 * or collected, duplicate download), failed requests and rollbacks alike, so operateType is
	 * what tells the actions apart.
	 */
	public interface StoryActionCallback{
		public void actionFinish(boolean success, StoryOperateType operateType);
	}
	
	/**
	 * Queues a story download when its media URL is set and at least 100 MB is free, using the
	 * video download server type for video media and audio otherwise. The enqueue results -1, -2
	 * and -3 each show their own toast and report actionFinish(false). Any other value counts as
	 * queued: it stores downloadCount + 1 as the new count (for example 4 becomes 5) and reports
	 * success.
	 */
	public static void downloadStory(Context context, final DownloadStoryDTO dto, final int downloadCount,
            StoryActionCallback callback){
		if(dto != null && !TextUtils.isEmpty(dto.getMediaUrl())){
			// Clears any download info the application holds for this id before the new attempt.
			BBStoryApplication.getInst().removeDowloadInfo(dto.getId());

			File root = Environment.getExternalStorageDirectory();
	        // at least 100 MB of free storage is required
	        long RECORD_AVALIABLE_BYTES = 104857600L;
	        if(Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES){
	            // When space is short only a toast is shown; the callback is not called on this
	            // path.
	            Toast.makeText(context, R.string.download_no_memory, Toast.LENGTH_SHORT).show();
	        }else{
	        	TransferManager tm = TransferManager.getInstance(context);
		        final TransferManager.Request request = new TransferManager.Request(dto);
		        FileServicerType serverType = FileServicerType.audio;
		        if(dto.getMediaType() == StoryUtil.MediaType.video.value()){
		        	serverType = FileServicerType.videoDownload;
		        }
		        long ret = tm.enqueue(request, serverType);
		        if (ret == -2) {
		            Toast.makeText(context, R.string.exist_in_download, Toast.LENGTH_SHORT).show();
		            if(callback != null){
		                callback.actionFinish(false, StoryOperateType.download);
		            }
		            return;
		        } else if (ret == -3) {
		            Toast.makeText(context, R.string.download_completed, Toast.LENGTH_SHORT).show();
		            if(callback != null){
		                callback.actionFinish(false, StoryOperateType.download);
		            }
		            return;
		        } else if (ret == -1) {
		            Toast.makeText(context, R.string.added_load_list_failed, Toast.LENGTH_SHORT).show();
		            if(callback != null){
		                callback.actionFinish(false, StoryOperateType.download);
		            }
		            return ;
		        }else{
		            Toast.makeText(context, R.string.added_load_list, Toast.LENGTH_SHORT).show();

		            StoryDBService dbService = new StoryDBService(context);
		            // The count is written for the last signed-in user before the callback runs,
		            // so a callback that reads the database sees the new value.
		            dbService.updateStoryDownloadStatus(dto.getId(), ILoginService.getIntance().getLastUserId(), downloadCount+1);
		            if(callback != null){
		                callback.actionFinish(true, StoryOperateType.download);
		            }
		            
		            // report the download; if it fails, keep it for a later sync
		            StoryOperateUtils.oprateStory(dto.getId(), 5, new BasicResponse.APIFinishCallback() {
                        @Override
                        public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                            // A null response counts as failure; a non-null response is not
                            // queued, even when its status is false.
                            if (response == null) {
                                SynData.getInstance().addDownloadAction(dto.getId());
                            }
                        }
                    });
		        }				
			}
		}else{
			// Reached for a null dto or an empty media URL; the callback gets actionFinish(false,
			// download).
			Toast.makeText(context, R.string.download_url_empty, Toast.LENGTH_SHORT).show();
			if(callback != null){
				callback.actionFinish(false, StoryOperateType.download);
			}
		}
	}
	
	/**
	 * Queues a story on the video download server type after the same URL and 100 MB free-space
	 * checks as downloadStory. The enqueue result is not checked, and no database update or server
	 * report follows.
	 */
	public static void downloadVideoStory(Context context, final DownloadStoryDTO story,
            StoryActionCallback callback){
		if(story != null && !TextUtils.isEmpty(story.getMediaUrl())){
			BBStoryApplication.getInst().removeDowloadInfo(story.getId());

			File root = Environment.getExternalStorageDirectory();
	        // at least 100 MB of free storage is required
	        long RECORD_AVALIABLE_BYTES = 104857600L;
	        if(Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES){
	            Toast.makeText(context, R.string.download_no_memory, Toast.LENGTH_SHORT).show();
	        }else{
	        	TransferManager tm = TransferManager.getInstance(context);
		        final TransferManager.Request request = new TransferManager.Request(story);
		        FileServicerType serverType = FileServicerType.videoDownload;
		        if(story.getMediaType() == StoryUtil.MediaType.video.value()){
		        	serverType = FileServicerType.videoDownload;
		        }
		        tm.enqueue(request, serverType);		
			}
		}else{
			Toast.makeText(context, R.string.download_url_empty, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Likes a story optimistically. Unless it is already praised, it sends action 0, then at once
	 * marks the story praised with likeCount + 1 and reports success. If the server response comes
	 * back null, the row is reset to unpraised with the original likeCount (for example 7 becomes
	 * 8, then goes back to 7), and actionFinish(false) follows the earlier true.
	 */
	public static void likedStory(Context context, final String storyId, final boolean hasPraised, final int likeCount, 
            StoryActionCallback callback){


	    // Final so the anonymous callback can use it to undo the local change.
	    final StoryDBService db = new StoryDBService(context);
	    
	    if(!hasPraised){
	        StoryOperateUtils.oprateStory(storyId, 0, 
	                new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        if(response == null){
                            db.updateStoryPraiseStatus(storyId, ILoginService.getIntance().getLastUserId(), false, likeCount);
                            if(callback!=null){
                                callback.actionFinish(false, StoryOperateType.praise);
                            }
                        }
                    }
                });  
	
	        db.updateStoryPraiseStatus(storyId, ILoginService.getIntance().getLastUserId(), true, likeCount+1);
	        if(callback!=null){
	            callback.actionFinish(true,StoryOperateType.praise);
	            // The toast is shown only when a callback is given, so callers that pass null get
	            // no feedback.
	            Toast.makeText(context, R.string.like_success,Toast.LENGTH_SHORT).show();
	        }
	    }else{
	        // Already liked: no request is sent and the caller is told false.
	        if(callback!=null){
                callback.actionFinish(false,StoryOperateType.praise);
                Toast.makeText(context,R.string.liked, Toast.LENGTH_SHORT).show();
            }

	    }

	}

	/**
	 * Unless onlyUpload is set, inserts the given stories into the user's recent-play table. It
	 * then reads the whole table back and hands it to PlaylistGet with a PlayStoryAdd observer.
	 * The callback fires with true straight away, without waiting for the playlist result, and the
	 * method always returns true.
	 */
	public static boolean addPlaylistStory(Context context, List<CategoryStoryResponseDTO> story,
            StoryActionCallback callback, boolean onlyUpload){
		boolean ret = true;
        MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(context);
        
        if(!onlyUpload){
            db.insertMyRecentPlayStorys(ILoginService.getIntance().getLastUserId(), story);
        }
        
        // The full stored list, not just the stories passed in, is what goes to the observer.
        List<CategoryStoryResponseDTO> list = db.queryMyRecentPlayStorys(ILoginService.getIntance().getLastUserId());
        PlaylistGet.getPlaylistAsync(new PlayStoryAdd(list));
        
        if(callback!=null){
            callback.actionFinish(ret, StoryOperateType.none);
        }

		return ret;
	}

	/**
	 * Starts an asynchronous playlist lookup whose failure reaches callback through PlayStoryGet.
	 * The return value is always true and says nothing about the lookup.
	 */
	public static boolean getPlaylistStory(StoryActionCallback callback){
		boolean ret = true;
        PlaylistGet.getPlaylistAsync(new PlayStoryGet(callback));
        return ret;
	}
	
	/**
	 * Collects a story optimistically, in the same way as likedStory. It sends action 3, then at
	 * once adds the story to the user's collect table, marks it collected with collectCount + 1
	 * and reports success. A null response deletes the row and restores collectCount. Stories that
	 * are already collected send nothing.
	 */
	public static void favoriteStory(Context context, final String storyId, final boolean isCollected, final int collectCount, 
            StoryActionCallback callback){
        // Both services are final because the rollback callback writes to both.
        final MyCollectStorysDBService db = new MyCollectStorysDBService(context);
        final StoryDBService storyDB = new StoryDBService(context);
        
	    if(!isCollected){
	    	 StoryOperateUtils.oprateStory(storyId, 3, 
	                    new BasicResponse.APIFinishCallback() {
		                @Override
		                public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
		                    // Undoing the optimistic collect reports actionFinish(false), so
		                    // callers can tell a rollback from a success by the flag.
		                    if (response == null) {
		                        db.deleteMyCollectStory(ILoginService.getIntance().getLastUserId(), storyId);
		                        storyDB.updateStoryCollectedStatus(storyId, ILoginService.getIntance().getLastUserId(), false, collectCount);
		                        if(callback!=null){
		                            callback.actionFinish(false, StoryOperateType.collect);
		                        }
		                    }
		                }

		            });

	        db.insertMyCollectStory(ILoginService.getIntance().getLastUserId(), storyId);
            storyDB.updateStoryCollectedStatus(storyId, ILoginService.getIntance().getLastUserId(), true, collectCount+1);
	        if(callback!=null){
                callback.actionFinish(true, StoryOperateType.collect);
                // As in likedStory, the toast depends on a callback being present.
                Toast.makeText(context, R.string.collect_success, Toast.LENGTH_SHORT).show();
            }
	    }else{
	        if(callback!=null){
                callback.actionFinish(false, StoryOperateType.collect);
                Toast.makeText(context,R.string.collected,Toast.LENGTH_SHORT).show();
            }
	        
	    }

	}
	
	/**
	 * Uncollects a story when user info is loaded. The local collect row is deleted first, then
	 * action 4 is sent, and success is toasted and reported at once without waiting for the
	 * server.
	 */
	public static void removeFavoriteStory(final Activity activity,final StoryExpandDTO story, StoryActionCallback callback){
		UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();

        if(userInfo == null){
        	if(activity != null){
        		Toast.makeText(activity, R.string.get_userinfo_fail, Toast.LENGTH_SHORT).show();
        	}            
        }else{
        	MyCollectStorysDBService db = new MyCollectStorysDBService(activity);
    		db.deleteMyCollectStory(ILoginService.getIntance().getLastUserId(),story.getId());
    		
    		StoryOperateUtils.oprateStory(story.getId(), 4, 
	                    new BasicResponse.APIFinishCallback() {
		                @Override
		                public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
		                    if (response == null) {
		                        // On a null response the in-memory DTO's collect count is lowered
		                        // by one; the database and the caller are not touched.
		                        story.setCollectCount(story.getCollectCount() - 1);
		                        
		                    } 
		                }

		            });  
    		Toast.makeText(activity, R.string.uncollect_success, Toast.LENGTH_SHORT).show();
    		if(callback!=null){
                callback.actionFinish(true, StoryOperateType.collect);
            }
        }
	}

	/**
	 * Sends one review action and toasts its result: getToastRes gets the response status, or
	 * false when the response is null.
	 */
	public static void oprateStory(final String storyVersionId, final int action) {
        StoryOperateUtils.oprateStory(storyVersionId, action, 
            new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
                    if(response != null){
                    	// Toasts use the application context because this callback has no Activity
                    	// to hand.
                    	Toast.makeText(BBStoryApplication.getInst(), 
                    		getToastRes(action, response.getStatus()), 
                    		Toast.LENGTH_SHORT).show();
                    }else{
                    	Toast.makeText(BBStoryApplication.getInst(), 
                        		getToastRes(action, false), 
                        		Toast.LENGTH_SHORT).show();
                    }
                }
            }
        );
	}

    /**
     * Wraps a single story id and action code in a one-element list for the batch overload.
     */
    public static void oprateStory(final String storyVersionId, final int action,
            final BasicResponse.APIFinishCallback callback) {
        List<StoryReviewDTO> dto = new ArrayList<StoryReviewDTO>();
        dto.add(new StoryReviewDTO(storyVersionId, action));
        StoryOperateUtils.oprateStory(dto, callback);
    }
    
    /**
     * Sends every entry of reviewStories in one UserReviewStoryAPI request.
     */
    public static void oprateStory(List<StoryReviewDTO> reviewStories,
            final BasicResponse.APIFinishCallback callback) {
        
        UserReviewStoryAPI api = new UserReviewStoryAPI(reviewStories);
        // The handler is created with api and callback before execute runs, and no reference to it
        // is kept here.
        new BBStoryHttpResponseHandler(api, callback);
        BBStoryRestClient.execute(api);
    }
	
	// actions: 0 like, 1 report, 3 collect, 4 uncollect
	public static int getToastRes(int action, boolean state){
		int resid;
		
		switch (action) {
        case 0:
        	if(state){
        		resid = R.string.like_success;
        	}else{
        		resid = R.string.like_failed;
        	}
        	break;
        case 1:
        	if(state){
        		resid = R.string.report_success;
        	}else{
        		resid = R.string.report_failed;
        	}
            break;
        case 3:
        	if(state){
        		resid = R.string.collect_success;
        	}else{
        		resid = R.string.collect_failed;
        	}
            break;
        case 4:
        	if(state){
        		resid = R.string.uncollect_success;
        	}else{
        		resid = R.string.uncollect_failed;
        	}
            break;
        default:
        	if(state){
        		resid = R.string.operate_success;
        	}else{
        		resid = R.string.operate_failed;
        	}
            break;
        }
		
		return resid;
	}

	/**
	 * Sends a listen statistic for a non-empty storyId; an empty or null id sends nothing.
	 * BEGIN_LISTEN sends only the app, story and user ids, while END_LISTEN and ADD_HISTERAY also
	 * carry the begin time, the listened seconds and the stop position.
	 */
	public static void statisticStoryPlay(String storyId, int action, long beginTime, int seconds, int stopPosition){
	    
		if(!TextUtils.isEmpty(storyId)){
			String appId = AppSystem.getInstance().getAppId();
			// Stays null when no user info is loaded, and the request is still sent.
			String userId = null;
			if(BBStoryApplication.getInst().getUserInfo() != null){
				userId = BBStoryApplication.getInst().getUserInfo().getmID();
			}
			
		    // Wraps the millisecond timestamp in the /Date(ms+offset)/ JSON date form with a fixed
		    // +0800 offset; a beginTime of 1000 gives /Date(1000+0800)/.
		    String bTime = "/Date(" + beginTime + "+0800)/";
			
			com.jh.mvp.common.net.BBStoryServerAPI api = null;
			
			switch(action){
			case STATISTIC_ACTION_BEGIN_LISTEN:
				api = new BeginListenAPI(appId, storyId, userId);
				break;
			case STATISTIC_ACTION_END_LISTEN:
				api = new EndListenAPI(appId, bTime, userId, seconds, stopPosition, storyId);
				break;
			case STATISTIC_ACTION_ADD_HISTERAY:
				api = new AddListenHistoryAPI(appId, bTime, userId, seconds, stopPosition, storyId);
				break;
			}
			
			BBStoryRestClient.execute(api);
		}
	}
	
	/**
	 * Queues an upload tagged with the last signed-in user id; without loaded user info only a
	 * toast is shown.
	 */
	public static void uploadStory(Context context, DownloadStoryDTO myStory){

        UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
        
        if(userInfo == null){
        	if(context != null){
        		Toast.makeText(context, R.string.get_userinfo_fail, Toast.LENGTH_SHORT).show();
        	}
        }else{
        	
        	TransferManager tm = TransferManager.getInstance(context);
        	TransferManager.UploadRequest uploadRequest = new TransferManager.UploadRequest(
        	        myStory, ILoginService.getIntance().getLastUserId());
            tm.enqueueUpload(uploadRequest);  
        }
	}
	
	/**
	 * Moves an earlier user's collects and recent plays to the current user on a new thread. After
	 * those porting calls return, it notifies each non-null observer from that same thread.
	 */
	public static void portInfo2NewUser(final String origUser, final String newUser, final List<BBSDatabase.DBObserver> observers){

	    new Thread(new Runnable() {
            
            // Field initializers run when the Runnable is created, so the context is fetched on
            // the calling thread, not the worker.
            Context context = BBStoryApplication.getInst().getApplicationContext();
            StoryDBService db = new StoryDBService(context);
            @Override
            public void run() {
                // Gives the worker thread a Looper, which Android requires before Toast or Handler
                // objects are created on it.
                Looper.prepare();
                portFav2NewUser(origUser,newUser);
                portPlayList2NewUser(origUser,newUser);
                portPraised2NewUser(origUser,newUser);
                
                if(observers != null){
                	for(BBSDatabase.DBObserver observer:observers){
                		if(observer!=null){
                			observer.onChange();
                		}
                	}
                } 
            }
            
            private void portPraised2NewUser(String anonyUser, String newUser){
                
            }
    
            private void portPlayList2NewUser(String anonyUser, String newUser){
                MyRecentPlayStorysDSBService dbDsbService = new MyRecentPlayStorysDSBService(context);
                List<CategoryStoryResponseDTO> list = dbDsbService.queryMyRecentPlayStorys(anonyUser);
                // With onlyUpload false, the earlier user's rows are inserted under the last
                // signed-in user id, and that user's whole recent-play list then goes to the
                // playlist request.
                addPlaylistStory(context, list, null, false);
            }
    
            private void portFav2NewUser(String anonyUser, String newUser){
                MyCollectStorysDBService dbService = new MyCollectStorysDBService(context);
                List<CategoryStoryResponseDTO> list = dbService.queryMyCollectStorys(anonyUser);
                
                // favoriteStory receives each stored flag. Stories already flagged as collected go
                // to its else branch, which does nothing when the callback is null, so only
                // stories flagged as not collected are inserted for the last user and sent with
                // action 3.
                for(CategoryStoryResponseDTO s : list){
                	favoriteStory(context, s.getId(), s.isHasCollected(), s.getCollectCount(), null);
                }
            }
        }).start();
        
    }
	
	/**
	 * Pushes an earlier user's offline data to the server on a new thread. Each recent play is
	 * replayed as a BeginListenAPI for newUserId, all collects go in one batch review request, and
	 * then synOffLinExtPlayLists uploads the custom playlists.
	 */
	public static void portInfo2NewUser(final String origUser, final String newUser){

        new Thread(new Runnable() {
            
            Context context = BBStoryApplication.getInst().getApplicationContext();
            StoryDBService db = new StoryDBService(context);
            @Override
            public void run() {
                // Looper.prepare runs before any request is built on this thread, as in the other
                // overload.
                Looper.prepare();
                synMyRecentPlay(origUser, newUser);
                synMyCollect(origUser, newUser);
            	
            	//ex-play-list的创建及故事的添加
            	synOffLinExtPlayLists();
            	
            }
            
            private void synMySpeak(String oldUserId, String newUserId){
            	MySpeakStorysDBService dbSpeak = new MySpeakStorysDBService(context);
            	List<MyUploadStoryDTO> dtos = dbSpeak.queryUnUploadSpeakStorys(oldUserId);
            	if(dtos != null && dtos.size()>0){
            		for(MyUploadStoryDTO story:dtos){
            			if(!NetworkUtils.isNetworkAvaliable(context)){
            				return;
            			}
            			
            			StoryCreateDTO createDTO = new StoryCreateDTO();
            			createDTO.setMediaUrl(story.getMediaUrl());
            			createDTO.setSeconds(story.getSeconds());
            			createDTO.setClientType(2);
            			createDTO.setName(story.getName());
            			createDTO.setCategoryId(story.getCategoryId());
            			createDTO.setMediaType(0);
            			String appId = AppSystem.getInstance().getAppId();
            			createDTO.setAppId(appId);
            			createDTO.setStatus("1");
            			createDTO.setMediaUrl(story.getMediaUrl());
            			createDTO.setCreatorId(story.getCreatorId());
            			createDTO.setHtml(story.getHtml());
            			createDTO.setSeriesId(story.getSeriesId());
            			
            			
            			CreateStoryAPI api = new CreateStoryAPI(createDTO);
            			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			                   @Override
			                   public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
			                       String result = (displayErrMessage==null? "":displayErrMessage);
			                       LogUtils.getInst().logI("Sys", result);
			                   }
		                 });

		                BBStoryRestClient.execute(api);
            		}
            	}
            }
            
            private void synMyRecentPlay(String oldUserId, String newUserId){
            	MyRecentPlayStorysDSBService dbPlay = new MyRecentPlayStorysDSBService(context);
            	List<CategoryStoryResponseDTO> dtos = dbPlay.queryMyRecentPlayStorys(oldUserId);
            	if(dtos != null && dtos.size()>0){
            		for(CategoryStoryResponseDTO dto:dtos){
            			String appId = AppSystem.getInstance().getAppId();
            			// One request is sent per story, and its response is ignored.
            			BeginListenAPI api = new BeginListenAPI(appId, dto.getId(), newUserId);
            			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			                   @Override
			                   public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
			                   }
		                 });

		                BBStoryRestClient.execute(api);
            		}
            	}
            }
            
            
            // Builds one StoryReviewDTO of type 3, the collect action code, for each collected
            // story and sends them all in a single request with no callback.
            private void synMyCollect(String oldUserId, String newUserId){
            	MyCollectStorysDBService db = new MyCollectStorysDBService(context);
            	List<CategoryStoryResponseDTO> dtos = db.queryMyCollectStorys(oldUserId);
            	if(dtos != null && dtos.size()>0){
            		List<StoryReviewDTO> reDtos = new ArrayList<StoryReviewDTO>();
            		for(CategoryStoryResponseDTO dto:dtos){
            			StoryReviewDTO reDto = new StoryReviewDTO();
            			String appId = AppSystem.getInstance().getAppId();
            			reDto.setAppId(appId);
            			reDto.setStoryId(dto.getId());
            			reDto.setType(3);
            			reDtos.add(reDto);
            		}
            		
            		oprateStory(reDtos, null);
            	}
            }
            
        }).start();
        
    }
	
	/**
	 * Re-sends the collect action for a story only if the local collect table still holds it for
	 * the last user; the server response is ignored.
	 */
	public static void favoriateStoryToServer(StoryExpandDTO story){
		Context context = BBStoryApplication.getInst().getApplicationContext();
		MyCollectStorysDBService db = new MyCollectStorysDBService(context);	
		StoryExpandDTO dto = db.queryMyCollectStory(ILoginService.getIntance().getLastUserId(), story.getId());
		if(dto != null){
			StoryOperateUtils.oprateStory(story.getId(), 3, 
                    new BasicResponse.APIFinishCallback() {
	                @Override
	                public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
	                   
	                }
	            });
		}
	}
	
	/**
	 * Re-syncs the recent-play playlist when user info is loaded and the story is in the user's
	 * recent-play table. Because onlyUpload is true, the one-item list is not inserted;
	 * addPlaylistStory sends the user's whole stored list instead.
	 */
	public static void addPlaylistStoryToServer(CategoryStoryResponseDTO story){
		UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
		Context context = BBStoryApplication.getInst().getApplicationContext();

        if(userInfo == null){
        	if(context != null){
        		Toast.makeText(context, R.string.get_userinfo_fail, Toast.LENGTH_SHORT).show();
        	}
        }else{
        	MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(context);
        	List<CategoryStoryResponseDTO> list = new ArrayList<CategoryStoryResponseDTO>();
        	list.add(story);
        	CategoryStoryResponseDTO dto = db.queryMyRecentPlayStory(ILoginService.getIntance().getLastUserId(), story.getId());
           if(dto != null){
        	   addPlaylistStory(context, list, null, true);
           }           

		}
	}
	
	/**
	 * Uploads custom playlists made offline, and only when the network is available. Lists not yet
	 * on the server are created with their entries; on success the local id is replaced by the
	 * server's playId in both the type table and the story table, with status 1. Lists already on
	 * the server get their stored entries appended, and their stories are marked uploaded on
	 * success.
	 */
	public static void synOffLinExtPlayLists(){
		final Context context = BBStoryApplication.getInst().getApplicationContext();
		if(NetworkUtils.isNetworkAvaliable(context)){
			final String userId = ILoginService.getIntance().getLastUserId();
			final String appId = AppSystem.getInstance().getAppId();
			final MyDbService dbService = new MyDbService(context);
			final MyCustomStorysDBService db = new MyCustomStorysDBService(context);
			List<ExtPlayList> exts = dbService.getUnUploadCustomTypes(userId);
            
            if(exts != null && exts.size()> 0){
            	for(ExtPlayList ext:exts){
            		List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(userId, ext.getId());
            		// Final so the callback can read getOldPlayListId, the local id that the rows
            		// are still stored under.
            		final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(appId, ext.getName(), ext.getId(), entities);
            		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
		                   @Override
		                   public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
		                	   if(response != null){
		                		   // The cast assumes the handler delivers this API's own response
		                		   // subclass, which carries getPlayId.
		                		   CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI)response;
		                		   
		                		   if(resp.getStatus()){
		                			   // Both tables are moved from the old local id to the server
		                			   // id, so later lookups by playlist id match what the server
		                			   // holds.
		                			   dbService.updateMyStoryType(userId, api.getOldPlayListId(), resp.getPlayId(), 1);
		                			   db.updateStoryPlayListId(userId, api.getOldPlayListId(), resp.getPlayId());
		                		   }
		                	   }
		                	   
		                   }
	                 });

	                BBStoryRestClient.execute(api);
            	}
            }
            
            List<ExtPlayList> uploadExts = dbService.getUploadedCustomTypes(userId);
            if(uploadExts != null && uploadExts.size()> 0){
            	for(ExtPlayList ext:uploadExts){
            		List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(userId, ext.getId());
            		// Lists with no stored entries send no request.
            		if(entities != null && entities.size()>0){
            			List<AppendStoryEntriesToList> entriesToLists = new ArrayList<AppendStoryEntriesToList>();
                		for(UpdateStoryEntity updateStoryEntity:entities){
                			AppendStoryEntriesToList entriesToList = new AppendStoryEntriesToList();
                			// Only the order and story id of each entry are sent.
                			entriesToList.setOrder(updateStoryEntity.getOrder());
                			entriesToList.setStoryId(updateStoryEntity.getStoryId());
                			entriesToLists.add(entriesToList);
                		}
                		
                		final AddStoryToExtPlayListAPI api = new AddStoryToExtPlayListAPI(AppSystem.getInstance().getAppId(), ext.getId(), entriesToLists);
                		
                		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			                   @Override
			                   public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
			                	   if(response != null && response.getStatus()){
			                		   // Marks the stories under api.getPlayList() as uploaded for
			                		   // this user once the append succeeds.
			                		   db.updateStorysUploadStatus(userId, api.getPlayList(), true);
			                	   }
			                   }
		                 });

		                BBStoryRestClient.execute(api);
            		}


            	}
            }	
		}
	}
	
	
}
