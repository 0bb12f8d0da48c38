/*
 * Queues a user's story actions (download, like, favorite, unfavorite) in the private preferences
 * file "syn_action", one set of story ids per action key, tagged with the owning user id.
 * changeUser wipes the queue whenever the stored user differs from the last logged-in user. A
 * favorite and a pending unfavorite of the same story cancel each other, and the reverse holds
 * too. synDatas sends all queued ids in one batch when a network is available, and after a
 * successful response removes only the ids it sent.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.entity.StoryReviewDTO;
import com.jh.mvp.common.net.BasicResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SynData {

    private static SynData mInstance;

    public static final String FILE_NAME = "syn_action";
    private static final String KEY_DOWNLOAD = "key_download";
    private static final String KEY_FAVORITE = "key_favorite";
    private static final String KEY_REMOVE_FAVORITE = "key_remove_favorite";
    private static final String KEY_LIKED = "key_liked";
    private static final String KEY_USER = "key_user";
    
    private SharedPreferences mSp;
    
    private SynData() {
        if (mSp == null) {
            mSp = BBStoryApplication.getInst().getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
        }
        // The queue is checked against the current user only when the singleton is created; a
        // later login switch needs an explicit changeUser call.
        changeUser();
    }
    
    /**用户改变*/
    public void changeUser() {
        // Example: stored user "A" and logged-in user "B" clears every queued set and then stores
        // "B". The clear has to commit before the put, or it would also erase the new user key.
        String userId = mSp.getString(KEY_USER, null);
        if (userId == null 
                || !userId.equals(ILoginService.getIntance().getLastUserId())) {
            mSp.edit().clear().commit();
            mSp.edit().putString(KEY_USER, ILoginService.getIntance().getLastUserId()).commit();
        }
    }
    
    public static SynData getInstance() {
        
        if (mInstance == null) {
            synchronized(SynData.class){
                if (mInstance == null) {
                    mInstance = new SynData();
                }
            }
        }
        return mInstance;
    }
    
    
    public void addLikedAction(String sId) {
        // Null or empty ids are ignored, and the set keeps one entry per story however often it is
        // liked.
        if (!TextUtils.isEmpty(sId)) {
            Set<String> ids = PreferenceUtils.getStringSet(mSp, KEY_LIKED, null);
            if (ids == null) {
                ids = new HashSet<String>();
            }
            ids.add(sId);
            PreferenceUtils.putStringSet(mSp, KEY_LIKED, ids);
        }
    }
    
    public void addDownloadAction(String sId) {
        if (!TextUtils.isEmpty(sId)) {
            Set<String> ids = PreferenceUtils.getStringSet(mSp, KEY_DOWNLOAD, null);
            if (ids == null) {
                ids = new HashSet<String>();
            }
            ids.add(sId);
            PreferenceUtils.putStringSet(mSp, KEY_DOWNLOAD, ids);
        }
    }
    
    /**
     * If an unfavorite for this id is pending, the two actions cancel: the unfavorite is dropped
     * and no favorite is queued. So remove followed by add sends nothing for that story.
     */
    public void addFavoriteAction(String sId) {
        if (!TextUtils.isEmpty(sId)) {
            if (isRemoveFavoriteAction(sId)) {
                Set<String> rIds = PreferenceUtils.getStringSet(mSp, KEY_REMOVE_FAVORITE, null);
                // Never null here, since isRemoveFavoriteAction returns true only when the stored
                // set exists and contains the id.
                rIds.remove(sId);
                PreferenceUtils.putStringSet(mSp, KEY_REMOVE_FAVORITE, rIds);
            } else {
                Set<String> ids = PreferenceUtils.getStringSet(mSp, KEY_FAVORITE, null);
                if (ids == null) {
                    ids = new HashSet<String>();
                }
                ids.add(sId);
                PreferenceUtils.putStringSet(mSp, KEY_FAVORITE, ids);
            }
        }
    }
    
    
    /**
     * Mirrors addFavoriteAction: a pending favorite is withdrawn, and otherwise an unfavorite is
     * queued.
     */
    public void removeFavoriteAction(String sId) {
        if (!TextUtils.isEmpty(sId)) {
            if (isFavoriteAction(sId)) {
                Set<String> fIds = PreferenceUtils.getStringSet(mSp, KEY_FAVORITE, null);
                fIds.remove(sId);
                PreferenceUtils.putStringSet(mSp, KEY_FAVORITE, fIds);
            } else {
                Set<String> ids = PreferenceUtils.getStringSet(mSp, KEY_REMOVE_FAVORITE, null);
                if (ids == null) {
                    ids = new HashSet<String>();
                }
                ids.add(sId);
                PreferenceUtils.putStringSet(mSp, KEY_REMOVE_FAVORITE, ids);
            }
        }
    }
    
    
    public boolean isFavoriteAction(String sId) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(sId)) {
            Set<String> ids = PreferenceUtils.getStringSet(mSp, KEY_FAVORITE, null);
            if (ids != null) {
                isContain = ids.contains(sId);
            }
        }
        return isContain;
    }
    
    
    public boolean isRemoveFavoriteAction(String sId) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(sId)) {
            Set<String> ids = PreferenceUtils.getStringSet(mSp, KEY_REMOVE_FAVORITE, null);
            if (ids != null) {
                isContain = ids.contains(sId);
            }
        }
        return isContain;
    }
    
    public void synDatas() {
        // While offline nothing is sent and the queue stays as it is.
        if (NetworkUtils.isNetworkAvaliable(BBStoryApplication.getInst())) {
            Set<String> downloads = PreferenceUtils.getStringSet(mSp, KEY_DOWNLOAD, null);
            Set<String> likes = PreferenceUtils.getStringSet(mSp, KEY_LIKED, null);
            Set<String> favorites = PreferenceUtils.getStringSet(mSp, KEY_FAVORITE, null);
            Set<String> removeFav = PreferenceUtils.getStringSet(mSp, KEY_REMOVE_FAVORITE, null);
            List<StoryReviewDTO> dto = new ArrayList<StoryReviewDTO>();
            if (downloads != null) {
                for (String id : downloads) {
                    // 5: 下载
                    dto.add(new StoryReviewDTO(id, 5));
                }
            }
            if (likes != null) {
                for (String id : likes) {
                    // 0: 喜欢
                    dto.add(new StoryReviewDTO(id, 0));
                }
            }
            if (favorites != null) {
                for (String id : favorites) {
                    // 3: 收藏
                    dto.add(new StoryReviewDTO(id, 3));
                }
            }
            if (removeFav != null) {
                for (String id : removeFav) {
                    // 4: 取消收藏
                    dto.add(new StoryReviewDTO(id, 4));
                }
            }
            if (dto.size() > 0) {
                // The sets read above serve as the snapshot of what this request carries, and the
                // callback uses them even if new actions are queued meanwhile.
                StoryOperateUtils.oprateStory(dto, new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        // A null or failed response removes nothing, so the same actions are sent
                        // again on the next synDatas call.
                        if (response != null && response.getStatus()){
                            // Only the actions sent are dropped; the user key and actions queued
                            // since the request was sent stay.
                            removeSent(KEY_DOWNLOAD, downloads);
                            removeSent(KEY_LIKED, likes);
                            removeSent(KEY_FAVORITE, favorites);
                            removeSent(KEY_REMOVE_FAVORITE, removeFav);
                        }
                    }
                });
            }
        }
    }

    /**
     * Subtracts the sent snapshot from the currently stored set. For example, sent {a,b} against
     * stored {a,b,c} leaves {c}. If either set is null, nothing is written.
     */
    private void removeSent(String key, Set<String> sent) {
        Set<String> ids = PreferenceUtils.getStringSet(mSp, key, null);
        if (ids != null && sent != null) {
            ids.removeAll(sent);
            PreferenceUtils.putStringSet(mSp, key, ids);
        }
    }
    
}
