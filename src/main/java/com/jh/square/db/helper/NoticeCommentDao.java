/*
 * Stores notice comments in the local noticecomment table through a singleton built on the shared
 * DBHelper database and a BaseDao for raw queries. Comments arrive either as NoticeCommentDTO or
 * as CommentMessage; each has its own initValue mapping to the same columns, and all writes use
 * replace so a conflicting row is overwritten. Reads filter by notice, comment id or send state,
 * and convertNoticeComment rebuilds DTOs and closes the cursor. Two flags are stored inverted:
 * isdelete and sendstate hold 0 when the DTO flag is true and 1 when it is false, and the queries
 * test for 1.
 */
package com.jh.square.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jh.square.bean.NoticeCommentDTO;
import com.jh.square.message.CommentMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 信息评论
 */
public class NoticeCommentDao {

    private String sql = "";
    private String whereClause = "";
    private String[] selectionArgs = null;
    private String[] whereArgs = null;
    private DBHelper mDBHepler;
    private BaseDao mBaseDao = null;
    private static NoticeCommentDao instance;
    private Context mContext = null;

    private NoticeCommentDao(Context context) {
        mDBHepler = DBHelper.getInstance(context);
        mBaseDao = new BaseDao(context);
        mContext = context;
    }

    /**
     * Lazily creates the one instance; only the first caller's context is kept.
     */
    public static synchronized NoticeCommentDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeCommentDao(context);
        }
        return instance;
    }

    /**
     * 批量添加评论
     *
     * @param commentList
     * @return
     */
    public boolean addCommentList(List<NoticeCommentDTO> commentList) {
        // If any replace throws, including a NullPointerException from a null list,
        // setTransactionSuccessful is skipped, so endTransaction rolls back the whole batch and
        // false is returned.
        mDBHepler.mDB.beginTransaction();
        boolean flag = false;
        try {
            for (NoticeCommentDTO comment : commentList) {
                mDBHepler.mDB.replace("noticecomment", null, initValue(comment));
            }
            mDBHepler.mDB.setTransactionSuccessful();
            flag = true;
        } catch (Exception e) {
            SquareCrashHandler.getInstance().getDeviceInfo(mContext);
            SquareCrashHandler.getInstance().saveCrashLogToFile(e, "addCommentList");
        }
        mDBHepler.mDB.endTransaction();
        return flag;
    }

    /**
     * 新增评论
     *
     * @param noticeComment
     * @return
     */
    public boolean addNoticeComment(NoticeCommentDTO noticeComment) {
        // Runs outside any explicit transaction; any exception is swallowed and reported only as
        // false.
        boolean falg = false;
        try {
            mDBHepler.mDB.replace("noticecomment", null, initValue(noticeComment));
            falg = true;
        } catch (Exception e) {

        }

        return falg;
    }

    /**
     * 保存评论消息
     *
     * @param comment
     * @return
     */
    public boolean addNoticeComment(CommentMessage comment) {
        // Rows from a comment message are written as not deleted and with sendstate 0 by the
        // second initValue.
        boolean falg = false;
        try {
            mDBHepler.mDB.replace("noticecomment", null, initValue(comment));
            falg = true;
        } catch (Exception e) {

        }

        return falg;
    }

    /**
     * 删除评论
     *
     * @return
     */
    public boolean deleteNotice(String id) {
        // Removes all comments of one notice, matching on noticeid rather than on the comment's
        // own id.
        whereClause = String.format(" %s = ? ", "noticeid");
        whereArgs = new String[]{id};
        try {
            mDBHepler.mDB.delete("noticecomment", whereClause, whereArgs);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除评论
     *
     * @param id
     * @return
     */
    public boolean deleteNoticeComment(String id) {
        // Returns true whenever delete does not throw, whether or not a comment had this id.
        whereClause = String.format(" %s = ? ", "noticecommentid");
        whereArgs = new String[]{id};
        try {
            mDBHepler.mDB.delete("noticecomment", whereClause, whereArgs);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取评论信息
     *
     * @param id
     * @return
     */
    public List<NoticeCommentDTO> getNoticeCommentListSquare(String id) {
        // The inner query takes the six newest comments of the notice with isdelete 1, and the
        // outer query puts them oldest first. Example: with ten such comments at times 1 to 10, it
        // returns times 5 to 10 in ascending order.
        sql = " select * from ( select * from noticecomment where noticeid=? and isdelete=? order by time desc limit 0,6  )  order by time asc ";
        selectionArgs = new String[]{id, String.valueOf(1)};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
        return convertNoticeComment(cursor);
    }

    /**
     * 获取评论信息
     *
     * @param id
     * @return
     */
    public List<NoticeCommentDTO> getNoticeCommentList(String id) {
        // Unlike the method above, returns every comment of the notice with isdelete 1, oldest
        // first, with no limit.
        whereClause = String.format(" and %1$s = ? and %2$s = ? order by time asc", "noticeid", "isdelete");
        sql = mDBHepler.selectSql("noticecomment", whereClause);
        selectionArgs = new String[]{id, String.valueOf(1)};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
        return convertNoticeComment(cursor);
    }

    /**
     * 获取发送失败的评论
     *
     * @return
     */
    public List<NoticeCommentDTO> getSendFailCommentList() {
        // sendstate 1 is what initValue writes when isSendState() is false, so this returns those
        // comments across all notices.
        whereClause = String.format(" and %s = ?", "sendstate");
        sql = mDBHepler.selectSql("noticecomment", whereClause);
        selectionArgs = new String[]{String.valueOf(1)};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
        return convertNoticeComment(cursor);
    }

    /**
     * 获取消息评论
     *
     * @param commentId
     * @return
     */
    public NoticeCommentDTO getNoticeComment(String commentId) {
        // Returns the first match, or null when there is none.
        NoticeCommentDTO comment = null;
        whereClause = String.format(" and %s = ?", "noticecommentid");
        sql = mDBHepler.selectSql("noticecomment", whereClause);
        selectionArgs = new String[]{commentId};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
        List<NoticeCommentDTO> comments = convertNoticeComment(cursor);
        if (comments != null && comments.size() > 0) {
            comment = comments.get(0);
        }
        return comment;
    }

    private ContentValues initValue(NoticeCommentDTO comment) {
        ContentValues values = new ContentValues();
        values.put("noticecommentid", comment.getId());
        values.put("noticeid", comment.getNoticeId());
        values.put("userid", comment.getUserId());
        values.put("username", comment.getCommentUserName());
        values.put("userphoto", comment.getCommentUserPhotoUrl());

        // A reply uid that is null, empty or equal to the zero id literal is stored as an empty
        // string, so this path never writes null to replyuid.
        String uid = comment.getReplyuid();
        if (!TextUtils.isEmpty(uid)) {
            if (uid.equals("00000000-0000-0000-0000-000000000000")) {
                uid = "";
            }
        } else {
            uid = "";
        }

        values.put("replyuid", uid);

        values.put("replyname", comment.getReplyName());

        values.put("content", comment.getCometContent());


        // Time is stored as epoch milliseconds and rebuilt with new Date in convertNoticeComment;
        // a null comment time throws here, which the calling add methods catch.
        values.put("time", comment.getCometTime().getTime());
        // Inverted mapping: isDelete() true is stored as 0 and false as 1, and sendstate follows
        // the same rule below.
        values.put("isdelete", comment.isDelete() ? 0 : 1);
        values.put("AppID", comment.getAppId());

        values.put("sendstate", comment.isSendState() ? 0 : 1);
        return values;
    }

    private ContentValues initValue(CommentMessage commentMsg) {
        ContentValues values = new ContentValues();
        values.put("noticecommentid", commentMsg.getId());
        values.put("noticeid", commentMsg.getIUSInfoId());
        values.put("userid", commentMsg.getUserId());
        values.put("username", commentMsg.getUserName());
        values.put("userphoto", commentMsg.getUserIcon());
        String uid = "";
        if (!TextUtils.isEmpty(uid)) {
            if (uid.equals("00000000-0000-0000-0000-000000000000")) {
                uid = "";
            }
        } else {
            uid = "";
        }
        values.put("replyuid", uid);
        values.put("content", commentMsg.getCometContent());
        values.put("time", commentMsg.getCometTime().getTime());
        // Message rows are always written with isdelete 1 and sendstate 0, so they appear in the
        // notice queries and not in getSendFailCommentList.
        values.put("isdelete", 1);
        values.put("sendstate", 0);
        values.put("AppID", commentMsg.getAppId());
        return values;
    }

    /**
     * Reverses the flag mapping of initValue, so 0 in isdelete or sendstate becomes true; reading
     * stops at the first exception and returns what was built, and the cursor is closed in
     * finally.
     */
    private List<NoticeCommentDTO> convertNoticeComment(Cursor c) {
        List<NoticeCommentDTO> np = new ArrayList<NoticeCommentDTO>();
        try {
            while (c.moveToNext()) {
                NoticeCommentDTO n = new NoticeCommentDTO();
                n.setId(c.getString(c.getColumnIndex("noticecommentid")));

                n.setNoticeId(c.getString(c.getColumnIndex("noticeid")));

                n.setUserId(c.getString(c.getColumnIndex("userid")));

                n.setCommentUserName(c.getString(c.getColumnIndex("username")));
                n.setCommentUserPhotoUrl(c.getString(c.getColumnIndex("userphoto")));

                n.setReplyuid(c.getString(c.getColumnIndex("replyuid")));

                n.setReplyName(c.getString(c.getColumnIndex("replyname")));

                n.setCometContent(c.getString(c.getColumnIndex("content")));
                n.setCometTime(new Date(c.getLong(c.getColumnIndex("time"))));
                n.setDelete(c.getInt(c.getColumnIndex("isdelete")) == 0);
                n.setSendState(c.getInt(c.getColumnIndex("sendstate")) == 0);
                n.setAppId(c.getString(c.getColumnIndex("AppID")));

                np.add(n);
            }
            return np;
        } catch (Exception e) {
            return np;
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Removes every comment.
     */
    public void clear(){
        mDBHepler.mDB.delete("noticecomment", null, null);
    }
}
