/*
 * Maps a logical UI resource name to a theme-specific Android resource value, choosing the theme
 * from the integer that CommonUtils.getThemeIndex returns for the context. The two public methods,
 * getDrawableResId and getColorResId, read that index on every call and pass the name to one of
 * four private lookup tables per kind. Each table is an if/else chain on exact string equality, so
 * the result comes from the one branch whose name matches. Names with no branch yield 0, and theme
 * indexes other than 1 to 4 use the same table as index 2.
 */
package com.jh.mvp.common.utils;

import android.content.Context;

import com.jh.common.app.util.CommonUtils;
import com.jh.mvp.R;

/**
 * Holds no per-call state, so one shared instance can serve every caller, and results depend only
 * on the theme index and the name passed in.
 */
public class ThemeUtil {
    
    /**
     * Starts out null and is filled on the first getInstance call, then reused for the life of the
     * class.
     */
    private static ThemeUtil util = null;
    
    /**
     * Creates the instance lazily: the first call stores a new ThemeUtil in util, and every later
     * call returns that same object.
     */
    public static ThemeUtil getInstance(){
        // The null check is what keeps a second instance from being built once util has been
        // assigned.
        if (util == null){
            util = new ThemeUtil();
        }
        return util;
    }
    
    
    /**
     * Looks up the drawable for name in the current theme; for example, with theme index 3 and
     * name "share" the switch calls getDrawableResIdThemeBlue and returns R.drawable.share_blue.
     */
    public int getDrawableResId(Context context, String name){
        int colorId = 0;
        
        // The theme index is read fresh on each call rather than cached, so a theme change stored
        // by CommonUtils takes effect on the next lookup without resetting this object.
        int themeIndex = CommonUtils.getThemeIndex(context);
        
        // Indexes 1 to 4 each select their own table; because index 2 and the default both call
        // the Green table, an index of 0, 5 or a negative value gives the same result as 2.
        switch (themeIndex) {
        case 1:
            colorId = getDrawableResIdThemeRead(context, name);
            break;
        case 2:
            colorId = getDrawableResIdThemeGreen(context, name);
            break;
        case 3:
            colorId = getDrawableResIdThemeBlue(context, name);
            break;
        case 4:
            colorId = getDrawableResIdThemeBlack(context, name);
            break;
        // Fallback branch: for example, theme index 7 with name "share" ends up here and returns
        // R.drawable.share from the Green table.
        default:
            colorId = getDrawableResIdThemeGreen(context, name);
            break;
        }
        
        // Returns 0 when the chosen table has no branch for name, so callers must treat 0 as "no
        // resource" before passing it to Android resource APIs.
        return colorId;
    }
    
    
    /**
     * Same dispatch as getDrawableResId but over the smaller colour tables, which share one set of
     * five names; any other name returns 0.
     */
    public int getColorResId(Context context, String name){
        int colorId = 0;
        
        // Uses the same theme index source as the drawable lookup, so drawables and colours for
        // one screen follow the same theme as long as the index does not change between the two
        // calls.
        int themeIndex = CommonUtils.getThemeIndex(context);
        
        switch (themeIndex) {
        case 1:
            colorId = getColorResIdThemeRead(context, name);
            break;
        case 2:
            colorId = getColorResIdThemeGreen(context, name);
            break;
        case 3:
            colorId = getColorResIdThemeBlue(context, name);
            break;
        case 4:
            colorId = getColorResIdThemeBlack(context, name);
            break;
        // Out-of-range indexes fall back to the Green colour table, matching the drawable
        // fallback.
        default:
            colorId = getColorResIdThemeGreen(context, name);
            break;
        }
        
        return colorId;
    }
    
    
    
    
    /**
     * Theme index 1 table, mostly returning resources with a _red suffix; name must be non-null,
     * since name.equals on a null reference throws NullPointerException.
     */
    private int getDrawableResIdThemeRead(Context context, String name){
        int colorId = 0;
        
        if(name.equals("praise_normal")){//主题
            colorId = R.drawable.praise_normal_red;
        }else if(name.equals("collect_normal")){
            colorId = R.drawable.collect_normal_red;
        }else if(name.equals("download_normal")){
            colorId = R.drawable.download_normal_red;
        }else if(name.equals("icon_like")){
            colorId = R.drawable.icon_like_red;
        }else if(name.equals("icon_favorite_enable")){
            colorId = R.drawable.icon_favorite_enable_red;
        }else if(name.equals("icon_download_enable")){
            colorId = R.drawable.icon_download_enable_red;
        }else if(name.equals("icon_local")){
            colorId = R.drawable.icon_local_red;
        }else if(name.equals("icon_remote")){
            colorId = R.drawable.icon_remote_red;
        }else if(name.equals("locaoaudio_play")){
            colorId = R.drawable.locaoaudio_play_red;
        }else if(name.equals("label_item_selected")){
            colorId = R.drawable.label_item_selected_red;
        }else if(name.equals("locaoaudio_stop")){
            colorId = R.drawable.locaoaudio_stop_red;
        }else if(name.equals("timing_selected")){
            colorId = R.drawable.timing_selected_red;
        }else if(name.equals("share")){
            colorId = R.drawable.share_red;
        }else if(name.equals("comment")){
            colorId = R.drawable.comment_red;
        }else if(name.equals("choice_classification")){
            // This name returns an R.color identifier, not an R.drawable one, so the caller gets a
            // colour resource id from a drawable lookup for this entry.
            colorId = R.color.choice_classification_red;
        }else if(name.equals("pause_play_selector")){
            colorId = R.drawable.pause_play_selector_red;
        }else if(name.equals("play_song_selector")){
            colorId = R.drawable.play_song_selector_red;
        }else if(name.equals("point_selected")){
            colorId = R.drawable.point_selected_red;
        }else if(name.equals("icon_liked_disable")){
            // The same unsuffixed drawable is returned for this name in all four drawable tables,
            // so it does not vary with theme.
            colorId = R.drawable.icon_liked_disable;
        }else if(name.equals("tab_button_nor")){
            // Unlike the other branches, this one resolves the colour through Resources.getColor
            // and returns the colour value itself rather than a resource identifier; the Black,
            // Blue and Green tables do the same for this name.
            colorId = context.getResources().getColor(R.color.tab_button_nor_red);
        }else if(name.equals("icon_story_store")){//底部
            colorId = R.drawable.icon_story_store_red;
        }else if(name.equals("icon_story_player")){
            colorId = R.drawable.icon_story_player_red;
        }else if(name.equals("icon_my_story")){
            colorId = R.drawable.icon_my_story_red;
        }else if(name.equals("icon_gold_convert")){
            colorId = R.drawable.icon_gold_convert_red;
        }else if(name.equals("icon_more")){
            colorId = R.drawable.icon_more_red;
        }else if(name.equals("icon_my_speak")){//我的
            colorId = R.drawable.icon_my_speak2_red;
        }else if(name.equals("icon_my_collect")){
            colorId = R.drawable.icon_my_collect2_red;
        }else if(name.equals("icon_my_dowload")){
            colorId = R.drawable.icon_my_dowload2_red;
        }else if(name.equals("icon_my_audit")){
            colorId = R.drawable.icon_my_audit2_red;
        }else if(name.equals("icon_my_newplay")){
            colorId = R.drawable.icon_my_newplay2_red;
        }else if(name.equals("icon_my_add")){
            colorId = R.drawable.icon_my_add2_red;
        }else if(name.equals("bt_video_num_checked")){
            colorId = R.drawable.bt_video_num_checked_red;
        }else if(name.equals("bt_video_num_selector")){
            colorId = R.drawable.bt_video_num_selector_red;
        }else if(name.equals("icon_story_store_normal")){//底部点击
            colorId = R.drawable.icon_story_store_normal_red;
        }else if(name.equals("icon_story_player_normal")){
            colorId = R.drawable.icon_story_player_normal_red;
        }else if(name.equals("icon_my_story_normal")){
            colorId = R.drawable.icon_my_story_normal_red;
        }else if(name.equals("revelations_convert_normal")){
            colorId = R.drawable.revelations_convert_normal_red;
        }else if(name.equals("icon_more_normal")){
            colorId = R.drawable.icon_more_normal_red;
        }else if(name.equals("icon_mybuystory_normal")){
            colorId = R.drawable.icon_mybuysoty_normal_red;
        }
        
        // Stays 0 if no branch matched, which the public method passes straight back to its
        // caller.
        return colorId;
    }
    
    /**
     * Colour table for theme index 1; as with the drawable tables, the first exact match wins and
     * unmatched names give 0.
     */
    private int getColorResIdThemeRead(Context context, String name){
        int colorId = 0;
        
        if(name.equals("tab_button_nor")){//主题
            colorId = R.color.tab_button_nor_red;
        }else if(name.equals("bt_video_selector")){
            colorId = R.color.bt_video_selector_red;
        }else if(name.equals("bt_video_color")){
            // bt_video_color deliberately shares the tab_button_nor colour resource here, and the
            // other three colour tables pair these two names the same way.
            colorId = R.color.tab_button_nor_red;
        }else if(name.equals("bottombar_textcolor_nor")){
            colorId = R.color.text_color_red;
        }else if(name.equals("bottombar_textcolor_selected")){
            colorId = R.color.bootombar_textcolor_red;
        }
        
        // Returns the resource identifier only; resolving it to an actual colour is left to the
        // caller.
        return colorId;
    }
    
    
    /**
     * Table for theme index 4; most entries use _orange resources, while a few entries such as
     * bt_video_num_checked, bt_video_num_selector and icon_mybuystory_normal use _black ones.
     */
    private int getDrawableResIdThemeBlack(Context context, String name){
        int colorId = 0;
        
        if(name.equals("praise_normal")){
            colorId = R.drawable.praise_normal_orange;
        }else if(name.equals("collect_normal")){
            colorId = R.drawable.collect_normal_orange;
        }else if(name.equals("download_normal")){
            colorId = R.drawable.download_normal_orange;
        }else if(name.equals("icon_like")){
            colorId = R.drawable.icon_like_orange;
        }else if(name.equals("icon_favorite_enable")){
            colorId = R.drawable.icon_favorite_enable_orange;
        }else if(name.equals("icon_download_enable")){
            colorId = R.drawable.icon_download_enable_orange;
        }else if(name.equals("icon_local")){
            colorId = R.drawable.icon_local_orange;
        }else if(name.equals("icon_remote")){
            colorId = R.drawable.icon_remote_orange;
        }else if(name.equals("locaoaudio_play")){
            colorId = R.drawable.locaoaudio_play_orange;
        }else if(name.equals("label_item_selected")){
            colorId = R.drawable.label_item_selected_orange;
        }else if(name.equals("locaoaudio_stop")){
            colorId = R.drawable.locaoaudio_stop_orange;
        }else if(name.equals("timing_selected")){
            colorId = R.drawable.timing_selected_orange;
        }else if(name.equals("share")){
            colorId = R.drawable.share_orange;
        }else if(name.equals("comment")){
            colorId = R.drawable.comment_orange;
        }else if(name.equals("choice_classification")){
            colorId = R.color.choice_classification_orange;
        }else if(name.equals("pause_play_selector")){
            colorId = R.drawable.pause_play_selector_orange;
        }else if(name.equals("play_song_selector")){
            colorId = R.drawable.play_song_selector_orange;
        }else if(name.equals("point_selected")){
            colorId = R.drawable.point_selected_orange;
        }else if(name.equals("icon_liked_disable")){
            colorId = R.drawable.icon_liked_disable;
        }else if(name.equals("tab_button_nor")){
            colorId = context.getResources().getColor(R.color.tab_button_nor_orange);
        }else if(name.equals("icon_story_store")){//底部
            colorId = R.drawable.icon_story_store_orange;
        }else if(name.equals("icon_story_player")){
            colorId = R.drawable.icon_story_player_orange;
        }else if(name.equals("icon_my_story")){
            colorId = R.drawable.icon_my_story_orange;
        }else if(name.equals("icon_gold_convert")){
            colorId = R.drawable.icon_gold_convert_orange;
        }else if(name.equals("icon_more")){
            colorId = R.drawable.icon_more_orange;
        }else if(name.equals("icon_my_speak")){//我的
            colorId = R.drawable.icon_my_speak2_orange;
        }else if(name.equals("icon_my_collect")){
            colorId = R.drawable.icon_my_collect2_orange;
        }else if(name.equals("icon_my_dowload")){
            colorId = R.drawable.icon_my_dowload2_orange;
        }else if(name.equals("icon_my_audit")){
            colorId = R.drawable.icon_my_audit2_orange;
        }else if(name.equals("icon_my_newplay")){
            colorId = R.drawable.icon_my_newplay2_orange;
        }else if(name.equals("icon_my_add")){
            colorId = R.drawable.icon_my_add2_orange;
        }else if(name.equals("bt_video_num_checked")){
            // In this table the video number entries switch to _black resources while the
            // surrounding icons stay _orange.
            colorId = R.drawable.bt_video_num_checked_black;
        }else if(name.equals("bt_video_num_selector")){
            colorId = R.drawable.bt_video_num_selector_black;
        }else if(name.equals("icon_story_store_normal")){//底部点击
            colorId = R.drawable.icon_story_store_normal_orange;
        }else if(name.equals("icon_story_player_normal")){
            colorId = R.drawable.icon_story_player_normal_orange;
        }else if(name.equals("icon_my_story_normal")){
            colorId = R.drawable.icon_my_story_normal_orange;
        }else if(name.equals("revelations_convert_normal")){
            colorId = R.drawable.revelations_convert_normal_orange;
        }else if(name.equals("icon_more_normal")){
            colorId = R.drawable.icon_more_normal_orange;
        }else if(name.equals("icon_mybuystory_normal")){
            // The final branch; names after this point in no table fall through and the method
            // returns 0.
            colorId = R.drawable.icon_mybuystory_normal_black;
        }
        
        return colorId;
    }
    
    /**
     * Colour table for theme index 4, mixing _orange colours for tab and text with _black ones for
     * the video selector and selected bottom bar text.
     */
    private int getColorResIdThemeBlack(Context context, String name){
        int colorId = 0;
        
        if(name.equals("tab_button_nor")){//主题
            colorId = R.color.tab_button_nor_orange;
        }else if(name.equals("bt_video_selector")){
            colorId = R.color.bt_video_selector_balck;
        }else if(name.equals("bt_video_color")){
            colorId = R.color.tab_button_nor_orange;
        }else if(name.equals("bottombar_textcolor_nor")){
            colorId = R.color.text_color_orange;
        }else if(name.equals("bottombar_textcolor_selected")){
            colorId = R.color.bootombar_textcolor_black;
        }
        
        return colorId;
    }
    
    /**
     * Table for theme index 3 using _blue resources; it checks icon_liked_disable earlier in the
     * chain than the other tables do, which changes nothing because every name appears at most
     * once.
     */
    private int getDrawableResIdThemeBlue(Context context, String name){
        int colorId = 0;
        
        if(name.equals("praise_normal")){
            colorId = R.drawable.praise_normal_blue;
        }else if(name.equals("collect_normal")){
            colorId = R.drawable.collect_normal_blue;
        }else if(name.equals("download_normal")){
            colorId = R.drawable.download_normal_blue;
        }else if(name.equals("icon_like")){
            colorId = R.drawable.icon_like_blue;
        }else if(name.equals("icon_liked_disable")){
            colorId = R.drawable.icon_liked_disable;
        }else if(name.equals("icon_favorite_enable")){
            colorId = R.drawable.icon_favorite_enable_blue;
        }else if(name.equals("icon_download_enable")){
            colorId = R.drawable.icon_download_enable_blue;
        }else if(name.equals("icon_local")){
            colorId = R.drawable.icon_local_blue;
        }else if(name.equals("icon_remote")){
            colorId = R.drawable.icon_remote_blue;
        }else if(name.equals("locaoaudio_play")){
            colorId = R.drawable.locaoaudio_play_blue;
        }else if(name.equals("label_item_selected")){
            colorId = R.drawable.label_item_selected_blue;
        }else if(name.equals("locaoaudio_stop")){
            colorId = R.drawable.locaoaudio_stop_blue;
        }else if(name.equals("timing_selected")){
            colorId = R.drawable.timing_selected_blue;
        }else if(name.equals("share")){
            colorId = R.drawable.share_blue;
        }else if(name.equals("comment")){
            colorId = R.drawable.comment_blue;
        }else if(name.equals("choice_classification")){
            colorId = R.color.choice_classification_blue;
        }else if(name.equals("pause_play_selector")){
            colorId = R.drawable.pause_play_selector_blue;
        }else if(name.equals("play_song_selector")){
            colorId = R.drawable.play_song_selector_blue;
        }else if(name.equals("point_selected")){
            colorId = R.drawable.point_selected_blue;
        }else if(name.equals("tab_button_nor")){
            // As in the other tables, this entry yields a resolved colour value from getColor
            // rather than a resource id.
            colorId = context.getResources().getColor(R.color.tab_button_nor_blue);
        }else if(name.equals("icon_story_store")){//底部
            colorId = R.drawable.icon_story_store_blue;
        }else if(name.equals("icon_story_player")){
            colorId = R.drawable.icon_story_player_blue;
        }else if(name.equals("icon_my_story")){
            colorId = R.drawable.icon_my_story_blue;
        }else if(name.equals("icon_gold_convert")){
            colorId = R.drawable.icon_gold_convert_blue;
        }else if(name.equals("icon_more")){
            colorId = R.drawable.icon_more_blue;
        }else if(name.equals("icon_my_speak")){//我的
            colorId = R.drawable.icon_my_speak2_blue;
        }else if(name.equals("icon_my_collect")){
            colorId = R.drawable.icon_my_collect2_blue;
        }else if(name.equals("icon_my_dowload")){
            colorId = R.drawable.icon_my_dowload2_blue;
        }else if(name.equals("icon_my_audit")){
            colorId = R.drawable.icon_my_audit2_blue;
        }else if(name.equals("icon_my_newplay")){
            colorId = R.drawable.icon_my_newplay2_blue;
        }else if(name.equals("icon_my_add")){
            colorId = R.drawable.icon_my_add2_blue;
        }else if(name.equals("bt_video_num_checked")){
            colorId = R.drawable.bt_video_num_checked_blue;
        }else if(name.equals("bt_video_num_selector")){
            colorId = R.drawable.bt_video_num_selector_blue;
        }else if(name.equals("icon_story_store_normal")){//底部点击
            colorId = R.drawable.icon_story_store_normal_blue;
        }else if(name.equals("icon_story_player_normal")){
            colorId = R.drawable.icon_story_player_normal_blue;
        }else if(name.equals("icon_my_story_normal")){
            colorId = R.drawable.icon_my_story_normal_blue;
        }else if(name.equals("revelations_convert_normal")){
            colorId = R.drawable.revelations_convert_normal_blue;
        }else if(name.equals("icon_more_normal")){
            colorId = R.drawable.icon_more_normal_blue;
        }else if(name.equals("icon_mybuystory_normal")){
            colorId = R.drawable.icon_mybuystory_normal_blue;
        }
        
        return colorId;
    }
    
    /**
     * Colour table for theme index 3; bt_video_color again reuses tab_button_nor_blue.
     */
    private int getColorResIdThemeBlue(Context context, String name){
        int colorId = 0;
        
        if(name.equals("tab_button_nor")){//主题
            colorId = R.color.tab_button_nor_blue;
        }else if(name.equals("bt_video_selector")){
            colorId = R.color.bt_video_selector_blue;
        }else if(name.equals("bt_video_color")){
            colorId = R.color.tab_button_nor_blue;
        }else if(name.equals("bottombar_textcolor_nor")){
            colorId = R.color.text_color_blue;
        }else if(name.equals("bottombar_textcolor_selected")){
            colorId = R.color.bootombar_textcolor_blue;
        }
        
        return colorId;
    }
    
    /**
     * Table used both for theme index 2 and for every index outside 1 to 4; most entries return
     * the unsuffixed base resources, with _green only on a few such as the video number drawables.
     */
    private int getDrawableResIdThemeGreen(Context context, String name){
        int colorId = 0;
        
        if(name.equals("praise_normal")){
            colorId = R.drawable.praise_normal;
        }else if(name.equals("collect_normal")){
            colorId = R.drawable.collect_normal;
        }else if(name.equals("download_normal")){
            colorId = R.drawable.download_normal;
        }else if(name.equals("icon_like")){
            colorId = R.drawable.icon_like;
        }else if(name.equals("icon_favorite_enable")){
            colorId = R.drawable.icon_favorite_enable;
        }else if(name.equals("icon_download_enable")){
            colorId = R.drawable.icon_download_enable;
        }else if(name.equals("icon_local")){
            colorId = R.drawable.icon_local;
        }else if(name.equals("icon_remote")){
            colorId = R.drawable.icon_remote;
        }else if(name.equals("locaoaudio_play")){
            colorId = R.drawable.locaoaudio_play;
        }else if(name.equals("label_item_selected")){
            colorId = R.drawable.label_item_selected;
        }else if(name.equals("locaoaudio_stop")){
            colorId = R.drawable.locaoaudio_stop;
        }else if(name.equals("timing_selected")){
            colorId = R.drawable.timing_selected;
        }else if(name.equals("share")){
            colorId = R.drawable.share;
        }else if(name.equals("comment")){
            colorId = R.drawable.comment;
        }else if(name.equals("choice_classification")){
            // Like the other tables, this entry returns a colour resource id for a drawable lookup
            // name.
            colorId = R.color.choice_classification;
        }else if(name.equals("pause_play_selector")){
            colorId = R.drawable.pause_play_selector;
        }else if(name.equals("play_song_selector")){
            colorId = R.drawable.play_song_selector;
        }else if(name.equals("point_selected")){
            colorId = R.drawable.point_selected;
        }else if(name.equals("icon_liked_disable")){
            colorId = R.drawable.icon_liked_disable;
        }else if(name.equals("tab_button_nor")){
            colorId = context.getResources().getColor(R.color.tab_button_nor);
        }else if(name.equals("icon_story_store")){//底部
            colorId = R.drawable.icon_story_store;
        }else if(name.equals("icon_story_player")){
            colorId = R.drawable.icon_story_player;
        }else if(name.equals("icon_my_story")){
            colorId = R.drawable.icon_my_story;
        }else if(name.equals("icon_gold_convert")){
            colorId = R.drawable.icon_gold_convert;
        }else if(name.equals("icon_more")){
            colorId = R.drawable.icon_more;
        }else if(name.equals("icon_my_speak")){//我的
            colorId = R.drawable.icon_my_speak2;
        }else if(name.equals("icon_my_collect")){
            colorId = R.drawable.icon_my_collect2;
        }else if(name.equals("icon_my_dowload")){
            colorId = R.drawable.icon_my_dowload2;
        }else if(name.equals("icon_my_audit")){
            colorId = R.drawable.icon_my_audit2;
        }else if(name.equals("icon_my_newplay")){
            colorId = R.drawable.icon_my_newplay2;
        }else if(name.equals("icon_my_add")){
            colorId = R.drawable.icon_my_add2;
        }else if(name.equals("bt_video_num_checked")){
            // The video number drawables are the entries in this table that carry an explicit
            // _green suffix instead of the base name.
            colorId = R.drawable.bt_video_num_checked_green;
        }else if(name.equals("bt_video_num_selector")){
            colorId = R.drawable.bt_video_num_selector_green;
        }else if(name.equals("icon_story_store_normal")){//底部点击
            colorId = R.drawable.icon_story_store_normal;
        }else if(name.equals("icon_story_player_normal")){
            colorId = R.drawable.icon_story_player_normal;
        }else if(name.equals("icon_my_story_normal")){
            colorId = R.drawable.icon_my_story_normal;
        }else if(name.equals("revelations_convert_normal")){
            colorId = R.drawable.revelations_convert_normal;
        }else if(name.equals("icon_more_normal")){
            colorId = R.drawable.icon_more_normal;
        }else if(name.equals("icon_mybuystory_normal")){
            // Returns the Green variant for the buy-story icon; all other names in this table end
            // at their own branch above.
            colorId = R.drawable.icon_mybuysoty_norma_greenl;
        }
        
        return colorId;
    }
    
    /**
     * Colour table for theme index 2 and the fallback; text and tab colours use base resource
     * names, while the video selector and selected bottom bar text use _green ones.
     */
    private int getColorResIdThemeGreen(Context context, String name){
        int colorId = 0;
        
        if(name.equals("tab_button_nor")){//主题
            colorId = R.color.tab_button_nor;
        }else if(name.equals("bt_video_selector")){
            colorId = R.color.bt_video_selector_green;
        }else if(name.equals("bt_video_color")){
            colorId = R.color.tab_button_nor;
        }else if(name.equals("bottombar_textcolor_nor")){
            // The unselected bottom bar text maps to the plain text_color resource, so changing
            // that resource also changes this entry in the default theme.
            colorId = R.color.text_color;
        }else if(name.equals("bottombar_textcolor_selected")){
            colorId = R.color.bootombar_textcolor_green;
        }
        
        // Returns 0 for any name outside the five handled above, the same contract as the other
        // colour tables.
        return colorId;
    }
    
    
}
