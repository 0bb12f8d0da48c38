/*
 * Keeps the last known online user count in a private SharedPreferences file through a lazily
 * created process-wide instance. The first Context passed to getInstance opens the file, and later
 * Contexts are ignored. Reads return 0 until a count is stored, and again after clearData.
 */
package com.jh.square.util;

import android.content.Context;
import android.content.SharedPreferences;

public class OnlineUtil {
    private static OnlineUtil instance;
    private String spName = "online";
    private String spCount = "onlinecount";
    private SharedPreferences sp = null;

    private OnlineUtil(Context mContext) {
        if (sp == null) {
            sp = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
    }

    public static OnlineUtil getInstance(Context mContext) {
        if (instance == null) {
            instance = new OnlineUtil(mContext);
        }
        return instance;
    }

    public boolean updateOnlineUserCount(long count) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(spCount, count);
        // commit writes synchronously, and its success flag is returned to the caller.
        return edit.commit();
    }

    public long getOnlineUserCount() {
        return sp.getLong(spCount, 0);
    }

    public void clearData() {
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }
}
