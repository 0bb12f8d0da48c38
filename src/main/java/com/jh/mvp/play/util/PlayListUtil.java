/*
 * Maps PlayListType values to a display name and a fixed playlist id, and converts stored integers
 * back to PlayListType. The id constants are static, but the names are instance fields, so
 * getPlaylistName needs the shared instance from getInstance(). Both lookups share one fallback:
 * any type without its own branch, including null, gets the recent-play entry, and
 * categoryPlaylist gets an empty string.
 */
package com.jh.mvp.play.util;

/**
 * 播放列表相关辅助类
 *
 */
public class PlayListUtil {


    public static final String MY_RECORDLIST_ID = "MySpeak_00000000-0000-0000-0000-000000000000";//我的声音
    public static final String MY_PRAISE_ID = "MyPraised_00000000-0000-0000-0000-000000000000";//我点过赞的声音
    public static final String MY_DOWNLOADLIST_ID = "MyDownload_00000000-0000-0000-0000-000000000000";//我下载的声音
    public static final String MY_COLLECTED_ID = "MyCollect_00000000-0000-0000-0000-000000000000";//我收藏的
    public static final String MY_RECENTPLAYLIST_ID = "MyRecentPlay_00000000-0000-0000-0000-000000000000";//我听过的音频
    public static final String MY_NEWEST_ID = "Newest_00000000-0000-0000-0000-000000000000";//最新播放列表
    public static final String MY_BUYSTORY_ID = "MyPayMedia_00000000-0000-0000-0000-000000000000";// 我购买的文件
    public static final String MY_AUDITSTORY_ID = "MyAudit_00000000-0000-0000-0000-000000000000";// 内容审核

    public final String MY_DOWNLOADLIST_NAME = "我下载的";
    public final String MY_RECORDLIST_NAME = "我添加的";
    public final String MY_RECENTPLAYLIST_NAME = "最近播放的";
    public final String MY_COLLECTED_NAME = "我收藏的";
    public final String MY_PRAISE_NAME = "我赞过的";
    public final String MY_NEWEST_NAME = "最新";
    public final String MY_BUYSTORY_NAME = "我购买的文件";
    public final String MY_AUDITSTORY_NAME = "内容审核";

    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static PlayListUtil util;

    private PlayListUtil() {
    }

    public static PlayListUtil getInstance() {
        if (util == null) {
            util = new PlayListUtil();
        }
        return util;
    }

    public String getPlaylistName(PlayListType type) {
        String str = "";
        // Calling equals on the constant means a null type does not throw; null falls through to
        // the default branch.
        if (PlayListType.downloadPlaylist.equals(type)) {
            str = MY_DOWNLOADLIST_NAME;
        } else if (PlayListType.recentPlaylist.equals(type)) {
            str = MY_RECENTPLAYLIST_NAME;
        } else if (PlayListType.publishPlaylist.equals(type)) {
            str = MY_RECORDLIST_NAME;
        } else if (PlayListType.collectPlaylist.equals(type)) {
            str = MY_COLLECTED_NAME;
        } else if (PlayListType.praisePlaylist.equals(type)) {
            str = MY_PRAISE_NAME;
        } else if (PlayListType.newestPlaylist.equals(type)) {
            str = MY_NEWEST_NAME;
        } else if (PlayListType.categoryPlaylist.equals(type)) {
            // Category playlists have no fixed name, so the empty string is returned.
            str = "";
        } else if (PlayListType.myPayMediaList.equals(type)) {
            str = MY_BUYSTORY_NAME;
        } else if (PlayListType.myAuditPlaylist.equals(type)) {
            str = MY_AUDITSTORY_NAME;
        } else {
            // customPlaylist and myPaySpecialMedials have no branch of their own and land here,
            // along with null.
            str = MY_RECENTPLAYLIST_NAME;
        }


        return str;

    }

    public String getPlaylistId(PlayListType type) {
        String playListId = "";
        if (PlayListType.downloadPlaylist.equals(type)) {
            playListId = MY_DOWNLOADLIST_ID;
        } else if (PlayListType.recentPlaylist.equals(type)) {
            playListId = MY_RECENTPLAYLIST_ID;
        } else if (PlayListType.publishPlaylist.equals(type)) {
            playListId = MY_RECORDLIST_ID;
        } else if (PlayListType.collectPlaylist.equals(type)) {
            playListId = MY_COLLECTED_ID;
        } else if (PlayListType.praisePlaylist.equals(type)) {
            playListId = MY_PRAISE_ID;
        } else if (PlayListType.newestPlaylist.equals(type)) {
            playListId = MY_NEWEST_ID;
        } else if (PlayListType.categoryPlaylist.equals(type)) {
            // Category playlists get an empty id instead of one of the constants.
            playListId = "";
        } else if (PlayListType.myPayMediaList.equals(type)) {
            playListId = MY_BUYSTORY_ID;
        } else if (PlayListType.myAuditPlaylist.equals(type)) {
            playListId = MY_AUDITSTORY_ID;
        } else {
            // Same branches and fallback as getPlaylistName, so the name and id returned for any
            // given type always belong to the same playlist.
            playListId = MY_RECENTPLAYLIST_ID;
        }

        return playListId;
    }

    /**
     * 播放列表类型
     */
    public enum PlayListType {
        /**
         * Each constant carries an integer from 1 through 11, returned by value() and read back by
         * getTypeByValue.
         */
        downloadPlaylist(1),// 下载列表
        recentPlaylist(2),// 最近播放列表
        publishPlaylist(3),// 发布列表
        collectPlaylist(4),// 收藏列表
        praisePlaylist(5),// 点赞列表
        newestPlaylist(6),// 最新播放列表
        categoryPlaylist(7),// 分类播放列表
        customPlaylist(8),// 自定义播放列表
        myPayMediaList(9),// 我的购买文件列表
        myAuditPlaylist(10),//我的内容审核
        /**
         * Has no branch in getPlaylistName or getPlaylistId, so it gets the recent-play name and
         * id.
         */
        myPaySpecialMedials(11);

        private int value;

        PlayListType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Inverse of value() for 1 through 11; any other number, such as 0 or 12, gives
         * recentPlaylist rather than null.
         */
        public static PlayListType getTypeByValue(int value) {
            PlayListType type = null;
            if (value == 1) {
                type = PlayListType.downloadPlaylist;
            } else if (value == 2) {
                type = PlayListType.recentPlaylist;
            } else if (value == 3) {
                type = PlayListType.publishPlaylist;
            } else if (value == 4) {
                type = PlayListType.collectPlaylist;
            } else if (value == 5) {
                type = PlayListType.praisePlaylist;
            } else if (value == 6) {
                type = PlayListType.newestPlaylist;
            } else if (value == 7) {
                type = PlayListType.categoryPlaylist;
            } else if (value == 8) {
                type = PlayListType.customPlaylist;
            } else if (value == 9) {
                type = PlayListType.myPayMediaList;
            } else if (value == 10) {
                type = PlayListType.myAuditPlaylist;
            } else if (value == 11) {
                type = PlayListType.myPaySpecialMedials;
            } else {
                type = PlayListType.recentPlaylist;
            }

            return type;
        }
    }
}
