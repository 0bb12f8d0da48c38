/*
 * Stores a per-user new-message flag and a single last-message time in one private
 * SharedPreferences file. The lazily created instance opens the file with the first Context given
 * to getInstance. The flag is keyed by the last user id from ILoginService, so it follows whoever
 * logged in most recently, while the time key is shared by all users.
 */
package com.jh.square.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.login.ILoginService;

public class SquareMessageUtil {
    private static SquareMessageUtil instance;
    private String spName = "squareMessage";
    private String spTime = "lasttime";
    private SharedPreferences sp = null;

    private SquareMessageUtil(Context mContext) {
        if (sp == null) {
            sp = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
    }

    public static SquareMessageUtil getInstance(Context mContext) {
        if (instance == null) {
            instance = new SquareMessageUtil(mContext);
        }
        return instance;
    }

    public boolean setNewMessageStatus(boolean status) {
        SharedPreferences.Editor edit = sp.edit();
        // Writing one user's flag leaves other users' flags untouched; a user with nothing stored
        // reads false.
        edit.putBoolean(ILoginService.getIntance().getLastUserId(), status);
        return edit.commit();
    }

    public boolean getNewMessageStatus() {
        boolean result = sp.getBoolean(ILoginService.getIntance().getLastUserId(), false);
        return result;
    }

    public boolean updateMessageLastTime(long count) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(spTime, count);
        return edit.commit();
    }

    public long getMessageLastTime() {
        return sp.getLong(spTime, 0);
    }

    /**
     * clear drops the stored time and every user's flag together.
     */
    public void clearData() {
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }
}
