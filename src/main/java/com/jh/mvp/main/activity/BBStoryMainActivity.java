/*
 * Runs the app's main screen: a bottom bar built from the menu configuration, above a content area
 * that shows one fragment at a time. A bar tap reaches onClick, which maps the item id to a tag.
 * switchContentWithPopDialog turns that tag into an index into Constants.TAGS, switchContent(int,
 * boolean) swaps the fragments, and initTabClickEffect restyles the bar. mContent, mPosition and
 * mTabPosition hold the shown fragment and its indexes, and they survive recreation through the
 * saved state. Back must be pressed twice within TIME_INTERVAL, and while a story plays it may
 * first ask whether playback continues in the background.
 */
package com.jh.mvp.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.application.PublicApplication;
import com.jh.common.appmanager.AppManager;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.component.getImpl.ImplerControl;
import com.jh.menu.DefaultMenuClickHandler;
import com.jh.menu.JHMenuItem;
import com.jh.menu.MenuBinder;
import com.jh.menu.MenuConfig;
import com.jh.menu.view.linear.MoreMenuView;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.category.fragment.CategoryStyleFiveFragment;
import com.jh.mvp.common.activity.MVPBaseFragmentActivity;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.reflection.ContactReflection;
import com.jh.mvp.reflection.SquareReflction;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;
import com.jh.normalwebcomponent.NormalWebActivity;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.publicContactinterface.callback.IContactRemindCallback;
import com.jh.squareinterface.entry.AppEnvironment;
import com.jh.squareinterface.entry.IMessageArrive;
import com.jinhe.goldappInterface.interfaces.IstartRedPaperView;
import com.pelmedor.gold.BaseWebContentActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BBStoryMainActivity extends MVPBaseFragmentActivity implements View.OnClickListener {

    /**
     * Keys under which onSaveInstanceState stores the shown fragment and its two indexes, and
     * under which onCreate reads them back.
     */
    private static final String POSITION = "position";
    private static final String TAB_POSITION = "tab_position";// TAB的position
    private static final String CONTENT = "content";
    /**
     * Fragment currently attached to R.id.content_frame; it is null until the first switch.
     */
    private Fragment mContent;
    /**
     * Index into Constants.TAGS of the shown fragment; -1 means none yet, so the first switch to
     * any valid index goes through.
     */
    private int mPosition = -1;
    /**
     * Index last chosen by a tag starting with "tab_"; while it stays negative, "tag0_my_story"
     * falls back to index 0.
     */
    private int mTabPosition = -1;

    /**
     * Bar labels found by item id in initBottom; an id absent from the menu leaves its field null,
     * which is why setSelectTag and initTabClickEffect check each one.
     */
    private TextView discoverTag, myStoryTag, storyStoreTag, moreaTag, storyPlayerTag;
    /**
     * Unread markers inside the "revelations" and "square" bar items, shown or hidden by the
     * message callbacks and by resetData.
     */
    private View contact, square;
    /**
     * True during the TIME_INTERVAL window after a first back press; a second press inside that
     * window leaves the screen.
     */
    private boolean inBackPressed;
    /**
     * Milliseconds the back-press window stays open.
     */
    private static final long TIME_INTERVAL = 2000;
    private SharedPreferences sp;

    /**
     * Bar container that initBottom fills with one weighted view per menu item.
     */
    LinearLayout myLL;

    /**
     * Shared through static fields; both are created fresh in onCreate and set to null in
     * onDestroy, so readers must expect null once this activity is destroyed.
     */
    public static Map<String, Boolean> advertiseMap;
    public  static HashSet<String> refreshIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AppSystem.getInstance().setContext(this);
        // The click handler is registered and MenuConfig is initialised from menuitem.xml here
        // because initBottom, further down, reads the main item list from MenuConfig.
        MenuBinder.getInstance(this).setHandler(clickHandler);
        MenuConfig.getInstance().setCfgPath(menu);
        MenuConfig.getInstance().init(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // 每次进入界面清除操作：
        sp.edit().remove("load_net_catestory").commit();
        // commit writes synchronously, so both keys are already gone before any fragment created
        // by the switch below can read them.
        sp.edit().remove("load_net_newest").commit();
        
        // 接受更新状态信息：
        advertiseMap = new HashMap<String, Boolean>();
        // New containers on every creation replace any left by an earlier instance.
        refreshIds = new HashSet<String>();
        
        // initBottom adds views to myLL, so the layout must be set and the container found before
        // it runs.
        setContentView(R.layout.main_activity);
        myLL = (LinearLayout) findViewById(R.id.ll);
        initBottom();
        
        // 恢复之前保存的内容
        if (savedInstanceState != null) {
            // On recreation the fragment manager returns the fragment saved under CONTENT; the
            // indexes are restored only if it exists, otherwise mPosition stays -1.
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, CONTENT);
            if (mContent != null) {
                mPosition = savedInstanceState.getInt(POSITION);
                mTabPosition = savedInstanceState.getInt(TAB_POSITION);
            }
        }
        // Requests the store tag on every creation; when the restored mPosition already equals its
        // index the transaction is skipped, otherwise the restored fragment is detached and the
        // store shown.
        switchContent("tag0_story_store");
        ((PublicApplication) getApplication()).setRootActivity(this);

        AppManager.setRootActivity(this);
        // Shows the square marker when a square message arrives; onPause sets this callback to
        // null and nothing in this class sets it again before the next onCreate.
        AppEnvironment.messageCallback = new IMessageArrive() {
            @Override
            public void hasMessage() {
                if (null != square) {
                    square.setVisibility(View.VISIBLE);
                }
            }
        };
        // The visibility change is posted with runOnUiThread so it runs on the UI thread whichever
        // thread invokes the callback; 0 shows the contact marker and any other value hides it.
        IContactRemindCallback contactRemindCallback = new IContactRemindCallback() {
            @Override
            public void hasNewMessage(int visibleOrGone) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (contact != null) {
                            if (visibleOrGone == 0) {
                                contact.setVisibility(View.VISIBLE);
                            } else {
                                contact.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }

        };
        ContactReflection.setIContactRemindCallback(contactRemindCallback);
        // 启动红包界面    
        StartNewRedPaperView(this,
                ILoginService.getIntance().getLastUserId());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    // 从子Activity返回到主Activity时候触发
    protected void onRestart() {
        super.onRestart();
        // Recomputes both markers from the current message stores each time the activity comes
        // back after being stopped.
        resetData();
    }

    /**
     * User id recorded by resetData; it is replaced only when the current id is non-null and
     * differs from it.
     */
    private String curUserId;
    private boolean firstEntry;

    /**
     * Menu item ids that clickHandler handles itself when the item's moreentry is "0".
     */
    private final String FREE = "free";
    private final String QUALITY = "quality";
    private final String LUCK = "luck";
    /**
     * Menu configuration asset handed to MenuConfig in onCreate.
     */
    private final String menu = "menuitem.xml";

    /**
     * Updates curUserId, then sets the contact marker from unread news for the current user and
     * the square marker from SquareReflction. The square marker becomes INVISIBLE rather than
     * GONE, so its space inside the bar item stays reserved.
     */
    private void resetData() {
        if (firstEntry) {
            firstEntry = false;
            this.curUserId = ContextDTO.getCurrentUserId();
        } else if (null != ContextDTO.getCurrentUserId()
                && !ContextDTO.getCurrentUserId().equals(curUserId)) {
            this.curUserId = ContextDTO.getCurrentUserId();
        }

        // Each marker is touched only if initBottom found it, that is, only if the menu had a
        // "revelations" or "square" item.
        boolean hasNotReadMsg = ContactReflection.hasNewMessageInNews(ContextDTO
                .getCurrentUserId());
        if (hasNotReadMsg) {
            if (contact != null) {
                contact.setVisibility(View.VISIBLE);
            }
        } else {
            if (contact != null) {
                contact.setVisibility(View.GONE);
            }
        }

        boolean squareHasMessage = SquareReflction.hasSquareMessage(this);
        if (squareHasMessage) {
            if (square != null) {
                square.setVisibility(View.VISIBLE);
            }
        } else {
            if (square != null) {
                square.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * True only while super.onStart runs; both play handlers skip opening the video screen while
     * it is set.
     */
    private boolean isOnstart = false;

    @Override
    protected void onStart() {
        // Set around the super call so that a play click handled during onStart does not launch
        // the video screen.
        isOnstart = true;
        super.onStart();
        isOnstart = false;
    }

    protected void onPause() {
        super.onPause();
        // Clearing the callback stops square-message events from changing the marker while the
        // activity is paused.
        AppEnvironment.messageCallback = null;
    }

    /**
     * First press shows a toast and opens the window; for example, a second press 1500 ms later
     * exits, but one 2500 ms later only shows the toast again. On exit, if a story is playing and
     * "no longer remind" is not stored, a dialog offers background play or stop. Otherwise the
     * stored switcher_continue_listen_story value decides, and an absent value keeps playback
     * running.
     */
    @Override
    public void onBackPressed() {
        if (inBackPressed) {
            if (PlayController.getInstance().getCurrentPlayStory() != null
                    && PlayController.getInstance().getPlayState() == MediaPlayerService.State.Playing) {
                // 是否为继续听书模式
                if (!sp.getBoolean("continue_listen_remind", false)) {
                    final CheckBox isShow = new CheckBox(this);
                    isShow.setText(R.string.no_longer_remind);
                    isShow.setTextColor(Color.WHITE);
                    // This is always false here, since the dialog is reached only while the stored
                    // flag is false.
                    isShow.setChecked(sp.getBoolean("continue_listen_remind", false));
                    isShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The tick is saved at once, so even a dismissed dialog stops later
                            // prompts.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("continue_listen_remind", isChecked);
                            editor.commit();
                        }
                    });
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.confirm);
                    builder.setView(isShow);
                    builder.setPositiveButton(R.string.background_play,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 置于后台
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Stores the choice so that later exits without the dialog
                                    // keep playback running.
                                    editor.putBoolean("switcher_continue_listen_story", true);
                                    editor.commit();
                                    BBStoryMainActivity.this.finish();
                                }
                            });
                    builder.setNegativeButton(R.string.stop_play,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stops playback, records the choice, cancels all of this
                                    // app's notifications and clears the sleep-timer flag before
                                    // leaving.
                                    PlayController.getInstance().stop();
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putBoolean("switcher_continue_listen_story", false);
                                    editor.commit();
                                    NotificationManager mNotificationManager = (NotificationManager) BBStoryMainActivity.this
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    mNotificationManager.cancelAll();
                                    BBStoryMainActivity.this.finish();
                                    clearTimer();
                                }
                            });
                    builder.setMessage(R.string.remind_listening_mode);
                    builder.show();
                } else {
                    // 不提示
                    if (!sp.getBoolean("switcher_continue_listen_story", true)) {
                        // A stored false means stop before finishing; true or absent finishes
                        // while playback continues.
                        PlayController.getInstance().stop();
                        this.finish();
                        clearTimer();
                    } else {
                        this.finish();
                        clearTimer();
                    }
                }
            } else {
                this.finish();
                clearTimer();
            }
        } else {
            // The Handler is created on the main thread, so the reset runs there after
            // TIME_INTERVAL; switchContent(int, boolean) also resets the flag.
            Toast.makeText(this, R.string.back_confirm, Toast.LENGTH_SHORT).show();
            inBackPressed = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    inBackPressed = false;
                }
            }, TIME_INTERVAL);
        }
    }

    protected void clearTimer() {
        /**
         * 清除播放定时关闭标识
         */
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this
                .getApplicationContext());
        // The flag is written with commit, so it is stored before the activity finishes.
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("has_timer", false);
        edit.commit();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, CONTENT, mContent);
        // The indexes are read back in onCreate only when the saved fragment is restored.
        outState.putInt(POSITION, mPosition);
        outState.putInt(TAB_POSITION, mTabPosition);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The theme is stored as a float and the cast to short drops any fraction, so 2.0 becomes
        // 2; values outside 1 to 4 are then ignored by setFaceStyle.
        short theme = (short) sp.getFloat("app_theme", 1);
        setFaceStyle(theme);
        // Stops the player only when it is not in the Playing state, so a story playing when the
        // screen closes keeps going.
        if (PlayController.getInstance().getPlayState() != MediaPlayerService.State.Playing) {
            PlayController.getInstance().stop();
        }
        clearMap();
    }

    protected void setFaceStyle(short faceStyle) {
        // Accepts only 1 to 4; for example, 0 or 5 returns without changing either the current or
        // the saved theme.
        if (faceStyle < 1 || faceStyle > 4) {
            return;
        }
        CommonUtils.setThemeIndex(faceStyle);
        CommonUtils.saveThemeIndex(getApplicationContext(), faceStyle);
    }

    private void clearMap() {
        advertiseMap = null;
        refreshIds = null;
    }

    /**
     * Resets the home, me and more labels to unselected, with their "pressed" icons and the normal
     * bar text colour, then selects view if one is given. initTabClickEffect calls it with null
     * before restyling the one active label.
     */
    private void setSelectTag(View view) {
        if (storyStoreTag != null) {
            storyStoreTag.setSelected(false);
            Drawable home = getResources().getDrawable(
                    R.drawable.icon_story_store_pressed);
            home.setBounds(0, 0, home.getMinimumHeight(),
                    home.getMinimumWidth());
            storyStoreTag.setCompoundDrawables(null, home, null, null);
            storyStoreTag.setTextColor(getResources().getColor(
                    ThemeUtil.getInstance().getColorResId(this,
                            "bottombar_textcolor_nor")));
        }
        if (myStoryTag != null) {
            myStoryTag.setSelected(false);
            Drawable my = getResources()
                    .getDrawable(R.drawable.icon_my_story_pressed);
            my.setBounds(0, 0, my.getMinimumHeight(), my.getMinimumWidth());
            myStoryTag.setCompoundDrawables(null, my, null, null);
            myStoryTag.setTextColor(getResources().getColor(
                    ThemeUtil.getInstance().getColorResId(this,
                            "bottombar_textcolor_nor")));
        }
        if (moreaTag != null) {
            moreaTag.setSelected(false);
            Drawable more = getResources().getDrawable(R.drawable.icon_more_pressed);
            more.setBounds(0, 0, more.getMinimumHeight(),
                    more.getMinimumWidth());
            moreaTag.setCompoundDrawables(null, more, null, null);
            moreaTag.setTextColor(getResources().getColor(
                    ThemeUtil.getInstance().getColorResId(this,
                            "bottombar_textcolor_nor")));
        }
        if (view != null) {
            view.setSelected(true);
        }

    }

    @Override
    public void onClick(View v) {
        // initBottom tags every bar view and its label with their JHMenuItem, so the cast holds
        // for views built there.
        JHMenuItem item = (JHMenuItem) v.getTag();
        String itemId = item.getId();
        // Known ids map to tags; "play" and "discover" switch content and also open another
        // screen.
        if(itemId.equals("home")){
            switchContent("tag0_story_store");
        }else if (itemId.equals("play")){
            switchContent("tag0_play");
            PlayControllerDTO mStory = PlayController.getInstance().getCurrentPlayStory();
            // With no current story, only a toast follows the tab switch.
            if (mStory == null) {
                Toast.makeText(this, R.string.player_no_story, Toast.LENGTH_SHORT).show();
                return;
            }
            // Video stories open the combined video screen unless onStart is in progress; any
            // other media type opens the audio player.
            if (mStory.getMediaType() == StoryUtil.MediaType.video.value()) {
                if (!isOnstart) {
                    VideoActivity.startActivity(this, mStory, VideoActivity.VideoPlayMode.COMBINE);
                }
            } else {
                AudioPlayActivity.startActivity(this);
            }

        }else if(itemId.equals("me")){
            switchContent("tag0_my");
        }else if(itemId.equals("more")){
            switchContent("tag0_more");
        }else if(itemId.equals("discover")){
            switchContent("tag0_discover");
            Intent myDiscoverIntent = new Intent(BBStoryMainActivity.this, MyDiscoverActivity.class);
            startActivity(myDiscoverIntent);
        }else if(!TextUtils.isEmpty(item.getURL().trim()) && item.getURL().trim().startsWith("http")){
            CusTomTable ctt = new CusTomTable();
            ctt.setHrefUrl(item.getURL().trim());
            NormalWebActivity.startNormalActivity(this, ctt);
        }else{
            clickHandler.click(this, item);
        }
    }

    /**
     * Does nothing when position equals mPosition or lies outside Constants.CLASSES, and TAGS
     * needs an entry for each such index. Otherwise it detaches the shown fragment, then
     * reattaches the fragment registered under Constants.TAGS[position] or creates it from
     * Constants.CLASSES. Detaching rather than removing keeps each fragment in the manager, so the
     * tag lookup finds it on the next visit.
     */
    private void switchContent(int position, boolean isTab) {
        if (mPosition != position && position >= 0 && position < Constants.CLASSES.length) {
            // 初始化退出
            inBackPressed = false;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                    Constants.TAGS[position]);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (mContent != null) {
                ft.detach(mContent);
            }
            String className;
            if (fragment == null) {
                className = Constants.CLASSES[position].getName();
                // For index 0, layoutType in the assets file appId.xml can change the class: the
                // value 2 selects CategoryStyleFiveFragment; a value that is not a number makes
                // parseInt throw.
                if (position == 0) {
                    String layoutType = AppSystem.getInstance().readXMLFromAssets("appId.xml",
                            "layoutType");
                    if (Integer.parseInt(layoutType) == 2)
                        className = CategoryStyleFiveFragment.class.getName();
                }
                fragment = Fragment.instantiate(this,
                        className);
                // Added under its tag so that findFragmentByTag returns it next time.
                ft.add(R.id.content_frame, fragment, Constants.TAGS[position]);
            } else {
                ft.attach(fragment);
            }
            mContent = fragment;
            mPosition = position;
            if (isTab) {
                mTabPosition = position;
            }
            // commitAllowingStateLoss lets the switch run even after state has been saved, and
            // executePendingTransactions applies it now, so initTabClickEffect sees the new
            // fragment.
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

    }
    /**
     * Public entry by tag; it always passes needPop as true.
     */
    public void switchContent(String tag) {
        switchContentWithPopDialog(tag, true);
    }

    private void switchContentWithPopDialog(String tag, boolean needPop) {
        // Linear search over Constants.TAGS; an unknown tag leaves index at -1, and nothing
        // changes.
        int index = -1;
        for (int i = 0; i < Constants.TAGS.length; i++) {
            if (Constants.TAGS[i].equals(tag)) {
                index = i;
                break;
            }
        }
        if ("tag0_my_story".equals(tag)) {
            // 一开始进入本地作品，前端未点中tab
            if (mTabPosition < 0) {
                // For example, an mTabPosition of 3 reopens index 3, while before any "tab_"
                // switch the value is -1 and index 0 is used.
                index = 0;
            } else {
                index = mTabPosition;
            }
        }
        if (index >= 0) {
            // Only tags starting with "tab_" update mTabPosition.
            switchContent(index, tag.startsWith("tab_"));
            initTabClickEffect();
        }
    }

    /**
     * 调用主界面指定位置的界面
     */
    public static void switchContent(Fragment fragment, String tag) {
        // Callers that are not attached to a live BBStoryMainActivity are ignored, for example a
        // detached fragment whose getActivity returns null.
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing())
            return;
        if (activity instanceof BBStoryMainActivity) {
            BBStoryMainActivity fca = (BBStoryMainActivity) activity;
            fca.switchContent(tag);
        }
    }
    /**
     * 调用主界面指定位置的界面
     */
    public static void switchContent(Activity activity, String tag) {
        if (activity == null || activity.isFinishing())
            return;
        
        if (activity instanceof BBStoryMainActivity) {
            BBStoryMainActivity fca = (BBStoryMainActivity) activity;
            fca.switchContent(tag);
        }
    }
    /**
     * 调用主界面指定位置的界面
     */
    public static void switchContentNoPopDialog(Fragment fragment, String tag) {
        // Same lookup as switchContent(Fragment, String), but it passes needPop as false.
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing())
            return;
        if (activity instanceof BBStoryMainActivity) {
            BBStoryMainActivity fca = (BBStoryMainActivity) activity;
            fca.switchContentWithPopDialog(tag, false);
        }
    }

    private void initTabClickEffect() {
        // Content that is a BaseFragment supplies its own bar tag through getNavigationTag, which
        // overrides the tag of its index.
        String tag = Constants.TAGS[mPosition];
        if (mContent instanceof BaseFragment) {
            tag = ((BaseFragment) mContent).getNavigationTag();
        }

        // Everything is reset first, so a tag other than these three leaves no label selected.
        setSelectTag(null);
        if (tag.equals("tag0_story_store")) {
            if(storyStoreTag != null){
                storyStoreTag.setSelected(true);
                // Selected icons and colours come from ThemeUtil by name, so they follow the
                // current theme, while the unselected icons in setSelectTag are fixed resources.
                Drawable home = getApplication()
                        .getResources()
                        .getDrawable(ThemeUtil.getInstance().getDrawableResId(this,
                                "icon_story_store_normal"));
                home.setBounds(0, 0, home.getMinimumHeight(),
                        home.getMinimumWidth());
                storyStoreTag.setCompoundDrawables(null, home, null, null);
                storyStoreTag.setTextColor(getResources().getColor(
                        ThemeUtil.getInstance().getColorResId(this,
                                "bottombar_textcolor_selected")));
            }
        }else if(tag.equals("tag0_my")){
            if(myStoryTag != null){
                myStoryTag.setSelected(true);
                Drawable my = getApplication()
                        .getResources()
                        .getDrawable(ThemeUtil.getInstance().getDrawableResId(this,
                                "icon_my_story_normal"));
                my.setBounds(0, 0, my.getMinimumHeight(),
                        my.getMinimumWidth());
                myStoryTag.setCompoundDrawables(null, my, null, null);
                myStoryTag.setTextColor(getResources().getColor(
                        ThemeUtil.getInstance().getColorResId(this,
                                "bottombar_textcolor_selected")));
            }
        }else if(tag.equals("tag0_more")){
            if(moreaTag != null){
                moreaTag.setSelected(true);
                Drawable more = getApplication()
                        .getResources()
                        .getDrawable(ThemeUtil.getInstance().getDrawableResId(this,
                                "icon_more_normal"));
                more.setBounds(0, 0, more.getMinimumHeight(),
                        more.getMinimumWidth());
                moreaTag.setCompoundDrawables(null, more, null, null);
                moreaTag.setTextColor(getResources().getColor(
                        ThemeUtil.getInstance().getColorResId(this,
                                "bottombar_textcolor_selected")));
            }
        }
    }

    /**
     * 获取当前fragment
     * 
     * @return
     */
    public Fragment getFragment() {
        return mContent;
    }
    /**
     * 以CLEAR_TOP方式启动主界面
     */
    public static void startActivity(Context actiity){
        // With CLEAR_TOP, an instance of this screen already in the task is brought forward and
        // the activities above it are closed, rather than a new one being stacked on top.
        Intent intent = new Intent(actiity,BBStoryMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        actiity.startActivity(intent);
    }
    
    /**
     * Handles free, quality and luck items whose moreentry is "0", and the play item whatever its
     * moreentry, and passes everything else to DefaultMenuClickHandler; every path returns false.
     */
    private DefaultMenuClickHandler clickHandler = new DefaultMenuClickHandler(){

        @Override
        public boolean click(Context context, JHMenuItem item) {
            if(item.getId().equals(FREE)&&item.getMoreentry().equals("0")){
                String url = item.getURL();
                // Opens the item's URL in whatever app handles ACTION_VIEW.
                Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(it);
            }else if(item.getId().equals(QUALITY)&&item.getMoreentry().equals("0")){
                CusTomTable cusTomTable = new CusTomTable();
                // The page address comes from getAdsWallUrl, which adds the user and session
                // parameters.
                cusTomTable.setHrefUrl(getAdsWallUrl());
                cusTomTable.setName("厂家直销");
                NormalWebActivity.startNormalActivity(BBStoryMainActivity.this, cusTomTable);
            }else if(item.getId().equals(LUCK)&&item.getMoreentry().equals("0")){
                // Logged-out users are sent to the login screen instead.
                if(ILoginService.getIntance().isUserLogin()){
                    String url = "";
                    Intent intent = null;
                    String name = "好运来";
                    String code = "LotteryInfo";
                    intent = new Intent(BBStoryMainActivity.this, BaseWebContentActivity.class);
                    url = AddressConfig.getInstance().getAddress("GameAddress") + "lottInfo/list";
                    url = url + "?appId=" + AppSystem.getInstance().getAppId();
                    // code is always "LotteryInfo", so this branch always runs and appends the
                    // session id and the telephony device id.
                    if (code != null && code.equalsIgnoreCase("LotteryInfo")) {
                        url += "&sessionId=" + ContextDTO.getCurrentSessionId()
                                + "&deviceId="
                                + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                                        .getDeviceId();
                        intent.putExtra("from", "fromLottery");
                    }
                    intent.putExtra("url", url);
                    intent.putExtra("name", name);
                    intent.putExtra("code", code);
        
                    startActivity(intent);
                }else{
                    startActivity(new Intent(BBStoryMainActivity.this, LoginActivity.class));
                }
            }else if(item.getId().equals("play")){
                PlayControllerDTO mStory = PlayController.getInstance().getCurrentPlayStory();
                if (mStory == null) {
                    Toast.makeText(BBStoryMainActivity.this, R.string.player_no_story, Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (mStory.getMediaType() == StoryUtil.MediaType.video.value()) {
                    if (!isOnstart) {
                        VideoActivity.startActivity(BBStoryMainActivity.this, mStory, VideoActivity.VideoPlayMode.COMBINE);
                    }
                } else {
                    AudioPlayActivity.startActivity(BBStoryMainActivity.this);
                }

            }else{
                super.click(context, item);
            }
            return false;

        }

        @Override
        public void gotoBrowers(JHMenuItem item,Context context) {
            // Items whose id starts with "trade" open in the in-app web screen only when their
            // custom values hold a non-empty relationId; otherwise the tap does nothing.
            if (item.getId().startsWith("trade")) {
                // 设置了id
                String id = (String) item.getCustomValues().get("relationId");
                if (id != null && id.length() > 0) {
                    gotoInnerWebview(item,context);
                }
            } else {
                super.gotoBrowers(item,context);
            }
        }
        
        // 内置浏览器打开
        private void gotoInnerWebview(JHMenuItem item,Context context) {
            CusTomTable cusTomTable = new CusTomTable();
            cusTomTable.setHrefUrl(item.getURL());
            cusTomTable.setRelationId((String) item.getCustomValues().get("relationId"));
            cusTomTable.setName(item.getName());
            NormalWebActivity.startNormalActivity(context, cusTomTable);
        }
    };
    
    /**
     * Builds one bar view per main menu item, remembers the label or marker view for known ids,
     * sets the icons and selects the first label. A null or empty item list leaves the bar empty.
     */
    private void initBottom() {
        List<JHMenuItem> items = MenuConfig.getInstance().getMainMenuItemList();
        if (null != items && items.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            boolean isFrist = true;
            for (JHMenuItem item : items) {
                View view = inflater.inflate(R.layout.view_mainitemx, null);
                TextView text = (TextView) view.findViewById(R.id.but_title);
                text.setText(item.getName());
                text.setTag(item);
                view.setTag(item);
                ImageView image = (ImageView) view.findViewById(R.id.but_image);
                String itemId = item.getId();
                try {
                    if (itemId.equals("home")) {
                        storyStoreTag = text;
                    } else if (itemId.equals("me")) {
                        myStoryTag = text;
                        myStoryTag.setGravity(Gravity.CENTER);
                    } else if (itemId.equals("more")) {
                        moreaTag = text;
                    } else if ("play".equals(itemId)) {
                        storyPlayerTag = text;
                    } else if ("discover".equals(itemId)) {
                        discoverTag = text;
                    } else if ("revelations".equals(itemId)) {
                        contact = view.findViewById(R.id.homebutton_point);
                    } else if ("square".equals(itemId)) {
                        square = view.findViewById(R.id.homebutton_point);
                    }
                } catch (Exception e) {

                }

                if (!itemId.equals("home") && !itemId.equals("me") && !itemId.equals("more")) {//这三项的图标由主题设置
                // 设置默认的图标
                if (item.getIcon().startsWith("assets/")) {
                    // Icons written as "assets/..." are loaded from assets by file name through
                    // MoreMenuView; others are looked up as a drawable resource by name, and an
                    // unknown name gives id 0.
                    Drawable drawable = MoreMenuView.formAssert(this, item.getIcon()
                            .substring(item.getIcon().lastIndexOf("/") + 1));
                    if (null != drawable) {
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        if (null != bd) {
                            Bitmap bm = bd.getBitmap();
                            image.setImageBitmap(bm);
                        }
                    }
                } else {
                    int resId = getResources().getIdentifier(item.getIcon(), "drawable",
                            getPackageName());
                    image.setImageResource(resId);
                }
             }
                // Only the first item's label starts selected; the store switch in onCreate then
                // restyles the home, me and more labels.
                if (isFrist) {
                    text.setSelected(true);
                    isFrist = false;
                }
                view.setOnClickListener(BBStoryMainActivity.this);
                
                // MATCH_PARENT with weight 1 gives every item an equal share of the bar.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                myLL.addView(view,params1);
            }
        }
    }
    
    /**
     * Appends GoodsWall/Index to the Advertisement address, with the user id, app id, session id,
     * the anonymous flag as "true" or "false", and a fixed changeOrg value as query parameters.
     */
    private String getAdsWallUrl() {
        String url = AddressConfig.getInstance().getAddress("Advertisement");
        boolean isAnon = !ILoginService.getIntance().isUserLogin();// 是否匿名
        String userId = ILoginService.getIntance().getLoginUserId();// userId
        String appId = AppSystem.getInstance().getAppId();// appId
        String sessionId = ContextDTO.getCurrentSessionId();// sessionId
        String deviceOfOS = "00000000-0000-0000-0000-000000000000";// changeOrg
        url += "GoodsWall/Index"
 + "?userId="
                + userId + "&appId=" + appId
 + "&sessionId="
                + sessionId + "&isAnnon=" + isAnon + "&changeOrg=" + deviceOfOS;
        return url;
    }
    
    /**
     * Looks up an IstartRedPaperView implementation through ImplerControl and, if one is found,
     * opens its view for the given user; otherwise it only prints a line to standard output.
     */
    private void StartNewRedPaperView(Context context, String userId){
    	IstartRedPaperView istartRedPaperView = (IstartRedPaperView) ImplerControl.getInstance().getImpl("gold", "IstartRedPaperView", null);
    	if (null != istartRedPaperView) {
    		istartRedPaperView.startRedPaperView(context, userId);
		}else{
			System.out.println("--GoldReflection.java istartRedPaperView error");
		}
    	
    }
}
