/*
 * Drives the audio story player screen. It mirrors the shared PlayController's state in the play
 * buttons, seek bar and time labels. It lets the user praise, collect, download, share, comment
 * on, gift or report the current story. A ViewPager shows a cover page, an HTML description page
 * and an advertisement page, in whatever mix applies; updateViewPagerData rebuilds them on each
 * story change and a scheduled task advances them. Controller callbacks, a local broadcast and
 * clicks all lead into updateView and updateReviewRegion, which recompute the buttons from mStory,
 * user permissions and PayManager, while progress updates enforce the free-listening limit.
 */
package com.jh.mvp.play.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.manager.IAdvertiseLoadResult;
import com.jh.advertisement.view.AdsCommonView;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.share.ShareView;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.filetransfer.DownloadStoryDTO;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.ShareDialog;
import com.jh.mvp.common.view.StoryReportDialog;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.wheel.ArrayWheelAdapter;
import com.jh.mvp.common.view.wheel.WheelView;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.CommentActivity;
import com.jh.mvp.play.activity.SelectGiftActivity;
import com.jh.mvp.play.entity.AudioPlayStoryDTO;
import com.jh.mvp.play.entity.CollectShareInfoTask;
import com.jh.mvp.play.entity.ShareInfoDTO;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.normalwebcomponent.NormalWebActivity;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.util.LogUtil;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseClick;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself with PlayController in onCreateView and unregisters in onDestroyView; between
 * the two it receives state, progress, completion and story-change callbacks. It also receives
 * StoryOperateUtils results through actionFinish, which rolls back the optimistic count changes
 * onClick makes before the server answers.
 */
public class StoryPlayerFragment extends BaseCollectFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayController.OnPlayStateListener, StoryOperateUtils.StoryActionCallback {
    /**
     * Key in the default SharedPreferences recording whether a play-count limit or sleep timer is
     * active; it decides the timer icon and the picker's initial selection, and survives the
     * fragment.
     */
    public static final String HAS_TIMER = "has_timer";
    private ImageView mCtrlPrevious, mCtrlPausePlay, mCtrlNext;
    private ImageView mModeView;
    private ImageView timer;
    private ImageView imagDownload, imageCollect, imagePraise, imageShared, imageComment, imagePicture;
    private TextView mDownloadView, mCollectView, mPraiseView, mShareTextView, mCommentView, mPlayTime, mTotalTime, mReportTV;
    private SeekBar mSeekBar;
    private PlayController mPlayController;
    private AudioPlayStoryDTO mStory;
    private TextView mErrorText;
    private WheelView mValue, mType;
    private Dialog mTimerPicker;
    /**
     * The value wheel has MAX_MINUTE + 1 entries: index 0 means no limit and indexes 1 to 60 show
     * that number.
     */
    private static final int MAX_MINUTE = 60;
    /**
     * TYPE_COUNT and TYPE_MINUTE are indexes into TYPES and match the type wheel's selection that
     * setTimer receives as typeIndex.
     */
    private static final int TYPE_COUNT = 0;
    private static final int TYPE_MINUTE = 1;
    private static String[] TYPES = {"个", "分钟"};

    /**
     * The seek bar runs from 0 to 1000, so its progress is the played fraction in thousandths; for
     * a 200000 ms story, progress 250 maps to 50000 ms.
     */
    private static final int MAX_SEEKBAR_LENGTH = 1000;
    /**
     * Last length in ms reported by the controller's progress callback; user seeks convert bar
     * progress to ms with it, and it stays 0 until the first callback.
     */
    private long duration;
    /**
     * True while the user drags the seek bar, so controller progress callbacks do not move the
     * thumb under the finger.
     */
    private boolean isTracking;

    private LinearLayout llDownload, llCollect, llPraise, llShared, llComment, llGift;
    private WebView webLyric;
    private View view;
    private BroadcastReceiver broadcastReceiver;
    private StoryDBService sDBService;
    private ImageDBService dbService;
    private Bitmap storyCover;
    private DownloadDataObserver downLoadData; // 下载数据观察者
    private ShareDialog shareDialog;
    private ProgressDialog progressDialog;// 获取分享数据的圆形进度提示
    private boolean loadWordADSuccess;
    /**
     * Default sizes replaced by the real screen size in onCreate; instantiateItem uses them to
     * request a screen-sized cover thumbnail.
     */
    private int WIDTH_SIZE = 700;
    private int HIGHT_SIZE = 980;
    /**
     * Both flags must reach 1 before showShareDialog opens the share dialog: loadImgStatus when
     * the share image is ready, loadShortUrlStatus when dealShare has set the share content. Both
     * go back to 0 once the dialog is shown.
     */
    private int loadImgStatus = 0, loadShortUrlStatus = 0;
    private LinearLayout mPointGroup, btnPlayArea;
    private ViewPagerAdapter adapter;
    private ViewPager viewPager;
    protected int currentIndex;
    private ImageView[] imagePoints;
    private GestureDetector detector;

    private PlayController.TimerChangeListener timerChangeListener;

    private SharedPreferences timerPreferences;

    private StoryReportDialog mReportDialog;
    /**
     * Story ids whose play was already reported to statistics by this fragment instance, so each
     * story is counted at most once here.
     */
    private HashMap<String, Boolean> storyids = new HashMap<String, Boolean>();
    private ScheduledFuture<?> scheduleAtFixedRate;
    private ScheduledExecutorService scheduledExecutorService;
    private LayoutInflater pagerInflater;
    private boolean hasViewAD;
    private boolean hasViewWordAD;
    private AdsViewForIndieApp adsViewInDes;
    private AdvertiseShow advertiseShow;
    private AdvertiseClick advertiseClick;
    private AdsCommonView.IAdsExistCallBack adsExistCallBack;
    private AdsCommonView adsViewInPage;
    protected boolean isLoadADSuccess;
    private IAdvertiseLoadResult advertiseLoadResult;
    private List<View> pagerList;
    private boolean isAddStoryDes;
    /**
     * Read once from the activity intent; with 2, the story comes from the intent's auditStory
     * extra, previous and next do nothing, and every operation button is disabled.
     */
    private int comFrom;// 2：审核脚本
    private CollectShareInfoTask.IUpdateStoryShareCallBack updateStoryShareCallBack;
    private List<AdvertiseResponseDTO> advertiseInfos;
    /**
     * Advertisement type passed to the load, browse and click calls for the advertisement shown
     * inside the description page.
     */
    private static final int WORD_AD_TYPE = 16;
    private DownloadListener picDownloadListener;
    /**
     * True when page 0 of the pager is the cover; the description page then sits at index 1
     * instead of 0.
     */
    private boolean isNeedShowCover = false;

    /**
     * 1：刷新界面
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 comes from the local broadcast receiver and from previous/next clicks; the
            // handler runs updateView on the looper of the thread that built this fragment, not on
            // the sender's thread.
            if (msg.what == 1) {
                updateView(view);
            }
        }

    };

    /**
     * Resolves the shared PlayController, screen size and story database before any view exists,
     * because onCreateView reads the current story through both mPlayController and sDBService.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayController = PlayController.getInstance();
        HIGHT_SIZE = new HardwareInfo(getActivity()).getScreenHeight();
        WIDTH_SIZE = new HardwareInfo(getActivity()).getScreenWidth();
        sDBService = new StoryDBService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with removePlayStateListener in onDestroyView, so callbacks only reach this
        // fragment while its view exists.
        mPlayController.addPlayStateListener(this);

        PlayControllerDTO dto;
        dto = mPlayController.getCurrentPlayStory();
        // The controller's DTO gives the id; the full story with counts, flags and HTML is read
        // from the local database by that id. In audit mode the intent's story then replaces it.
        mStory = sDBService.getAudioPlayStory(dto.getId());
        comFrom = getActivity().getIntent().getIntExtra("comFrom", 0);
        if (comFrom == 2) {//审核脚本
            mStory = (AudioPlayStoryDTO) getActivity().getIntent().getSerializableExtra("auditStory");
        }
        // 注册数据监听器
        if (downLoadData == null) {
            // DownloadDataObserver answers whether a story is already downloaded, which initView
            // and updateReviewRegion use to grey the download button.
            downLoadData = DownloadDataObserver.getInst(getActivity());
        }
        view = inflater.inflate(R.layout.fragment_story_player, null);
        initView(view);
        updateView(view);

        // The pager starts on page 0 and then advances every 5 seconds until a touch or a vertical
        // scroll cancels the schedule.
        setViewPagerFirstPage();
        setViewpagerAutoPlay(5);

        // 添加广播监听
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.getInst().logI("PlayStateChange", "我已经收到广播了");
                // The broadcast only triggers a refresh; the view update itself runs through
                // mHandler's message 1.
                mHandler.sendEmptyMessage(1);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        LocalBroadcastManager.getInstance(BBStoryApplication.getInst().getApplicationContext()).
                registerReceiver(broadcastReceiver, intentFilter);
        return view;

    }

    /**
     * 设置对应权限控件，如果没有配置权限，则灰化控件并去掉点击效果
     */
    private void setAuthorStatus() {
        /**获取操作权限*/
        boolean hasOperateAuthor = PayManager.getInstance().hasOperateAuthor(mStory.getCategoryId(), mStory.getId());
        // Can only disable controls, never re-enable them, so updateReviewRegion calls it last to
        // override what it enabled earlier. Without operate permission, download, collect and
        // praise show their selected icons and ignore clicks; without share permission, share does
        // the same.
        if (!hasOperateAuthor) {
            imagDownload.setImageResource(R.drawable.download_selected);
            llDownload.setEnabled(false);
            imageCollect.setImageResource(R.drawable.collect_selected);
            llCollect.setEnabled(false);
            imagePraise.setImageResource(R.drawable.praise_selected);
            llPraise.setEnabled(false);
        }

        /**获取分享权限*/
        boolean hasShareAuthor = PayManager.getInstance().hasShareAuthor(mStory.getId());
        if (!hasShareAuthor) {
            imageShared.setImageResource(R.drawable.share_select);
            llShared.setEnabled(false);
        }
    }

    /**
     * 默认设置选择第一张图片
     */
    private void setViewPagerFirstPage() {
        // Posted 100 ms later on the pager's queue, so the selection runs on the UI thread after
        // the caller has finished replacing pages and notifying the adapter.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
            }
        }, 100);
    }

    /**
     * @param seconds 轮训时长
     */
    private void setViewpagerAutoPlay(int seconds) {
        // Does nothing while a schedule exists, so repeated calls from onCreateView and each story
        // change keep one timer. Code that cancels it must also null scheduleAtFixedRate, or this
        // method can never restart it.
        if (scheduleAtFixedRate == null) {

            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
            scheduleAtFixedRate = scheduledExecutorService.
                    scheduleAtFixedRate(new Runnable() {

                        @Override
                        public void run() {

                            // The scheduler thread must not touch views, so each tick posts the
                            // page change to the pager's UI thread. The modulo wraps around: with
                            // 3 pages, page 2 goes to 0. pagerList always holds at least one page
                            // after updateViewPagerData, so the divisor is never 0. The first tick
                            // comes after one full period.
                            viewPager.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pagerList.size(), true);
                                }
                            }, 100);

                        }
                    }, seconds, seconds, TimeUnit.SECONDS);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The story may have changed while the fragment was hidden, so it is reloaded from the
        // database; audit mode again overrides it with the intent's story.
        PlayControllerDTO s = mPlayController.getCurrentPlayStory();
        if (s != null) {
            mStory = sDBService.getAudioPlayStory(s.getId());
        }
        if (comFrom == 2) {
            mStory = (AudioPlayStoryDTO) getActivity().getIntent().getSerializableExtra("auditStory");
        }
        updateNumView(view);

        updateReviewRegion(getView());
        // 当界面重新展示时，默认显示播放按钮
        btnPlayArea.setVisibility(View.VISIBLE);
        if (mStory != null) {
            int progress = mPlayController.getCurrentPlayPos();
            int duration = mPlayController.getCurStoryDuration();
            // With a known duration, the bar is restored from the controller's position: 30000 ms
            // of 120000 ms gives 30000 * 1000 / 120000 = 250. A free-seconds value of -1 means no
            // limit; otherwise a position beyond it pauses a playing story, opens the pay dialog
            // and pins the bar at the limit.
            if (duration != 0) {
                PlayControllerDTO dto = PlayController.getInstance().getCurrentPlayStory();
                int controlPos = PayManager.getInstance().getFreeSecondes(dto.getCategoryId(), dto.getId());
                if (controlPos == -1 || controlPos >= progress / 1000) {
                    mSeekBar.setProgress(progress * 1000 / duration);
                    mPlayTime.setText(formatTime(progress));
                } else {
                    if (mPlayController.getPlayState() == MediaPlayerService.State.Playing) {
                        mPlayController.pause(false);
                        PayManager.getInstance().showPayDialog(getActivity(), dto.getId(), dto.getCategoryId(), dto.getName(), dto.getCoverUrl(), true);
                        mSeekBar.setProgress((int) (controlPos * 1000 * 1000 / duration));
                        mPlayTime.setText(formatTime(controlPos * 1000));
                    }
                }
                mTotalTime.setText(formatTime(duration));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView set up: the controller listener, the auto-advance task and its
        // thread (shutdownNow interrupts a running tick), then the local receiver. Nulling both
        // fields lets setViewpagerAutoPlay build new ones if the view is created again.
        mPlayController.removePlayStateListener(this);
        if (scheduleAtFixedRate != null) {
            scheduleAtFixedRate.cancel(true);
            scheduleAtFixedRate = null;
        }
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        LogUtils.getInst().logI("PlayStateChange", "广播已经注销了");

        LocalBroadcastManager.getInstance(BBStoryApplication.getInst().getApplicationContext()).
                unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    // 控件初始化
    private void initView(View view) {

        // A standalone view, inflated without a parent, that updateViewPagerData later adds as a
        // child of the description WebView.
        mErrorText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.error_text, null);

        mModeView = (ImageView) view.findViewById(R.id.play_mode);
        mCtrlPrevious = (ImageView) view.findViewById(R.id.ctrl_previous);
        mCtrlPausePlay = (ImageView) view.findViewById(R.id.ctrl_pause_play);
        mCtrlNext = (ImageView) view.findViewById(R.id.ctrl_next);
        timer = (ImageView) view.findViewById(R.id.timer);

        imagDownload = (ImageView) view.findViewById(R.id.iv_download);
        imageCollect = (ImageView) view.findViewById(R.id.iv_collect);
        imagePraise = (ImageView) view.findViewById(R.id.iv_praise);
        imageShared = (ImageView) view.findViewById(R.id.iv_share);
        imageComment = (ImageView) view.findViewById(R.id.iv_comment);

        mDownloadView = (TextView) view.findViewById(R.id.tv_download);
        mCollectView = (TextView) view.findViewById(R.id.tv_collect);
        mPraiseView = (TextView) view.findViewById(R.id.tv_praise);
        mShareTextView = (TextView) view.findViewById(R.id.tv_share);
        mCommentView = (TextView) view.findViewById(R.id.tv_comment);
        mPlayTime = (TextView) view.findViewById(R.id.playtime);
        mTotalTime = (TextView) view.findViewById(R.id.totaltime);

        llDownload = (LinearLayout) view.findViewById(R.id.ll_download);
        llCollect = (LinearLayout) view.findViewById(R.id.ll_collect);
        llPraise = (LinearLayout) view.findViewById(R.id.ll_praise);
        llShared = (LinearLayout) view.findViewById(R.id.ll_share);
        llComment = (LinearLayout) view.findViewById(R.id.ll_comment);
        llGift = (LinearLayout) view.findViewById(R.id.ll_gift);

        llDownload.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        llPraise.setOnClickListener(this);
        llShared.setOnClickListener(this);
        llComment.setOnClickListener(this);
        llGift.setOnClickListener(this);

        // This first pass sets the buttons from id and status alone. updateReviewRegion at the end
        // of this method recomputes them with permissions, so the final state comes from there.
        // Ids starting with ITOLD_ and stories whose status is not 1 start disabled.
        if (mStory == null || TextUtils.isEmpty(mStory.getId())
                || mStory.getId().startsWith("ITOLD_") || mStory.getStatus() != 1) {
            initStoryOperateStatus(false);
        } else {
            initStoryOperateStatus(true);
            if (downLoadData.isDownLoad(mStory.getId())) {
                imagDownload.setImageResource(R.drawable.download_selected);
            } else {
                imagDownload.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "download_normal"));
            }
            if (mStory.isHasCollected()) {
                imageCollect.setImageResource(R.drawable.collect_selected);
            } else {
                imageCollect.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "collect_normal"));
            }
            if (mStory.isHasPraised()) {
                imagePraise.setImageResource(R.drawable.praise_selected);
            } else {
                imagePraise.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "praise_normal"));
            }
        }

        // Progress stays 0 until the first controller callback supplies position and duration.
        mSeekBar = (SeekBar) view.findViewById(R.id.seeker);
        mSeekBar.setMax(MAX_SEEKBAR_LENGTH);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);

        // The icon follows the persisted flag, so a timer set before this screen opened still
        // shows as active.
        if (getTimerSp()) {
            timer.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "timing_selected"));
        } else {
            timer.setImageResource(R.drawable.time_selector);
        }
        timer.setOnClickListener(this);
        mCtrlPrevious.setOnClickListener(this);
        mCtrlNext.setOnClickListener(this);
        mCtrlPausePlay.setOnClickListener(this);
        mModeView.setOnClickListener(this);

        btnPlayArea = (LinearLayout) view.findViewById(R.id.btn_play_area);
        /*******viewpager*****/
        viewPager = (ViewPager) view.findViewById(R.id.content_viewpager);
        mPointGroup = (LinearLayout) view.findViewById(R.id.point_group);

        pagerList = new ArrayList<View>();
        pagerInflater = LayoutInflater.from(getActivity());

        // Pages must exist before the adapter is attached, since the adapter reads pagerList
        // directly for its count and views.
        updateViewPagerData(true);

        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // An advertisement page is reported as shown only the first time it is selected
                // after each rebuild; updateViewPagerData resets hasViewAD.
                currentIndex = position;
                View view = pagerList.get(position);
                if (view instanceof AdsCommonView) {
                    if (!hasViewAD) {
                        hasViewAD = true;
                        ((AdsCommonView) view).showAdvertise();
                    }

                }
                // The word advertisement sits inside the description page, which is position 1
                // when a cover precedes it. The browse is reported once per rebuild and only after
                // the load succeeded.
                if (loadWordADSuccess && position == 1) {
                    if (!hasViewWordAD) {
                        hasViewWordAD = true;
                        AdvertiseOperateManager.getInstance().browseAdvertise(
                                BBStoryApplication.getInst()
                                        .getApplicationContext(),
                                advertiseInfos,
                                WORD_AD_TYPE);
                    }
                }
                // Only three dots exist, so only the first min(size, 3) are recoloured, with the
                // selected page's dot getting the themed selected drawable.
                int number = 3;
                if (pagerList.size() <= 3) {
                    number = pagerList.size();
                }
                for (int i = 0; i < number; i++) {
                    ImageView imgView = imagePoints[i];
                    if (i == position) {
                        imgView.setBackgroundResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "point_selected"));
                    } else {
                        imgView.setBackgroundResource(R.drawable.point_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Any touch on the pager stops auto-advance until the next story change restarts it;
        // returning false leaves swiping to the pager.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scheduleAtFixedRate != null) {
                    scheduleAtFixedRate.cancel(true);
                    scheduleAtFixedRate = null;
                }
                return false;
            }
        });

        updateReviewRegion(view);
    }

    /**
     * 查询数据库，绑定数据
     *
     * @param isLoadAD 是否要加载广告
     *                 如果数据为空，显示默认的控件 ，加载广告
     */
    private void updateViewPagerData(boolean isLoadAD) {

        // Clears ad flags, pages and the cover decision before rebuilding, so state from the
        // previous story does not carry into the new page set.
        loadWordADSuccess = false;
        isLoadADSuccess = false;
        pagerList.clear();
        isNeedShowCover = false;
        // The cover page is used when there is a local cover bitmap, a cover URL, no description
        // HTML, or no story yet. It is skipped only when the story has HTML but no cover at all,
        // and then the description page is index 0. Either way at least one page is added.
        if (mStory != null) {
            //查询服务
            getStoryCover(mStory);
            if (storyCover != null) {//查找本地封面
                isNeedShowCover = true;
            } else {
                if (!TextUtils.isEmpty(mStory.getCoverUrl())) {//从网络中查找封面
                    isNeedShowCover = true;
                } else {
                    if (TextUtils.isEmpty(mStory.getHtml())) {//内容为空
                        isNeedShowCover = true;
                    }
                }
            }
        } else {//数据没有加载完成
            isNeedShowCover = true;
        }
        //显示默认背景图
        if (isNeedShowCover) {
            pagerList.add(pagerInflater.inflate(R.layout.player_viewpager_picture, null));
        }
        /** 显示剧本**/
        View v = pagerInflater.inflate(R.layout.player_viewpager_lyric, null);
        // A description view is inflated on every rebuild even if it is not added yet, because
        // advertiseShowing may insert it later and its advertisement view is needed below.
        mReportTV = (TextView) v.findViewById(R.id.report_imageview);
        mReportTV.setOnClickListener(this);
        // 需要设置下划线
        mReportTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        if (mStory == null || TextUtils.isEmpty(mStory.getHtml())) {

            isAddStoryDes = false;

        } else {
            // Placed after the cover, or as the only page so far when there is no cover.
            if (isNeedShowCover) {
                pagerList.add(1, v);
            } else {
                pagerList.add(v);
            }

            isAddStoryDes = true;
            // mErrorText is one view reused across rebuilds; clearing the old WebView's children
            // detaches it so it can be added to the new WebView, since a view may have only one
            // parent.
            if (webLyric != null) {
                webLyric.removeAllViews();
            }
            webLyric = (WebView)
                    v.findViewById(R.id.web_player_lyric);
            webLyric.getSettings().setDefaultTextEncodingName("utf-8");

            webLyric.getSettings()
                    .setTextSize(WebSettings.TextSize.NORMAL);
            webLyric.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webLyric.setBackgroundColor(0);// 背景设为透明

            webLyric.addView(mErrorText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // JavaScript is needed so the script injected after loading can reach the bridge
            // object exposed as imagelistener.
            webLyric.getSettings().setJavaScriptEnabled(true);
            webLyric.addJavascriptInterface(
                    new JavascriptInterface(getActivity()), "imagelistener");
            webLyric.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // After each load, a script walks every img and a element, reports their
                    // sources and links to the Java bridge, and replaces their click handlers so
                    // taps call openImage or openHref; for links it also cancels the default
                    // navigation.
                    webLyric.loadUrl(
                            "javascript:(function(){"
                                    +
                                    "var objs = document.getElementsByTagName(\"img\"); var aobjs = document.getElementsByTagName(\"a\"); "
                                    + "for(var i=0;i<objs.length;i++)  " + "{    "
                                    + "window.imagelistener.collImageSrc(objs[i].src,objs[i].alt);    "
                                    + "objs[i].onclick=function()  "
                                    + "    {  "
                                    + "        "
                                    + "window.imagelistener.openImage(this.src,this.alt);  "
                                    + "    }  " + "}" + "for(var i=0;i<aobjs.length;" +
                                    "i++)  "
                                    + "{    "
                                    + "window.imagelistener.collAHref(aobjs[i].href);    "
                                    + "aobjs[i].onclick=function()  "
                                    + "    {  "
                                    + "        "
                                    + "window.imagelistener.openHref(this.href);           window.event.returnValue = false;  " + "    }  " + "}" + "})()");

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            // The HTML is wrapped in a div and loaded without a base URL; instantiateItem loads
            // the same HTML again when the description page is built.
            StringBuffer html = new StringBuffer();
            html.append("<div style=\"wordbreak:breakall\">");
            html.append(mStory.getHtml());
            html.append("</div>");
            webLyric.loadDataWithBaseURL(null, html.toString(), "text/html",
                    "UTF-8", null);
            // Touches on the description feed a gesture detector that toggles the play controls
            // and stops auto-advance on vertical scrolling.
            addViewPagerListener();

        }
        // Detaching the callbacks from the previous ad views first stops a slow response for the
        // old story from adding pages to this new list.
        if (isLoadAD) {
            clearCallback();
            //广告相关操作
            hasViewAD = false;
            hasViewWordAD = false;
            adsViewInDes = (AdsViewForIndieApp) v.findViewById(R.id.player_ad);

            loadWordAD();

            // 页广告
            adsViewInPage = new AdsCommonView(getActivity());
            adsViewInPage.setAdsProType(9);
            // The page advertisement is appended only while the pager has fewer than 3 pages,
            // matching the three dots. The callback is built once but reads adsViewInPage when it
            // fires, so it appends whichever page ad is current.
            if (adsExistCallBack == null) {
                adsExistCallBack = new AdsCommonView.IAdsExistCallBack() {

                    @Override
                    public void notifyAdsExist(int adsExistFlag) {
                        if (pagerList.size() < 3) {
                            isLoadADSuccess = true;
                            pagerList.add(adsViewInPage);
                            initDot();
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
            }
            adsViewInPage.setAdsExistCallBack(adsExistCallBack);
            // end 页广告
        }
        if (isLoadAD) {
            // When a description advertisement appears and no description page was added (the
            // story has no HTML), the page is inserted at 1 with its WebView hidden, so only the
            // ad shows. Index 1 exists because without HTML the cover is always at 0.
            advertiseShow = new AdvertiseShow() {

                @Override
                public void advertiseShowing(RelativeLayout view,
                                             int position) {
                    // 有广告插入时，若简介页未添加，则添加简介页并隐藏网页内容
                    adsViewInDes
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                    if (!isAddStoryDes) {
                        v.findViewById(R.id.web_player_lyric).setVisibility(View.GONE);
                        pagerList.add(1, v);
                        isAddStoryDes = true;
                        initDot();
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            adsViewInDes.setAdvertiseShow(advertiseShow);
        }
        // Clicks on a description advertisement are forwarded to its view with the word
        // advertisement type.
        if (advertiseClick == null) {
            advertiseClick = new AdvertiseClick() {

                @Override
                public void advertiseOnClick(
                        AdvertiseResponseDTO res, int adsType) {
                    adsViewInDes.clickAdvertise(res,
                            WORD_AD_TYPE);
                }
            };
        }
        adsViewInDes.setAdvertiseClick(advertiseClick);
        adsViewInPage.setAdsTitleVisibility(View.INVISIBLE);
        //设置圆点
        initDot();
    }

    /**
     * 清除广告相关的信息
     */
    private void clearCallback() {
        // Only the show and exist callbacks are detached here; the views themselves are dropped
        // with the old pages.
        if (adsViewInDes != null) {
            adsViewInDes.setAdvertiseShow(null);
            adsViewInDes = null;
        }
        if (adsViewInPage != null) {
            adsViewInPage.setAdsExistCallBack(null);
            adsViewInPage = null;
        }
    }

    /**
     * 词条广告数据加载
     */
    private void loadWordAD() {

        // The result callback is built once and reused; on success it fills whichever adsViewInDes
        // is current when the result arrives. A null list only clears advertiseInfos, and a
        // failure marks the word advertisement as not loaded.
        if (advertiseLoadResult == null) {
            advertiseLoadResult = new IAdvertiseLoadResult() {

                @Override
                public void success(List<AdvertiseResponseDTO> infos) {
                    advertiseInfos = infos;
                    if (infos != null) {
                        loadWordADSuccess = true;
                        // 清除广告区域老广告
                        adsViewInDes.clearOldAdvertiseView();

                        adsViewInDes.FillDataByContentPage(infos,
                                WORD_AD_TYPE);
                    }
                }

                @Override
                public void faild(String errMsg) {
                    loadWordADSuccess = false;
                    LogUtils.getInst().logE("zhu", "广告加载失败");

                }
            };
        }
        AdvertiseLoadManager.loadAdvertiseInfos(

                getActivity(), WORD_AD_TYPE, 1,
                advertiseLoadResult);
    }

    /**
     * 设置圆点
     */
    private void initDot() {
        // The dot views are built once and added to mPointGroup; if the group has been emptied,
        // the array is dropped and three new dots are built.
        if (imagePoints == null) {
            initDotView();
        } else {
            if (mPointGroup.getChildCount() == 0) {
                if (imagePoints.length > 0) {
                    for (int i = 0; i < imagePoints.length; i++) {
                        imagePoints[i] = null;
                    }
                }
                imagePoints = null;
                initDotView();
            }
        }
        /**最多显示三个点**/
        int number;
        if (pagerList.size() > 3) {
            number = 3;
        } else {
            number = pagerList.size();
        }
        // Dot 0 starts selected because a rebuild returns the pager to page 0.
        for (int i = 0; i < number; i++) {
            if (i == 0) {
                imagePoints[i].setBackgroundResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "point_selected"));
            } else {
                imagePoints[i].setBackgroundResource(R.drawable.point_normal);
            }
            imagePoints[i].setVisibility(View.VISIBLE);
        }
        // Dots beyond the page count are hidden: with 2 pages dot 2 is hidden, with 3 or more none
        // are.
        for (int i = pagerList.size(); i < 3; i++) {
            imagePoints[i].setVisibility(View.GONE);
        }
    }

    /**
     * 初始化圆点控件
     */
    private void initDotView() {
        // Always exactly three dots of 30 by 30 pixels with 5 pixel side margins, sharing one
        // LayoutParams object.
        imagePoints = new ImageView[3];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
        params.setMargins(5, 0, 5, 0);
        for (int i = 0; i < imagePoints.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(params);
            imagePoints[i] = imageView;
            mPointGroup.addView(imagePoints[i]);
        }
    }

    /**
     * ViewPager滑动监听
     * 声明一个手势监听器去监听简介页的滑动坐标，上下滑动时停止轮播
     */
    private void addViewPagerListener() {
        // The detector is built once and reused, while a touch listener forwarding to it is
        // attached to each new description WebView.
        if (detector == null) {
            detector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {

                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A single tap on the description toggles the play controls, as the page click
                    // listener does on other pages; returning false keeps the WebView's own touch
                    // handling.
                    if (btnPlayArea.isShown()) {
                        btnPlayArea.setVisibility(View.GONE);
                    } else {
                        btnPlayArea.setVisibility(View.VISIBLE);
                    }
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    LogUtils.getInst().logI("MVPScroll", "distanceY:" + distanceY);
                    // Vertical scrolling of more than 1 pixel per event cancels auto-advance, so
                    // the pager no longer turns away from text being scrolled.
                    if ((distanceY > 1 || distanceY < -1) && scheduleAtFixedRate != null) {
                        scheduleAtFixedRate.cancel(true);
                        scheduleAtFixedRate = null;
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }

        webLyric.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    /**
     * @param view 视图
     */
    private void updateView(View view) {
        // 判断是否有定时关闭功能，进入播放页面后显示图标
        if (getTimerSp()) {
            timer.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "timing_selected"));
        } else {
            timer.setImageResource(R.drawable.time_selector);
        }
        // The timer icon is refreshed even without a story; everything below needs both mStory and
        // the root view.
        if (mStory == null || view == null) {
            return;
        }
        updateNumView(view);

        Activity activity = getActivity();
        // Stops once the fragment is detached or its activity is finishing, before casting to
        // AudioPlayActivity to set the page title.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof AudioPlayActivity) {
            AudioPlayActivity playActivity = (AudioPlayActivity) activity;
            playActivity.setPageTitle(mStory.getName());
        }

        setupMode(mPlayController.getPlayMode(), false);
        setupPlayBtn(mPlayController.getPlayState());
        updateReviewRegion(view);
    }

    /**
     * 获取图片
     *
     * @param story
     */
    private void getStoryCover(AudioPlayStoryDTO story) {
        // The previous bitmap is recycled before any lookup, so storyCover only refers to the
        // current story's cached cover or is null.
        if (storyCover != null) {
            storyCover.recycle();
            storyCover = null;
        }
        if (story == null || story.getId() == null) {
            return;
        }
        // Stories with a cover URL and an id not starting with ITOLD_ get their cover from the
        // network in instantiateItem; only the rest read cached bytes from ImageDBService.
        if (!story.getId().startsWith("ITOLD_") && !TextUtils.isEmpty(story.getCoverUrl())) {
            return;
        }
        //从本地缓存读取封面
        if (dbService == null) {
            dbService = new ImageDBService(getActivity());
        }
        byte[] thumb = dbService.getImageCache(story.getId());
        if (thumb != null) {
            storyCover = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        }
    }


    /**
     * 更新下载、分享、收藏、点赞、评论数
     *
     * @param view 视图
     */
    private void updateNumView(View view) {
        // Counts come from mStory, so callers change the in-memory counts first and then call
        // this; StoryUtil turns each count into display text.
        if (mStory == null || view == null) {
            return;
        }
        mDownloadView.setText(StoryUtil.getDownloadCountStr(mStory.getDownloadCount()));
        mShareTextView.setText(StoryUtil
                .getShareCountStr(mStory.getShareCount()));
        mCollectView.setText(StoryUtil
                .getCollectCountStr(mStory.getCollectCount()));
        mPraiseView.setText(StoryUtil.getPraiseCountStr(mStory.getPraiseCount()));
        mCommentView.setText(StoryUtil.getCommentCountStr(mStory
                .getCommentCount()));
    }

    /**
     * 更新状态栏信息
     *
     * @param view 视图
     */
    private void updateReviewRegion(View view) {

        // Recomputes every operation button from the current story and user; it runs after each
        // count change and operation result so the enabled state follows mStory.
        if (mStory == null || view == null || TextUtils.isEmpty(mStory.getId())) {
            return;
        }
        // 审核脚本无需显示操作信息
        if (comFrom == 2) {
            initStoryOperateStatus(false);
            return;
        }
        // Stories with ITOLD_ ids are always disabled; stories whose status is not 1 are enabled
        // only for a logged-in user with the create-media permission.
        UserInfo info = BBStoryApplication.getInst().getUserInfo();
        //控制按钮显示状态
        if (mStory.getId().startsWith("ITOLD_") || (mStory.getStatus() != 1 && (info == null || !info.ismMVPCreateMediaPermission()))) {
            //禁用按钮
            initStoryOperateStatus(false);
        } else {
            //显示按钮
            initStoryOperateStatus(true);
            // Download is disabled once the story is downloaded or when it has no media URL.
            // Collect and praise only disable themselves here once set; actionFinish clears the
            // flags if the server call failed.
            if (downLoadData.isDownLoad(mStory.getId()) || TextUtils.isEmpty(mStory.getMediaUrl())) {
                imagDownload.setImageResource(R.drawable.download_selected);
                llDownload.setEnabled(false);
            } else {
                imagDownload.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "download_normal"));
                llDownload.setEnabled(true);
            }
            if (mStory.isHasCollected()) {
                imageCollect.setImageResource(R.drawable.collect_selected);
                llCollect.setEnabled(false);
            } else {
                imageCollect.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "collect_normal"));
                llCollect.setEnabled(true);
            }
            if (mStory.isHasPraised()) {
                imagePraise.setImageResource(R.drawable.praise_selected);
                llPraise.setEnabled(false);
            } else {
                imagePraise.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "praise_normal"));
                llPraise.setEnabled(true);
            }
        }

        // An open encrypted category disables sharing on top of the state above, and
        // setAuthorStatus then applies payment permissions last.
        CategoryEncryptedDialog.CategoryEncryptedStatus categoryEncryptedStatus = CategoryEncryptedDialog.getInstance(getActivity())
                .getCategoryEncryptedStatus(mStory.getCategoryId());
        // 分类打开，没显示分享按钮
        if (categoryEncryptedStatus == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
            imageShared.setImageResource(R.drawable.share_select);
            llShared.setEnabled(false);
        }
        updateNumView(view);
        // 设置分享，下载，收藏，点赞权限
        setAuthorStatus();
    }

    //初始化操作按钮状态
    private void initStoryOperateStatus(boolean canUsed) {
        // Enabled buttons use themed normal icons and disabled ones use fixed selected icons; gift
        // is only enabled or disabled. mReportTV is still null during initView's first call
        // because updateViewPagerData creates it later.
        imagDownload.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(getActivity(), "download_normal") : R.drawable.download_selected);
        llDownload.setEnabled(canUsed);
        imageCollect.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(getActivity(), "collect_normal") : R.drawable.collect_selected);
        llCollect.setEnabled(canUsed);
        imagePraise.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(getActivity(), "praise_normal") : R.drawable.praise_selected);
        llPraise.setEnabled(canUsed);
        imageShared.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(getActivity(), "share") : R.drawable.share_select);
        llShared.setEnabled(canUsed);
        imageComment.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(getActivity(), "comment") : R.drawable.comment_select);
        llComment.setEnabled(canUsed);
        llGift.setEnabled(canUsed);
        if (mReportTV != null) {
            if (canUsed) {
                mReportTV.setVisibility(View.VISIBLE);
            } else {
                mReportTV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据状态设置按钮
     *
     * @param state 播放状态
     */
    private void setupPlayBtn(MediaPlayerService.State state) {
        // Only the Playing state shows the pause icon; any other state shows play.
        if (state == MediaPlayerService.State.Playing) {
            mCtrlPausePlay.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "pause_play_selector"));
        } else {
            mCtrlPausePlay.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "play_song_selector"));
        }

    }

    /**
     * 根据状态设置播放模式
     *
     * @param mode 播放模式
     */
    private void setupMode(PlayController.Mode mode, boolean show) {
        // Each of the three modes maps to an icon and a name string; show is true only from the
        // mode button, so the toast appears only when the user changes mode.
        int res = 0;
        if (mode == PlayController.Mode.ListCycle) {
            res = R.string.play_mode_list;
            mModeView.setImageResource(R.drawable.loop);
        } else if (mode == PlayController.Mode.Random) {
            res = R.string.play_mode_random;
            mModeView.setImageResource(R.drawable.shuffle);
        } else if (mode == PlayController.Mode.Repeat) {
            res = R.string.play_mode_repeat;
            mModeView.setImageResource(R.drawable.single_cycle);
        }
        if (show) {
            Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Pause and play each send the package-specific play action after changing the state, so
        // other receivers of that action learn of the change.
        if (v.getId() == R.id.ctrl_pause_play) {
            if (mPlayController.getPlayState() == MediaPlayerService.State.Playing) {
                mPlayController.pause(false);
                Intent playIntent = new Intent(MediaPlayerService.NOTIFYITION_PLAY_ACTION + getActivity().getPackageName());
                getActivity().sendBroadcast(playIntent);
            } else {
                mPlayController.play(false);
                Intent playIntent = new Intent(MediaPlayerService.NOTIFYITION_PLAY_ACTION + getActivity().getPackageName());
                getActivity().sendBroadcast(playIntent);
            }

        } else if (v.getId() == R.id.ctrl_previous) {
            // Navigation is off in audit mode. The story and page are refreshed only when the
            // controller returns a story with a different id than the one shown.
            if (comFrom != 2) {
                PlayControllerDTO pre = mPlayController.previous();
                if (pre != null && !pre.getId().equals(mStory.getId())) {
                    mStory = sDBService.getAudioPlayStory(pre.getId());
                    mHandler.sendEmptyMessage(1);
                }
            }
        } else if (v.getId() == R.id.ctrl_next) {
            if (comFrom != 2) {
                PlayControllerDTO next = mPlayController.next(true);
                if (next != null && !next.getId().equals(mStory.getId())) {
                    mStory = sDBService.getAudioPlayStory(next.getId());
                    mHandler.sendEmptyMessage(1);
                }
            }
        } else if (v.getId() == R.id.play_mode) {
            PlayController.Mode mode = mPlayController.changeMode();
            setupMode(mode, true);
        } else if (v.getId() == R.id.ll_praise) {

            // Praise is optimistic: the flag and count change before the server answers, and
            // actionFinish undoes both if the call fails. Collect below works the same way.
            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
                return;
            }
            if (mStory != null) {
                StoryOperateUtils.likedStory(getActivity(), mStory.getId(),
                        mStory.isHasPraised(), mStory.getPraiseCount(), this);
                mStory.setHasPraised(true);
                mStory.setPraiseCount(mStory.getPraiseCount() + 1);
                updateReviewRegion(getView());
            }
        } else if (v.getId() == R.id.ll_collect) {

            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
                return;
            }

            if (mStory != null) {
                StoryOperateUtils.favoriteStory(getActivity(), mStory.getId(),
                        mStory.isHasCollected(), mStory.getCollectCount(), this);
                mStory.setHasCollected(true);
                mStory.setCollectCount(mStory.getCollectCount() + 1);
                updateReviewRegion(getView());
            }
        } else if (v.getId() == R.id.ll_download) {
            // The download starts only when the network check for download_story reports valid;
            // the count rises at once and actionFinish lowers it again on failure.
            NetValidDialog.netValid(getActivity(), "download_story", new NetValidDialog.NetValid() {

                @Override
                public void netValid(String type, boolean isValid) {
                    if ("download_story".equals(type) && isValid) {

                        DownloadStoryDTO ddto = new DownloadStoryDTO();
                        ddto.setId(mStory.getId());
                        ddto.setMediaType(StoryUtil.MediaType.audio.value());
                        ddto.setMediaUrl(mStory.getMediaUrl());

                        StoryOperateUtils.downloadStory(getActivity(),
                                ddto,
                                mStory.getDownloadCount(), StoryPlayerFragment.this);
                        mStory.setDownloadCount(mStory.getDownloadCount() + 1);
                        updateReviewRegion(getView());
                    }
                }
            });
        } else if (v.getId() == R.id.ll_share) {

            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
                return;
            }

            shareStory();
        } else if (v.getId() == R.id.ll_comment) {
            // The comment screen is keyed by the current story id.
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            intent.putExtra("storyId", mStory.getId());
            startActivity(intent);
        } else if (v.getId() == R.id.ll_gift) {
            // Gifting requires login; the creator's name and id come from the stored
            // StoryExpandDTO for this story.
            if (!ILoginService.getIntance().isUserLogin()) {// 判断是否已登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }
            StoryExpandDTO story = sDBService.queryStory(mStory.getId());
            Intent intent = new Intent(getActivity(), SelectGiftActivity.class);
            intent.putExtra("storyId", mStory.getId());
            intent.putExtra("storyAuthor", story.getCreatorNickName());
            intent.putExtra("storyAuthorId", story.getCreatorId());
            startActivity(intent);
        } else if (v.getId() == R.id.timer) {
            showPickerDialog();
        } else if (v.getId() == R.id.report_imageview) {
            showReportDialog();
        }
    }

    /**
     * 准备发送分享
     */
    private void shareStory() {

        // Sharing needs two results before the dialog appears: the share image cached locally and
        // the share text set by dealShare. Each sets its flag and calls showShareDialog, which
        // opens the dialog only when both are 1.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {

            Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
            return;

        }
        // 显示分享
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
        }

        if (!shareDialog.checkSupportShare()) {
            BaseToast.getInstance(getActivity(),
                    getString(R.string.share_local_not_support)).show();
            return;
        }
        if (mStory == null) {// 内容不对(不显示分享)
            LogUtil.newInstance(getActivity()).info(
                    getString(R.string.share_error));
            return;
        }

        // 等待分享信息获取
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.share_info_get));
        }
        progressDialog.show();

        // 下载对应的分享图片
        String shareImageUrl = null;
        if (mStory.getCoverUrl() != null) {
            shareImageUrl = UrlHelpers.getThumbImageUrl(mStory
                            .getCoverUrl(),
                    FileServicerType.mvpPic);
        }
        if (!TextUtils.isEmpty(shareImageUrl) &&
                shareImageUrl.startsWith("http://")) {
            // 图片的本地保存路径
            String saveLocation = FileCache
                    .getInstance(getActivity())
                    .getLocalFileAbsoluteName(shareImageUrl,
                            FileCache.FileEnum.IMAGE);
            File imagefile = new File(saveLocation);
            // A cached non-empty file counts as ready, while an empty or missing file triggers a
            // download. A failed download also calls success, so sharing goes ahead without the
            // image instead of waiting on the progress dialog.
            if (imagefile != null
                    && imagefile.exists()) {
                if (imagefile.length() > 0) {
                    loadImgStatus = 1;
                    showShareDialog(progressDialog, shareDialog);

                } else {
                    if (picDownloadListener == null) {
                        picDownloadListener = new DownloadListener() {

                            @Override
                            public void success(
                                    String srcUrl, String saveLocation) {
                                loadImgStatus = 1;

                                showShareDialog(progressDialog, shareDialog);
                            }

                            @Override
                            public void setDownloadedSize(
                                    float downloadedSize) {

                            }

                            @Override
                            public void setDownAllSize(
                                    float downLoadAllSize) {

                            }

                            @Override
                            public void failed(String srcUrl, Exception e) {
                                success(srcUrl, null);
                            }
                        };
                    }
                    DownloadService.getInstance()
                            .executeDownloadTask(shareImageUrl,
                                    saveLocation,
                                    picDownloadListener);
                }

            } else {
                if (picDownloadListener == null) {
                    picDownloadListener = new DownloadListener() {

                        @Override
                        public void success(String srcUrl,
                                            String saveLocation) {
                            loadImgStatus = 1;

                            showShareDialog(progressDialog, shareDialog);
                        }

                        @Override
                        public void setDownloadedSize(float downloadedSize) {

                        }

                        @Override
                        public void setDownAllSize(float downLoadAllSize) {

                        }

                        @Override
                        public void failed(String srcUrl, Exception e) {
                            success(srcUrl, null);
                        }
                    };
                }
                DownloadService.getInstance()
                        .executeDownloadTask(shareImageUrl,
                                saveLocation, picDownloadListener);
            }
        } else {

            loadImgStatus = 1;

            showShareDialog(progressDialog, shareDialog);
        }

        /**
         * 准备短连接
         * */

        String appid = AppSystem.getInstance().getAppId();

        // The shared link is built from the story id and app id, with a fixed host for one package
        // name and Constants.HTTP_BASE otherwise.
        String storyId = mStory.getId();
        String longUrl = "";
        if (AppSystem.getInstance()
                .getPackageName()
                .equals("com.jh.bbstory")) {
            longUrl = "http://story.app.example//Story/GetShared?svid=" + storyId + "&appId=" + appid; // 分享出去的连接

        } else {
            longUrl = Constants.HTTP_BASE
                    + "/Story/GetShared?svid=" + storyId + "&appId=" + appid; // 分享出去的连接
        }
        // 获取短连接
        dealShare(longUrl, storyId);

        // dealShare has already run synchronously with the long link, so the text flag is set by
        // now; this callback rebuilds the share text around whatever link the share view supplies.
        shareDialog
                .setGetShortUrlContent(new IshareView.IShareShortUrlContent() {
                    @Override
                    public String getShareShortUrlContent(
                            String shortUrl, String shareImageUrl,
                            String shareTitle, String shareContent,
                            String shareMessage, String shareAppName,
                            int shareId) {

                        String resultShortUrl = "";
                        resultShortUrl = orgShareContent(shortUrl, shareTitle, shareAppName).toString();
                        System.out.println("--shorturlbbs:"
                                + shortUrl);
                        return resultShortUrl;
                    }
                });
        // 准备分享End

    }

    /**
     * 处理分享获取到的短链接
     *
     * @param shortUrl
     * @param storyId  当前播放的id
     */
    private void dealShare(String shortUrl, String storyId) {
        // 只有分享内容的id和当前的播放内容字段相符合时，才展示分享
        if (mStory.getId().equals(storyId)) {
            // storyId comes from mStory in shareStory, so the check passes for that call. The
            // share text embeds the given link, or an empty string for null; a successful share is
            // recorded and closes the dialog, and a failure only closes it.
            String sUrl = shortUrl;
            String shareWebPageUrl = sUrl == null ? "" : sUrl;
            String shareTitle = mStory.getName();
            String shareImageUrl = UrlHelpers
                    .getThumbImageUrl(mStory
                                    .getCoverUrl(),
                            FileServicerType.mvpPic);
            String shareAppname = getResources().getString(R.string.app_name);
            StringBuffer shareContent = orgShareContent(shareWebPageUrl, shareTitle, shareAppname);

            shareDialog.setShareContent(shareWebPageUrl,
                    shareTitle, shareContent.toString(),
                    shareImageUrl, null, shareAppname,
                    new ShareView.shareResult() {

                        @Override
                        public void success(String AppName) {
                            // 收集分享信息
                            collectShareInfo(AppName, shareWebPageUrl);
                            dissmissShareDialog(shareDialog);
                        }

                        @Override
                        public void faild() {
                            dissmissShareDialog(shareDialog);

                        }

                        @Override
                        public void cancle() {
                        }
                    });
            loadShortUrlStatus = 1;

            showShareDialog(progressDialog, shareDialog);
        }
    }

    private StringBuffer orgShareContent(String shareWebPageUrl, String shareTitle, String shareAppname) {
        // Builds one fixed sentence: the app name between # marks, the title in book-title
        // brackets, then the link appended directly.
        StringBuffer shareContent = new StringBuffer();
        shareContent.append("我正在用#");
        shareContent.append(shareAppname);
        shareContent.append("#播放《");
        shareContent.append(shareTitle);
        shareContent.append("》,你也试试吧。");
        shareContent.append(shareWebPageUrl);
        return shareContent;

    }

    private void dissmissShareDialog(ShareDialog shareDialog) {
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and for setProgress calls alike. Progress becomes ms through the
        // cached duration: 500 of 1000 on a 120000 ms story is 60000 ms. Past the free limit, a
        // playing story is paused, the pay dialog opens and the bar is pinned; that pinning call
        // re-enters here at the limit, which truncation keeps within the check.
        int position = (int) (duration * (progress * 1f / MAX_SEEKBAR_LENGTH));
        PlayControllerDTO dto = PlayController.getInstance().getCurrentPlayStory();
        int controlPos = PayManager.getInstance().getFreeSecondes(dto.getCategoryId(), dto.getId());
        if (controlPos == -1 || controlPos >= position / 1000) {
            mPlayTime.setText(formatTime(position));
        } else {
            if (mPlayController.getPlayState() == MediaPlayerService.State.Playing) {
                mPlayController.pause(false);
                PayManager.getInstance().showPayDialog(getActivity(), dto.getId(), dto.getCategoryId(), dto.getName(), dto.getCoverUrl(), true);
                mSeekBar.setProgress((int) (controlPos * 1000 * 1000 / duration));
                mPlayTime.setText(formatTime(controlPos * 1000));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reads the bar's final progress, which the free-limit check may have pinned during the
        // drag, and seeks only on release, so dragging alone just updates the time label.
        int progress = seekBar.getProgress();
        int position = (int) (duration * (progress * 1f / MAX_SEEKBAR_LENGTH));
        mPlayController.seek(position);
        isTracking = false;
    }


    @Override
    public void onPlayCompleted(PlayControllerDTO story) {
        // Fills the bar on completion; the try/catch keeps an exception from setProgress out of
        // the controller callback.
        if (mSeekBar != null) {

            try {
                mSeekBar.setProgress(MAX_SEEKBAR_LENGTH);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPlayError(PlayControllerDTO story) {

    }

    @Override
    public void onPlayStateChanged(MediaPlayerService.State state) {
        setupPlayBtn(state);
    }

    @Override
    public void onProgressChanged(long duration, long position, int bufferPercent) {
        // The duration is cached for the seek-bar conversions even while the user is dragging.
        this.duration = duration;
        if (!isTracking) {
            if (duration != 0) {
                PlayControllerDTO dto = PlayController.getInstance().getCurrentPlayStory();
                int controlPos = PayManager.getInstance().getFreeSecondes(dto.getCategoryId(), dto.getId());
                if (controlPos == -1 || controlPos >= position / 1000) {
                    // Long arithmetic converts position to bar progress: 30000 of 120000 ms gives
                    // 1000 * 30000 / 120000 = 250.
                    mSeekBar.setProgress((int) (MAX_SEEKBAR_LENGTH * position / duration));
                    mPlayTime.setText(formatTime((int) position));
                    mTotalTime.setText(formatTime((int) duration));
                    //记录播放
                    if (position > 5 * 1000 && position < 6 * 1000) {
                        // A play is reported once per story per fragment, when a callback lands
                        // strictly between 5 and 6 seconds; storyids then holds true for that id.
                        if (mStory != null && (storyids.get(mStory.getId()) == null
                                || !storyids.get(mStory.getId()))) {
                            storyids.put(mStory.getId(), true);
                            StoryOperateUtils.statisticStoryPlay(mStory.getId(), 1,
                                    System.currentTimeMillis(), 0, 0);
                        }
                    }
                } else {
                    // Same limit as in onResume: with 30 free seconds, a position of 31500 ms
                    // counts as 31 seconds and exceeds it, so playback pauses and the bar is
                    // pinned at 30 * 1000 * 1000 / duration.
                    if (mPlayController.getPlayState() == MediaPlayerService.State.Playing) {
                        mPlayController.pause(false);
                        PayManager.getInstance().showPayDialog(getActivity(), dto.getId(), dto.getCategoryId(), dto.getName(), dto.getCoverUrl(), true);
                        mSeekBar.setProgress((int) (controlPos * 1000 * 1000 / duration));
                        mPlayTime.setText(formatTime(controlPos * 1000));
                    }
                }
            } else {
                // A duration of 0 means the length is not known yet; the bar stays at the start
                // and no division by it happens.
                mSeekBar.setProgress(0);
            }

        }
    }

    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss once the whole seconds exceed 3600, with each
     * part padded to two digits: 3725000 gives 01:02:05, while exactly 3600000 stays short as
     * 60:00.
     */
    private String formatTime(int mesc) {
        int hour, minutes, seconds;

        minutes = seconds = hour = 0;

        if (mesc / 1000 > 3600) {
            hour = (mesc / 1000) / 3600;
            minutes = ((mesc / 1000) - (hour * 3600)) / 60;
            seconds = ((mesc / 1000) - (hour * 3600)) % 60;
        } else {
            minutes = (mesc / 1000) / 60;
            seconds = (mesc / 1000) % 60;
        }
        String hourStr;
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = hour + "";
        }

        String minutesStr;
        if (minutes < 10) {
            minutesStr = "0" + minutes;
        } else {
            minutesStr = minutes + "";
        }

        String secondsStr;
        if (seconds < 10) {
            secondsStr = "0" + seconds;
        } else {
            secondsStr = seconds + "";
        }

        if (mesc / 1000 > 3600) {
            return hourStr + ":" + minutesStr + ":" + secondsStr;
        } else {
            return minutesStr + ":" + secondsStr;
        }
    }

    @Override
    public void onPlayStoryChanged(PlayControllerDTO story) {
        // On a new story the pages, dots and ads are rebuilt, the adapter recreates every page
        // (getItemPosition returns POSITION_NONE), the buttons refresh and the pager returns to
        // page 0; auto-advance restarts only if it had been cancelled.
        if (story != null) {
            mStory = sDBService.getAudioPlayStory(story.getId());
            updateViewPagerData(true);
            adapter.notifyDataSetChanged();
            updateView(getView());
            //  viewPager切换至第一页面
            setViewPagerFirstPage();
            setViewpagerAutoPlay(5);
        }

    }

    @Override
    public void actionFinish(boolean result, StoryOperateUtils.StoryOperateType type) {
        // Rolls back onClick's optimistic changes when an operation failed: the download count by
        // one, and praise or collect only while its flag is still set, so a repeated failure
        // report cannot lower the count twice.
        if (!result && type == StoryOperateUtils.StoryOperateType.download) {
            mStory.setDownloadCount(mStory.getDownloadCount() - 1);
        }
        if (!result && type == StoryOperateUtils.StoryOperateType.praise && mStory.isHasPraised()) {
            mStory.setHasPraised(false);
            mStory.setPraiseCount(mStory.getPraiseCount() - 1);
        }
        if (!result && type == StoryOperateUtils.StoryOperateType.collect && mStory.isHasCollected()) {
            mStory.setHasCollected(false);
            mStory.setCollectCount(mStory.getCollectCount() - 1);
        }
        updateReviewRegion(getView());
    }

    private void showPickerDialog() {
        // The dialog and its wheels are built once; later calls only reselect items and show it
        // again.
        if (mTimerPicker == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.timer_selector, null);
            mValue = (WheelView) view.findViewById(R.id.value);

            // 61 labels: index 0 is the no-limit text and each index i from 1 shows i.
            String[] value = new String[MAX_MINUTE + 1];
            value[0] = "不限";
            for (int i = 1; i < value.length; i++) {
                value[i] = String.valueOf(i);
            }
            mValue.setAdapter(new ArrayWheelAdapter<String>(value));

            mType = (WheelView) view.findViewById(R.id.type);
            mType.setAdapter(new ArrayWheelAdapter<String>(TYPES));
            view.findViewById(R.id.chooselables_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTimerPicker.isShowing()) {
                        mTimerPicker.dismiss();
                    }
                }
            });
            view.findViewById(R.id.chooselables_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTimerPicker.isShowing()) {
                        mTimerPicker.dismiss();
                        setTimer(mValue.getCurrentItem(), mType.getCurrentItem());
                    }
                }
            });

            mTimerPicker = new Dialog(getActivity(), R.style.ChooseLablesDialog);
            mTimerPicker.setContentView(view, new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        PlayController.PLAY_CTRL_TYPE type = mPlayController.getPlayControlType();
        int value = mPlayController.getPlayControlValue(type);
        int itype;
        // PLAY_NULL and any other type select the count entry of the type wheel.
        switch (type) {
            case PLAY_COUNT:
                itype = TYPE_COUNT;
                break;
            case PLAY_TIMER:
                itype = TYPE_MINUTE;
                break;
            case PLAY_NULL:
                itype = TYPE_COUNT;
                break;
            default:
                itype = TYPE_COUNT;
                break;
        }
        // Without an active flag the wheels reset to count with no limit; otherwise they show the
        // controller's current type and value, the value used directly as the wheel index.
        if (getTimerSp()) {
            mType.setCurrentItem(itype);
            mValue.setCurrentItem(value);
        } else {
            mType.setCurrentItem(TYPE_COUNT);
            mValue.setCurrentItem(0);
        }
        mTimerPicker.show();
    }

    private void clearTimer() {
        timer.setImageResource(R.drawable.time_selector);
        Toast.makeText(BBStoryApplication.getInst(), R.string.play_timer_clear, Toast.LENGTH_SHORT).show();
    }


    private void setTimer(int valueIndex, int typeIndex) {
        // Index 0 cancels only the limit of the chosen type, but always clears the icon and the
        // persisted flag.
        if (valueIndex == 0) {
            if (typeIndex == 0) {
                mPlayController.cancelPlayCount();
            } else if (typeIndex == 1) {
                mPlayController.cancelPlayTimer();
            }
            clearTimer();
            setTimerSp(false);

        } else if (valueIndex > 0 && valueIndex < 61) {
            // Any new limit first cancels both kinds, so at most one count or timer is set by this
            // method.
            mPlayController.cancelPlayCount();
            mPlayController.cancelPlayTimer();

            setTimerSp(true);
            timer.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "timing_selected"));
            if (typeIndex == 0) {
                // The count given to the controller is one more than the chosen number, while the
                // toast shows the chosen number: picking 3 calls setPlayCount(4).
                mPlayController.setPlayCount(valueIndex + 1);
                Toast.makeText(BBStoryApplication.getInst(), String.format(getString(R.string.play_timer_setup_count), valueIndex), Toast.LENGTH_SHORT).show();
            } else if (typeIndex == 1) {
                mPlayController.setPlayTimer(valueIndex);
                Toast.makeText(BBStoryApplication.getInst(), String.format(getString(R.string.play_timer_setup_minute), valueIndex), Toast.LENGTH_SHORT).show();
            }
            // Registers the listener that resets the icon and flag when the controller reports
            // timeOut.
            setTimerListener();
        }
    }

    private void setTimerListener() {
        if (timerChangeListener == null) {
            // Built once; on timeout it clears the timer icon and persisted flag and switches the
            // main button to the play icon.
            timerChangeListener = new PlayController.TimerChangeListener() {
                @Override
                public void timeOut() {

                    clearTimer();
                    setTimerSp(false);
                    mCtrlPausePlay.setImageResource(ThemeUtil.getInstance().getDrawableResId(getActivity(), "play_song_selector"));

                }
            };
        }
        mPlayController.setTimerChangeListener(timerChangeListener);
    }

    private void setTimerSp(boolean b) {
        // commit writes synchronously, so getTimerSp sees the new value at once; both methods load
        // the preferences lazily from the application context.
        if (timerPreferences == null) {
            timerPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        }
        SharedPreferences.Editor edit = timerPreferences.edit();
        edit.putBoolean(HAS_TIMER, b);
        edit.commit();
    }

    private boolean getTimerSp() {
        if (timerPreferences == null) {
            timerPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        }
        return timerPreferences.getBoolean(HAS_TIMER, false);
    }

    // 收集收听分享信息
    private void collectShareInfo(String appName, String shareWebPageUrl) {
        // Records the share with way 1, the current story id and the app id, and submits the task
        // through executeTaskIfNotExist.
        ShareInfoDTO shareInfo = new ShareInfoDTO();
        shareInfo.setDescription(appName);
        shareInfo.setLink(shareWebPageUrl);
        shareInfo.setStoryId(mStory.getId());
        shareInfo.setWay(1);
        shareInfo.setAppId(AppSystem.getInstance().getAppId());
        CollectShareInfoTask collectShareInfoTask = new CollectShareInfoTask(shareInfo, getActivity(), mStory.getShareCount());
        if (updateStoryShareCallBack == null) {
            updateStoryShareCallBack = new CollectShareInfoTask.IUpdateStoryShareCallBack() {
                @Override
                public void notifyShareCount(String storyId, int shareCount) {

                    if (sDBService == null) {
                        sDBService = new StoryDBService(getActivity());
                    }
                    // The database stores the count the task reports plus one. The in-memory story
                    // and counts are updated only if it is still the shared story; otherwise the
                    // controller's play list is reset.
                    sDBService.updateStoryShareCount(storyId, shareCount + 1);
                    //更新UI界面

                    if (mStory.getId().equals(storyId)) {
                        mStory.setShareCount(mStory.getShareCount() + 1);
                        updateNumView(view);
                    } else {
                        mPlayController.resetPlayList();
                    }
                }
            };
        }
        collectShareInfoTask.setCallback(updateStoryShareCallBack);
        ConcurrenceExcutor.getInstance()
                .executeTaskIfNotExist(collectShareInfoTask);
    }

    /**
     * 显示对应的分享框
     * <br/> 注意对应的分享，需要同时异步任务结束才会显示
     *
     * @param dialog
     * @param shareDialog
     */
    private void showShareDialog(ProgressDialog dialog, Dialog shareDialog) {

        // Opens only when both flags are 1 and the progress dialog is still showing; the flags
        // reset at that moment so the next share starts from zero.
        if (loadImgStatus == 1 && loadShortUrlStatus == 1) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    loadImgStatus = 0;
                    loadShortUrlStatus = 0;

                    shareDialog.show();
                }
            }
        }
    }

    /**
     * 查看是否显示举报窗
     */
    public void showReportDialog() {
        // The dialog is built once for the story id current at the first call and reused
        // afterwards; with no story id nothing shows.
        if (mReportDialog == null && mStory != null && mStory.getId() != null) {

            mReportDialog = new StoryReportDialog(getActivity(), mStory.getId());
        }
        if (mReportDialog != null) {
            mReportDialog.show();
        }
    }

    /**
     * ViewPage设置适配
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page views belong to pagerList and are reused, so a view still attached from an
            // earlier instantiation is removed from its pager before being added again.
            View contentView = pagerList.get(position);
            if (contentView.getParent() != null) {
                ((ViewPager) contentView.getParent()).removeView(contentView);
            }

            // 点击事件监听
            if (position != pagerList.size() - 1 || (position == pagerList.size() - 1 && !isLoadADSuccess)) {
                // Every page gets the play-area toggle except the last page when a page
                // advertisement loaded, because that last page is then the advertisement view.
                contentView.setOnClickListener(onClickListener);
            }
            // Page 0 is the cover when isNeedShowCover and otherwise the description; page 1 is
            // the description only after a cover. The cover uses the cached bitmap if present,
            // else a placeholder while PhotoManager loads a screen-sized thumbnail.
            switch (position) {
                case 0:// 封面
                    if (isNeedShowCover) {//显示封面数据
                        if (mStory != null) {
                            //获取本地封面图片
                            getStoryCover(mStory);
                            imagePicture = (ImageView) contentView.findViewById(R.id.iv_player_picture);
                            if (storyCover != null) {//本地图片数据
                                imagePicture.setImageBitmap(storyCover);
                            } else {//网络图片数据
                                imagePicture.setImageResource(R.drawable.default_picture_big);
                                String photoUri = UrlHelpers.getThumbImageUrl(mStory.getCoverUrl() == null ? "" : mStory.getCoverUrl(),
                                        WIDTH_SIZE, HIGHT_SIZE, FileServicerType.mvpPic);
                                PhotoManager.getInstance().loadPhoto(imagePicture, photoUri, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
                            }
                        }
                    } else {//不显示封面数据，但是需要显示简介
                        if (mStory != null && !TextUtils.isEmpty(mStory.getHtml())) {
                            StringBuffer html = new StringBuffer();
                            html.append("<div style=\"word-break:break-all\">");
                            html.append(mStory.getHtml());
                            html.append("</div>");
                            // The description HTML is loaded again each time its page is
                            // instantiated.
                            webLyric.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
                        }
                    }
                    break;
                case 1:// 剧本
                    //显示封面数据
                    if (isNeedShowCover && mStory != null && !TextUtils.isEmpty(mStory.getHtml())) {
                        StringBuffer html = new StringBuffer();
                        html.append("<div style=\"word-break:break-all\">");
                        html.append(mStory.getHtml());
                        html.append("</div>");
                        webLyric.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
                    }
                    break;

            }
            // Added at child index 0 of the container; ViewPager lays out pages by their own
            // positions.
            container.addView(pagerList.get(position), 0);
            return pagerList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pagerList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // 声明一个返回值POSITION_NONE
            // 每次更新后，会重新生成新的对象，而不是继续使用老的对象
            return POSITION_NONE;
        }

        /**
         * 点击事件
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a page toggles the play control area, like a single tap on the
                // description.
                if (btnPlayArea.isShown()) {
                    btnPlayArea.setVisibility(View.GONE);
                } else {
                    btnPlayArea.setVisibility(View.VISIBLE);
                }
            }

        };

    }

    /**
     * On a load error, replaces the page with empty content and shows mErrorText with the
     * load-failed message.
     */
    class WebClient extends WebViewClient {
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            view.loadData("", "text/html", "utf-8");
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(R.string.load_failed);
        }

    }

    /**
     * Its methods are called by the script injected in onPageFinished; only openHref acts, opening
     * links that begin with http in NormalWebActivity through the given context.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;

        }

        public void collImageSrc(String imgUrl, String imgClass) {
        }

        public void collAHref(String href) {
        }

        public void openImage(String img, String imgClass) {

        }

        public void openHref(String href) {

            if (!TextUtils.isEmpty(href) && href.startsWith("http")) {
                CusTomTable ctt = new CusTomTable();
                ctt.setHrefUrl(href);
                NormalWebActivity.startNormalActivity(context, ctt);
            }
        }

        public void bodyClick() {

        }
    }

}
