/*
 * Persists small notice and chat state in SharedPreferences through one eagerly created instance.
 * Chat drafts go to the shared "squarenotice" file keyed by chat id, while every notice value goes
 * to a file named after the owner id, so each owner keeps separate timestamps and flags. Each
 * setter opens the file, writes one key and commits synchronously; getters fall back to 0, an
 * empty string or true when the key is absent. getNoticeNewShow compares the values written by
 * setNoticeNewTime and setNoticeGetTime.
 */
package com.jh.square.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.helper.NoticeMainDao;

import java.util.List;

public class StoreUtils {
    private StoreUtils() {

    }

    private static final String SQUARENOTICE = "squarenotice";

    private static StoreUtils instance = new StoreUtils();

    public static StoreUtils getInstance() {
        return instance;
    }

    /**
     * ownerid is not used here: the draft is keyed only by chatid in the shared file, and
     * getChatDraft reads it back the same way.
     */
    public void setChatDraft(Context mContext, String ownerid, String chatid, String content) {
        SharedPreferences sp = mContext.getSharedPreferences(SQUARENOTICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(chatid, content);
        edit.commit();
    }


    /**
     * Stores as the get time the send time of the first notice the DAO returns for these query
     * arguments, or 0 when that list is null or empty, for getNoticeNewShow to compare against.
     */
    public void setNoticeGetTime(Context mContext, String ownerid) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        long time=0;
        List<NoticeContentDTO> notieList = NoticeMainDao.getInstance(mContext).getNotieList(Long.MAX_VALUE, 1, false);
        if (notieList!=null&&notieList.size()>0) {
            time = notieList.get(0).getSendTime().getTime();
        }
        edit.putLong("get_notice_time", time);
        edit.commit();
    }

    public long getNoticeGetTime(Context mContext, String ownerid) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        long time = sp.getLong("get_notice_time", 0);
        return time;
    }


    /**
     * getNoticeNewShow compares this value with get_notice_time.
     */
    public void setNoticeNewTime(Context mContext, String ownerid, long time) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("new_notice_time", time);
        edit.commit();
    }

    public void setNoticeMessageShowTime(Context mContext, String ownerid, long time) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("notice_message_show_time", time);
        edit.commit();
    }

    public long getNoticeMessageShowTime(Context mContext, String ownerid) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        long getNoticeTime = sp.getLong("notice_message_show_time", 0);
        return getNoticeTime;
    }

    public void setNoticeMessageLast(Context mContext, String ownerid, String userid) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("notice_message_last", userid);
        edit.commit();
    }

    public String getNoticeMessageLast(Context mContext, String ownerid) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        String userid = sp.getString("notice_message_last", "");
        return userid;
    }

    public void setNoticeMessageTime(Context mContext, String ownerid, long time) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("notice_message_time", time);
        edit.commit();
    }

    public long getNoticeMessageTime(Context mContext, String ownerid) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        long time = sp.getLong("notice_message_time", 0);
        return time;
    }

    /**
     * isSquare reads this flag back with a default of true, so an owner with nothing stored counts
     * as true.
     */
    public void setIsSquare(Context mContext, String ownerid, boolean isSquare) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isSquare", isSquare);
        edit.commit();
    }

    public boolean isSquare(Context mContext, String ownerid) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        boolean isSquare = sp.getBoolean("isSquare", true);
        return isSquare;
    }

    /**
     * Returns true when the new time is not after the get time. With new 5000 and get 3000 the
     * result is false; with nothing stored both read 0 and the result is true.
     */
    public boolean getNoticeNewShow(Context mContext, String ownerid) {
        SharedPreferences sp = mContext.getSharedPreferences(ownerid, Context.MODE_PRIVATE);
        long newNoticeTime = sp.getLong("new_notice_time", 0);
        long getNoticeTime = sp.getLong("get_notice_time", 0);
        return (newNoticeTime <= getNoticeTime ? true : false);
    }

    public String getChatDraft(Context mContext, String ownerid, String chatid) {
        SharedPreferences sp = mContext.getSharedPreferences(SQUARENOTICE, Context.MODE_PRIVATE);
        String draft = sp.getString(chatid, "");
        return draft;
    }
}
