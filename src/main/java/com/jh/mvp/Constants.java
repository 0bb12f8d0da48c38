/*
 * Shared string keys and static settings for the app: tab and fragment tags, preference keys,
 * setting-switch keys, service addresses, and two arrays that list the main screens. HTTP_BASE is
 * read from AddressConfig under the key "MVPAddress" when this class is first loaded, so
 * COLLECT_SHAREINFO_URL is fixed from that moment on. TAGS and CLASSES each hold three entries in
 * the same order: story store, more, my.
 */
package com.jh.mvp;

import com.jh.common.app.application.AddressConfig;
import com.jh.mvp.category.fragment.StoryStoreFragment;
import com.jh.mvp.more.fragment.MoreFragment;
import com.jh.mvp.my.util.MyFragmentUtil;

public class Constants {
	/**
	 * Prefix shared by every TAB_ key below; each full key spells out the prefix, for example
	 * "tab_download".
	 */
	public static final String TAB = "tab_";
	public static final String TAB_MY_STORY = "tab_my_story";
	public static final String TAB_MY_FAVORITE = "tab_my_favorite";
	public static final String TAB_DOWNLOAD = "tab_download";
	public static final String TAB_MY_PLAY_LIST = "tab_my_play_list";
	public static final String TAB_MY_CUSTOM_LIST = "tab_my_custom_list";

	/**
	 * Its value shares the "tag0_" prefix with the TAG0 keys that follow.
	 */
	public static final String SRORY_PLAY = "tag0_play";

	/**
	 * Prefix of every TAG0_ key and of SRORY_PLAY.
	 */
	public static final String TAG0 = "tag0_";
	public static final String TAG0_MY = "tag0_my";
	public static final String TAG0_SEARCH = "tag0_search";
	public static final String TAG0_DISCOVER = "tag0_discover";
	public static final String TAG0_MORE = "tag0_more";
	public static final String TAG0_MY_STORY = "tag0_my_story";
	public static final String TAG0_TOP_LIST = "tag0_top_list";
	public static final String TAG0_STORY_STORE = "tag0_story_store";
	public static final String TAG0_STORY_PLAYER = "tag0_story_player";
	public static final String TAG0_SPEAK_STORY = "tag0_speak_story";
	/**
	 * InitActivity reads this preference with a default of true, so a missing key means the guide
	 * screen is shown.
	 */
	public static final String KEY_APP_FIRST_USE = "app_first_use";

	public static final String APP_BABYSTORY = "com.jh.bbstory";
	public static final int TEST_SLEEP_MILLIS = 4000;

	public static final String KEY_CONTINUE_LISTEN_REMIND = "continue_listen_remind";

	public static final String APP_THEME = "app_theme";

	public static final String TAG1 = "tag1_";

	public static final String LOAD_NET_CATESTORY = "load_net_catestory";
	public static final String LOAD_NET_NEWEST = "load_net_newest";

	public static final String BBSTORY_URL = "http://stories.example/";

	public static final String COLLECT_SHAREINFO_BBSTORY_URL = Constants.BBSTORY_URL + "/Pelmedor.AMP.MVP.SV.UserSV.svc/ShareStory";

	public static final String DEFAULT_ID = "00000000-0000-0000-0000-000000000000";
	/** 读取地址 **/
	public static final String HTTP_BASE  = AddressConfig.getInstance().getAddress("MVPAddress");
	/**采集使用**/
	public static final String COLLECT_SHAREINFO_URL = Constants.HTTP_BASE+"/Pelmedor.AMP.MVP.SV.UserSV.svc/ShareStory";

	/**
	 * The third entry, TAG0_MY, lines up with the third entry of CLASSES, the class returned by
	 * MyFragmentUtil.getMyFragment().
	 */
	public static final String[] TAGS = { TAG0_STORY_STORE, TAG0_MORE, TAG0_MY, };

	/**
	 * Setting keys are built as the prefix plus a suffix, so SWITCHER_PUSH_MSG is
	 * "switcher_push_msg".
	 */
	public static final String SWITCHER = "switcher";
	public static final String SWITCHER_PUSH_MSG = SWITCHER + "_push_msg";
	public static final String SWITCHER_CONTINUE_LISTEN_STORY = SWITCHER + "_continue_listen_story";

	public static final String SWITCHER_DOWNLOAD_STORY_WIFI = SWITCHER + "_download_story_wifi";
	public static final String SWITCHER_DOWNLOAD_PIC_WIFI = SWITCHER + "_download_pic_wifi";
	public static final String SWITCHER_UPLOAD_STORY_WIFI = SWITCHER + "_upload_story_wifi";
	public static final String SWITCHER_UPLOAD_PIC_WIFI = SWITCHER + "_upload_pic_wifi";

	public static final String SWITCHER_NEWMES_TONES = SWITCHER + "_newmes_tones";
	public static final String SWITCHER_NEWMES_SHAKE = SWITCHER + "_newmes_shake";

	/**
	 * The third class comes from a method call, so it is resolved when Constants is first loaded,
	 * not on each use.
	 */
	public static final Class<?>[] CLASSES = { StoryStoreFragment.class, MoreFragment.class, MyFragmentUtil.getMyFragment(), };
}
