/*
 * Looks up a playlist id stored per user in the default SharedPreferences under "playlist_" plus
 * the last logged-in user id, keeping it in the static mPlaylistId. getPlaylistAsync performs the
 * lookup on a new thread and reports to a PlaylistObserver, counting a non-empty id as success.
 * When nothing is stored, the lookup falls back to the in-memory temp value and saves that only if
 * it is non-empty. getLocalPlaylistId answers synchronously from the cache or the stored value.
 */
package com.jh.mvp.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用来获取PlaylistId
 * 
 */
public class PlaylistGet {
    private static final String TAG = "PlaylistGet";
    /**
     * Cache shared by getPlayListId and getLocalPlaylistId; each preferences read overwrites it,
     * even with an empty string.
     */
    private static String mPlaylistId = null;
    static private String PLAYLIST_KEY = "playlist_";
    private static final String DEFAULT_NAME = "default";

    static private String temp = "";

    private PlaylistGet() {

    }
    
    /**
     * 
     * 返回userid拼接的key
     * @return
     *
     */
    static private String getKey(){
        // Keying by user id gives each user a separate stored id; for user id "42" the key is
        // "playlist_42".
        String key = ILoginService.getIntance().getLastUserId();
        key = PLAYLIST_KEY+key;
        LogUtils.getInst().logD("getKey", key);
        return key;
    
    }

    // 返回playlist id(目前为缓存的id)
    static private String createPlaylistId() {
        List<String> playLists = new ArrayList<String>();
        if (!playLists.isEmpty()) {
            temp = playLists.get(0);
        }
        return temp;
    }

    // 获取列表id
    static private String getPlaylistId() {
        return temp;
    }

    // 获取PlaylistId,并保存到本地
    static private String getPlayListId() {

        SharedPreferences mSharePreferences = PreferenceManager
                        .getDefaultSharedPreferences(BBStoryApplication.getInst()
                                        .getApplicationContext());

        mPlaylistId = mSharePreferences.getString(getKey(), "");

        // An empty string is never written back, so a failed lookup leaves no stored entry and the
        // next call tries again.
        if (mPlaylistId == null || "".equals(mPlaylistId)) {
            String playlistId = getPlaylistId();
            if (playlistId == null || "".equals(playlistId)) {
                playlistId = createPlaylistId();
            }
            mPlaylistId = playlistId;
            if (mPlaylistId != null && !"".equals(mPlaylistId)) {
                mSharePreferences.edit().putString(getKey(), mPlaylistId).commit();
            }
        }

        return mPlaylistId;
    }

    public static void getPlaylistAsync(PlaylistObserver observer) {
        new ThreadGet(observer).start();
    }

    /**
     * Each request starts a fresh thread, so onResult runs off the caller's thread and a UI
     * observer has to post back itself.
     */
    static class ThreadGet extends Thread {
        PlaylistObserver mObserver;

        public ThreadGet(PlaylistObserver observer) {
            this.mObserver = observer;
        }

        @Override
        public void run() {
            String id = getPlayListId();
            LogUtils.getInst().logV(TAG, "id = " + id);
            if (mObserver != null) {
                // On failure the id is still passed along and may be null or "".
                mObserver.onResult(id != null && !"".equals(id), id);
            }
        }
    }

    public interface PlaylistObserver {
        public void onResult(boolean isSuccess, String PlayListId);
    }

    /**
     * Returns null, never "", when no id is cached or stored. The asynchronous path differs here:
     * it can report an empty string.
     */
    public static String getLocalPlaylistId() {
        if (mPlaylistId != null && !"".equals(mPlaylistId)) {
            return mPlaylistId;
        } else {
            SharedPreferences mSharePreferences = PreferenceManager
                            .getDefaultSharedPreferences(BBStoryApplication.getInst()
                                            .getApplicationContext());

            mPlaylistId = mSharePreferences.getString(getKey(), "");
            if (mPlaylistId != null && !"".equals(mPlaylistId)) {
                return mPlaylistId;
            }
        }
        return null;
    }

}
