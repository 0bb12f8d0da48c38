/*
 * Holds five on/off network settings read from the app's default SharedPreferences: whether
 * picture download, picture upload, story download and story upload are limited to wifi, and
 * whether messages are pushed. Missing keys read as true. The constructor registers the singleton
 * as a preference-change listener, so a stored change first refreshes the matching field and then
 * reaches every registered OnNetworkSettingListener through callListener. The isXxxCan* queries
 * re-read their key on each call and answer with wifi connectivity when the wifi-only flag is set,
 * otherwise with any connectivity.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.jh.mvp.BBStoryApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkHelper implements OnSharedPreferenceChangeListener {
    private static final String TAG = NetworkHelper.class.getSimpleName();
    /** 图片下载用wifi */
    private static final String DOWNLOAD_PIC_WIFI = "switcher_download_pic_wifi";
    /** 图片上传用wifi */
    private static final String UPLOAD_PIC_WIFI = "switcher_upload_pic_wifi";
    /** 故事下载用wifi */
    private static final String DOWNLOAD_STORY_WIFI = "switcher_download_story_wifi";
    /** 故事上传用wifi */
    private static final String UPLOAD_STORY_WIFI = "switcher_upload_story_wifi";
    /** 消息推送 */
    private static final String PUSH_MSG = "switcher_push_msg";
    /**
     * Lazily built by the first getInst call from the application context and reused afterwards.
     */
    private static NetworkHelper mNetworkHelper = null;

    public static NetworkHelper getInst() {
        if (mNetworkHelper == null) {
            mNetworkHelper = new NetworkHelper(BBStoryApplication.getInst().getApplicationContext());
        }
        return mNetworkHelper;
    }

    private Context mContext;
    private SharedPreferences mSharePreferences;
    /** 只做图片下载时用WIFI */
    private boolean mPicDownloadWifi = true;
    /** 只做图片上传时用WIFI */
    private boolean mPicUploadWifi = true;
    /** 只做故事下载时用WIFI */
    private boolean mStoryDownloadWifi = true;
    /** 只做故事上传时用WIFI */
    private boolean mStoryUploadWifi = true;
    /** 是否推送消息 */
    private boolean mPushMsg = true;
    /**
     * Registered callbacks; registListener skips duplicates, so each listener is told at most once
     * per change.
     */
    private List<OnNetworkSettingListener> mListener;

    private NetworkHelper(Context context) {
        mContext = context.getApplicationContext();
        mSharePreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPicDownloadWifi = mSharePreferences.getBoolean(DOWNLOAD_PIC_WIFI, true);
        mPicUploadWifi = mSharePreferences.getBoolean(UPLOAD_PIC_WIFI, true);
        mStoryDownloadWifi = mSharePreferences.getBoolean(DOWNLOAD_STORY_WIFI, true);
        mStoryUploadWifi = mSharePreferences.getBoolean(UPLOAD_STORY_WIFI, true);
        mPushMsg = mSharePreferences.getBoolean(PUSH_MSG, true);
        mListener = new ArrayList<OnNetworkSettingListener>();
        // From here on, onSharedPreferenceChanged runs for every key written to the default
        // preferences file, not only the five settings keys.
        mSharePreferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void registListener(OnNetworkSettingListener listener) {
        if (!mListener.contains(listener)) {
            mListener.add(listener);
        }
    }

    public void unregistListener(OnNetworkSettingListener listener) {
        if (mListener.contains(listener)) {
            mListener.remove(listener);
        }
    }

    /**
     * Dispatches to each listener the single callback that matches the changed key, passing the
     * already refreshed field. A key outside the five produces no callback at all.
     */
    private void callListener(String setting) {
        Iterator<OnNetworkSettingListener> iterator = mListener.iterator();
        while (iterator.hasNext()) {
            OnNetworkSettingListener listener = iterator.next();
            if (PUSH_MSG.equals(setting)) {
                listener.onMsgPush(mPushMsg);
            } else if (DOWNLOAD_PIC_WIFI.equals(setting)) {
                listener.onPicDownload(mPicDownloadWifi);
            } else if (DOWNLOAD_STORY_WIFI.equals(setting)) {
                listener.onStoryDownload(mStoryDownloadWifi);
            } else if (UPLOAD_PIC_WIFI.equals(setting)) {
                listener.onPicUpload(mPicUploadWifi);
            } else if (UPLOAD_STORY_WIFI.equals(setting)) {
                listener.onStoryUpload(mStoryUploadWifi);
            }

        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The field is updated before callListener runs so that listeners receive the new value. A
        // removed key reads back as the default true.
        if (PUSH_MSG.equals(key)) {
            mPushMsg = mSharePreferences.getBoolean(PUSH_MSG, true);
        } else if (DOWNLOAD_PIC_WIFI.equals(key)) {
            mPicDownloadWifi = mSharePreferences.getBoolean(DOWNLOAD_PIC_WIFI, true);
        } else if (DOWNLOAD_STORY_WIFI.equals(key)) {
            mStoryDownloadWifi = mSharePreferences.getBoolean(DOWNLOAD_STORY_WIFI, true);
        } else if (UPLOAD_PIC_WIFI.equals(key)) {
            mPicUploadWifi = mSharePreferences.getBoolean(UPLOAD_PIC_WIFI, true);
        } else if (UPLOAD_STORY_WIFI.equals(key)) {
            mStoryUploadWifi = mSharePreferences.getBoolean(UPLOAD_STORY_WIFI, true);
        }
        callListener(key);
    }

    private boolean isNetwork() {
        return NetworkUtils.isNetworkAvaliable(mContext);
    }

    private boolean isWifi() {
        // 网络类型 1 为 wifi
        return NetworkUtils.isNetworkAvaliable(mContext)
                && NetworkUtils.getNetworkType(mContext) == 1;
    }
    /**
     * Reads the stored flag instead of trusting the cached field. For example, with wifi-only true
     * on mobile data, isWifi() is false and so is the result. With the flag false, any available
     * network gives true.
     */
    public boolean isPicCanDownload() {
        mPicDownloadWifi = mSharePreferences.getBoolean(DOWNLOAD_PIC_WIFI, true);
        return mPicDownloadWifi ? isWifi() : isNetwork();
    }
    public boolean isPicCanUpload() {
        mPicUploadWifi = mSharePreferences.getBoolean(UPLOAD_PIC_WIFI, true);
        return mPicUploadWifi ? isWifi() : isNetwork();
    }

    public boolean isStoryCanDownload() {
        mStoryDownloadWifi = mSharePreferences.getBoolean(DOWNLOAD_STORY_WIFI, true);
        return mStoryDownloadWifi ? isWifi() : isNetwork();
    }

    public boolean isStoryCanUpload() {
        mStoryUploadWifi = mSharePreferences.getBoolean(UPLOAD_STORY_WIFI, true);
        return mStoryUploadWifi ? isWifi() : isNetwork();

    }
    
    public boolean isMsgCanPush() {
        mPushMsg = mSharePreferences.getBoolean(PUSH_MSG, true);
        return mPushMsg;
    }

    /**
     * Each callback carries the new value of one setting. For the four transfer callbacks, true
     * means that transfer is limited to wifi.
     */
    public interface OnNetworkSettingListener {
        public void onPicDownload(boolean wifi);

        public void onPicUpload(boolean wifi);

        public void onStoryDownload(boolean wifi);

        public void onStoryUpload(boolean wifi);
 
        public void onMsgPush(boolean canPush);
    }
}
