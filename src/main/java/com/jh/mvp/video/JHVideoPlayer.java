/*
 * Drives one video screen around a VideoView: it picks or creates the view, chains pre-roll ads,
 * the main video and post-roll ads, shows a pause-image ad, and moves to the previous or next
 * story through series lists or the shared PlayController. The state of mAdvertiseController
 * (IDLE, PRE_PLAYING, VIDEO_PLAYING, POST_PLAYING) is shared by everything here. setVideoPath
 * reads it to decide whether to fetch ads, and onCompletion advances it, so callers set the state
 * before calling setVideoPath. The host fragment must forward onPause, onResume,
 * onSaveInstanceState, onDestroy and key events, and onDestroy must be called to stop the timer
 * and receiver.
 */
package com.jh.mvp.video;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.net.GetStoryAPI;
import com.jh.mvp.video.VideoActivity.VideoPlayMode;
import com.jh.mvp.video.controller.MediaController;
import com.jh.mvp.video.controller.VideoAdvertiseController;
import com.jh.mvp.video.controller.VideoAdvertiseController.OnLoadResultListener;
import com.jh.mvp.video.controller.VideoAdvertiseController.VideoAdState;
import com.jh.mvp.video.fragment.VideoPlayerFragment;
import com.jh.mvp.video.util.Bookmarker;
import com.jh.mvp.video.util.Logger;
import com.jh.mvp.video.util.Utils;
import com.jh.mvp.video.widget.RatioLayout;
import com.jh.mvp.video.widget.VideoView;
import com.jh.mvp.video.widget.VideoView.OnBufferOutOfTimeListener;
import com.jh.mvp.video.widget.VideoView.OnVideoStartListener;
import com.jh.net.NetworkUtils;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;

/**
 * setupVideoView registers this object as every listener on each VideoView it creates, so
 * completion, error and prepare callbacks arrive here for ad clips and the main video alike; the
 * ad state tells them apart.
 */
public class JHVideoPlayer implements OnErrorListener, OnCompletionListener, OnVideoStartListener,
        OnPreparedListener, OnBufferingUpdateListener, OnBufferOutOfTimeListener {

    /**
     * onPause sets mResumeableTime to now plus this value; onResume pauses again when the user
     * returns later than that.
     */
    private static final long RESUMEABLE_TIMEOUT = 3 * 60 * 1000; // 3 minutes
    private static final long BLACK_TIMEOUT = 500;
    /**
     * Bundle keys written by onSaveInstanceState and read back in the constructor.
     */
    private static final String KEY_VIDEO_POSITION = "video-position";
    private static final String KEY_RESUMEABLE_TIME = "resumeable-timeout";
    private View mRootView;
    private VideoView mVideoView;
    private Bookmarker mBookmarker;
    /**
     * Registered in the constructor and unregistered in onDestroy; both calls go through mContext.
     */
    private final AudioBecomingNoisyReceiver mAudioBecomingNoisyReceiver;
    private VideoPlayerFragment mVideoPlayerFragment;
    private View mBufferingIndicator;
    private MediaController mMediaController;
    /**
     * Point in time after which a resumed playback is paused again
     */
    private long mResumeableTime = Long.MAX_VALUE;
    /**
     * What is the next position in video this player should start if it can
     */
    private int mVideoPosition = 0;
    /**
     * Position to restore after switching the definition
     */
    private int mTempVideoPosition = 0;

    /**
     * Set by onPause and by a state restore; onResume seeks and restarts only when it is true.
     */
    private boolean mHasPaused = false;
    /**
     * Sent once from the constructor as a broadcast with action SERVICECMD and extra
     * command=pause.
     */
    private static final String CMDNAME = "command";
    private static final String CMDPAUSE = "pause";
    private static final String SERVICECMD = "com.android.music.musicservicecommand";
    /**
     * Path of the main video only. Ad URLs go straight to setVideoPath and are never stored here,
     * so setVideoPath(mVideoPath) always returns to the main video after an ad.
     */
    private String mVideoPath;
    private PlayController mPlayController;
    /**
     * 1-based index into the fragment's URL list: onDefinitionSelected reads entry def-1, and
     * onBufferingOutOfTime suggests switching only when this is not 1.
     */
    private int mDef = 1;// 默认为标清
    private static final int TIMER_PERIOD = 1 * 1000;
    private Timer mTimer;
    /**
     * Divisor that turns the byte counter into KB before it reaches the buffering text.
     */
    private static final int KB = 1 * 1024;
    /**
     * Created with no Looper argument, so it runs on the thread that builds this player. The timer
     * thread posts the per-second KB delta here as a Long in msg.obj, and this updates the
     * buffering text on that thread. onPause and onError drop pending messages.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Long mBytes = (Long) msg.obj;
            String format = String.format(mContext.getString(R.string.video_loading_msg),
                    String.valueOf(mBytes));
            mBufferText.setText(format);
        }
    };
    private View mBufferingProgress;
    private ImageView mBufferFaild;
    private TextView mBufferText;
    /**
     * Makes the pause-image ad report a view only once per video; handleNextVideo clears it.
     */
    private boolean isAdPicShown = false;
    private Context mContext;
    private StoryExpandDTO mStory;
    private StoryDBService mStoryDBService;
    private static final float RATIO_HEIGHT = 720;
    private static final float RATIO_WIDTH = 1280;
    /**
     * 1280 / 720 ≈ 1.78, the ratio given to the pause-ad container in initAdvertise.
     */
    private static final float PAUSE_AD_RATIO = RATIO_WIDTH / RATIO_HEIGHT;
    /**
     * Shared by the ad image, its close button, the ad detail text and the portrait-screen button.
     * The id checks are separate if blocks rather than one else-if chain.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ib_ad_close) {
                // Closing only hides the container; the loaded bitmap stays, so a later pause
                // shows it again without decoding the file.
                mAdContainer.setVisibility(View.GONE);
            } else if (v.getId() == R.id.iv_ad) {
                AdvertiseResponseDTO dto = mAdvertiseController.getCurrentBean();
                // The click is reported only when the controller has a current ad; with none,
                // nothing happens and the container stays visible.
                if (dto == null) {
                    return;
                }
                logAD(21, "图片广告点击", dto);
                AdvertiseOperateManager.getInstance().clickAdvertise(
                        mVideoPlayerFragment.getActivity(), dto, 21);
                mAdContainer.setVisibility(View.GONE);
            }

            // The detail text reports a click only during an ad video. PRE_PLAYING maps to type 19
            // and POST_PLAYING to 20; any other state leaves productType at -1 and nothing is
            // reported.
            if (v.getId() == R.id.tv_ad_detail) {
                AdvertiseResponseDTO currentBean = mAdvertiseController.getCurrentBean();
                if (currentBean == null) {
                    return;
                }
                VideoAdState mAdState = mAdvertiseController.getAdState();
                int productType = -1;
                switch (mAdState) {
                    case PRE_PLAYING:
                        logAD(19, "前广告点击", currentBean);
                        productType = 19;
                        break;
                    case POST_PLAYING:
                        logAD(20, "后广告点击", currentBean);
                        productType = 20;
                        break;
                }
                if (productType != -1) {
                    AdvertiseOperateManager instance = AdvertiseOperateManager.getInstance();
                    instance.clickAdvertise(mVideoPlayerFragment.getActivity(), currentBean,
                            productType);
                }
            }

            // The same portrait-screen button is wired here and in initAdvertise; both routes end
            // in changeOrientation.
            if (v.getId() == R.id.iv_portrait_screen) {
                mVideoPlayerFragment.changeOrientation();
            }
        }
    };
    /**
     * Set only through showLoadFaild. While true, the timer stops posting throughput, and
     * onStartClick restarts the main video with the forced third-party player.
     */
    private boolean isLoadFaild = false;
    private VideoAdvertiseController mAdvertiseController;
    private RatioLayout mAdContainer;
    private MediaController.OnShownListener mListener;
    /**
     * Called by VideoAdvertiseController with the ad type it loaded. For 19 it starts the pre-roll
     * only when loading succeeded, ads are needed and nothing has started yet (IDLE); otherwise it
     * falls through to the main video. For 21 a success hides the pause container.
     */
    private OnLoadResultListener mAdLoadResultListener = new OnLoadResultListener() {
        @Override
        public void onAdLoadResult(int adType, boolean isSuccess, String url) {
            switch (adType) {
                case 19:
                    Logger.d("Tag", "isSuccess: " + isSuccess + " AdState: " +
                            mAdvertiseController.getAdState());
                    boolean isHandle = false;
                    if (isSuccess && mAdvertiseController.isADNeeded()
                            && mAdvertiseController.getAdState() == VideoAdState.IDLE) {
                        setAdTotalDuration(mAdvertiseController.getTotalDuration());
                        isHandle = playPreAdvertise();
                    }

                    // The VIDEO_PLAYING check keeps a late or failed result from restarting a main
                    // video that is already playing and resetting it to the bookmark.
                    if (!isHandle && mAdvertiseController.getAdState() != VideoAdState.VIDEO_PLAYING) {
                        mAdvertiseController.setAdState(VideoAdState.VIDEO_PLAYING);
                        setVideoPath(mVideoPath);
                        resumeBookmark(mVideoPath);
                    }

                    break;
                case 21:
                    if (isSuccess) {
                        mAdContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Order matters. The video layout, ad controller, media controller and buffering views must
     * exist before setVideoPath, because setupVideoView hands them to the new VideoView and
     * setVideoPath reads the ad state. initFlowBytes runs after mBufferingIndicator is set,
     * because its timer starts at once on another thread and reads that view.
     */
    public JHVideoPlayer(View root, VideoPlayerFragment videoPlayerActivity, String videoPath,
            Bundle savedInstance) {
        mVideoPlayerFragment = videoPlayerActivity;
        mContext =  videoPlayerActivity.getActivity();
        mRootView = root;
        mVideoPath = videoPath;
        mPlayController = PlayController.getInstance();
        mPlayController.addPlayStateListener(mPlayStateListener);
        mBookmarker = new Bookmarker(videoPlayerActivity.getActivity());
        mVideoViewLayout = (RelativeLayout) mRootView.findViewById(R.id.video_view);
        initAdvertise();
        mMediaController = (MediaController) mRootView.findViewById(R.id.media_controller);
        mMediaController.setAnchorView(mRootView);
        mMediaController.setGetStory(new MediaController.GetStory() {
            @Override
            public StoryExpandDTO getCurPlayStory() {
                return getStory();
            }
        });
        mMediaController.updateDefinitionButton(mDef);
        mMediaController.setOnVideoChangeListener(mVideoChangeListener);

        mBufferingIndicator = mRootView.findViewById(R.id.buffering_indicator);
        mBufferingProgress = mRootView.findViewById(R.id.buffering_progress);
        mBufferFaild = (ImageView) mRootView.findViewById(R.id.buffering_faild);
        mBufferText = (TextView) mRootView.findViewById(R.id.buffering_msg);
        initFlowBytes();
        setVideoPath(videoPath);
        // The view is made visible 500 ms later, after setVideoPath has chosen or created it.
        if (mVideoView != null) {
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoView.setVisibility(View.VISIBLE);
                }
            }, 500);
        }

        mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
        mAudioBecomingNoisyReceiver.register();

        // Broadcast through the fragment's activity before playback starts.
        Intent intent = new Intent(SERVICECMD);
        intent.putExtra(CMDNAME, CMDPAUSE);
        videoPlayerActivity.getActivity().sendBroadcast(intent);
        // After a restore, the saved position and deadline are loaded and playback starts at once.
        // mHasPaused is set so the next onResume seeks to the saved position.
        if (savedInstance != null) {
            mVideoPosition = savedInstance.getInt(KEY_VIDEO_POSITION, 0);
            mResumeableTime = savedInstance.getLong(KEY_RESUMEABLE_TIME, Long.MAX_VALUE);

            mVideoView.requestFocus();
            mVideoView.start();
            mHasPaused = true;
            Logger.td("ad:onCreate");
        } else {
            // When ads are needed, the start is left to onAdLoadResult or to the end of the
            // pre-roll in onCompletion; otherwise playback starts here from any bookmark.
            if (!mAdvertiseController.isADNeeded()) {
                resumeBookmark(videoPath);
            }
        }
    }



    /**
     * 视频源变化监听器：显示屏方向、视频清晰度发生改变
     */
    private MediaController.OnVideoChangeListener mVideoChangeListener = new MediaController.OnVideoChangeListener() {
        @Override
        public void onScreenChange() {
            mVideoPlayerFragment.changeOrientation();
        }

        @Override
        public VideoPlayMode getPlayMode() {
            return mVideoPlayerFragment.getPlayMode();
        }

        @Override
        public void onDefinitionSelected(int def) {
            // Picking the current definition again does nothing. Example: a list of 3 URLs and def
            // 2 load entry 1. The current position is saved in mTempVideoPosition, which
            // setVideoPath seeks to and then clears. mDef changes even when the entry is missing
            // or empty, but the button is updated only on success.
            if (mDef != def) {
                mDef = def;
                List<String> urlList = mVideoPlayerFragment.getUrlList();
                boolean isSuccess = false;
                if (urlList != null && def >= 1 && def <= urlList.size()) {
                    String url = urlList.get(def - 1);
                    if (!TextUtils.isEmpty(url)) {
                        mTempVideoPosition = mVideoView.getCurrentPosition();
                        mVideoPath = Utils.getMediaPath(url, null);
                        setVideoPath(mVideoPath);
                        isSuccess = true;
                    }
                }
                if (isSuccess) {
                    mMediaController.updateDefinitionButton(def);
                }
            }
        }

        @Override
        public void onPauseClick() {
            showAdPic();
        }

        // Starting always hides the pause ad. After a load failure it also forces the third-party
        // player and reloads the main video from its bookmark; the state is set to VIDEO_PLAYING
        // first so setVideoPath does not fetch ads again.
        @Override
        public void onStartClick() {
            mAdContainer.setVisibility(View.GONE);
            if (isLoadFaild) {
                mAdvertiseController.setAdState(VideoAdState.VIDEO_PLAYING);
                mVideoView.setForceThirdPlayer(true);
                setVideoPath(mVideoPath);
                resumeBookmark(mVideoPath);
            }
        }

        @Override
        public void onPreviousClick() {
            handlePreviousVideo();
        }

        @Override
        public void onNextClick() {
            handleNextVideo();
        }

        @Override
        public boolean isVideoAdPlaying() {
            return isAdPlaying();
        }

        @Override
        public void onProgressUpdate(int position, int duration) {
            // Shows the ad time left, clamped at 0. During a pre-roll it adds the rest of the ad
            // total beyond the base: total 30000, base 10000, duration 10000 and position 4000
            // give 20000 + 6000 = 26000 ms, shown as 26 seconds. A post-roll uses only duration
            // minus position.
            if (isAdPlaying()) {
                // 更新广告剩余时间
                if (mAdvertiseController.getAdState() == VideoAdState.PRE_PLAYING) {
                    int p = getAdTotalDuration() - mAdvertiseController.getBaseDuration()
                            + (duration - position);
                    if (p < 0) {
                        p = 0;
                    }
                    mAdSurplus.setText(generateTime(p, mContext));
                } else {
                    int p = duration - position;
                    if (p < 0) {
                        p = 0;
                    }
                    mAdSurplus.setText(generateTime(p, mContext));
                }
            }
        }
    };

    public StoryExpandDTO getStory() {
        return mStory;
    }

    /**
     * Acts only on a non-null story whose id differs from the current one. It recomputes
     * mVideoPath from the media URL and file name, refreshes the fragment and records a play
     * statistic. It does not start playback; updateStory calls setVideoPath afterwards.
     */
    public void setStory(StoryExpandDTO story) {
       if (story != null) {
           if (mStory == null || !TextUtils.equals(mStory.getId(), story.getId())) {
               mStory = story;
               mVideoPath = Utils.getMediaPath(mStory.getMediaUrl(), mStory.getMediaFileName());
               mVideoPlayerFragment.loadData();
               mVideoPlayerFragment.updateTitle(mStory.getName());
               mVideoPlayerFragment.updateInteractionView();
               StoryOperateUtils.statisticStoryPlay(story.getId(), 1, System.currentTimeMillis(), 0, 0);
           }
       }
    }

    public int getDefinition() {
        return mDef;
    }

    private RelativeLayout mVideoViewLayout;
    private ImageButton mAdPicClose;
    private ImageView mAdPortraitScreen;
    private ViewGroup mAdVideoContainer;
    private ImageView mAdPic;
    private TextView mAdSurplus;
    private TextView mAdDetail;

    /**
     * Builds the ad controller with mAdLoadResultListener, so load results come back to this
     * player, and wires the ad views to mClickListener. The constructor runs it before
     * setVideoPath, which depends on mAdvertiseController.
     */
    private void initAdvertise() {
        mAdvertiseController = new VideoAdvertiseController(mContext,
                mAdLoadResultListener);

        mAdContainer = (RatioLayout) mRootView.findViewById(R.id.rl_ad_container);
        mAdContainer.setRatio(PAUSE_AD_RATIO);
        // 暂停广告
        mAdPic = (ImageView) mRootView.findViewById(R.id.iv_ad);
        mAdPic.setOnClickListener(mClickListener);
        mAdPicClose = (ImageButton) mRootView.findViewById(R.id.ib_ad_close);
        mAdPicClose.setOnClickListener(mClickListener);

        // 前后广告Video控制显示类
        mAdVideoContainer = (ViewGroup) mRootView.findViewById(R.id.rl_ad_video_container);
        // 广告剩余
        mAdSurplus = (TextView) mRootView.findViewById(R.id.tv_ad_surplus);
        // 广告详情
        mAdDetail = (TextView) mRootView.findViewById(R.id.tv_ad_detail);
        mAdDetail.setOnClickListener(mClickListener);

        mAdPortraitScreen = (ImageView) mRootView.findViewById(R.id.iv_portrait_screen);
        mAdPortraitScreen.setOnClickListener(mClickListener);

    }

    /**
     * dto must be non-null; every caller checks getCurrentBean first.
     */
    private void logAD(int type, String content, AdvertiseResponseDTO dto) {
        String s = "adver: ID: " + dto.getADId() + " 类型: " + type + content + " 地址: "
                + dto.getImageUrl() + " 点击地址：" + dto.getURL();
        Logger.d("AD", s);
    }

    /**
     * Bookmarks are in milliseconds; the toast shows them divided into seconds. The view seeks
     * before start so playback begins at the bookmark. With no bookmark it just starts.
     */
    private void resumeBookmark(String videoPath) {
        // Resume from a bookmark, maybe?
        Integer bookmark = mBookmarker.getBookmark(videoPath);
        if (bookmark != null) {
            String msg = String.format(mContext.getString(R.string.resume_playing_message),
                    Utils.formatDuration(mContext, (bookmark / 1000)));
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            mVideoView.seekTo(bookmark);
            mVideoView.start();
        } else {
            mVideoView.start();
        }
    }

    /**
     * Returns true only when a pre-roll URL exists. The state becomes PRE_PLAYING before
     * setVideoPath, so setVideoPath skips its IDLE ad branch and plays the ad URL directly. The
     * portrait button is hidden in DOWNLOAD mode, and its icon follows the current orientation.
     */
    private boolean playPreAdvertise() {
        boolean isHandle = false;
        String preADUrl = mAdvertiseController.getPreADUrl();
        if (!TextUtils.isEmpty(preADUrl)) {
            mAdvertiseController.setAdState(VideoAdState.PRE_PLAYING);
            mAdVideoContainer.setVisibility(View.VISIBLE);
            mAdPortraitScreen
                    .setVisibility(mVideoPlayerFragment.getPlayMode() == VideoPlayMode.DOWNLOAD ? View.GONE
                            : View.VISIBLE);
            mAdPortraitScreen.setImageResource(Utils.isLand(mContext) ? R.drawable.ic_window
                    : R.drawable.ic_window_fullscreen);
            setVideoPath(preADUrl);
            isHandle = true;
        }
        return isHandle;
    }

    /**
     * Works like playPreAdvertise, except loadPostVideo must succeed before the post-roll URL is
     * read. A false result makes onCompletion go to the next video.
     */
    private boolean playPostAdvertise() {
        boolean isHandle = false;
        if (mAdvertiseController.loadPostVideo()) {
            String postADUrl = mAdvertiseController.getPostADUrl();
            if (!TextUtils.isEmpty(postADUrl)) {
                mAdvertiseController.setAdState(VideoAdState.POST_PLAYING);
                mAdVideoContainer.setVisibility(View.VISIBLE);
                mAdPortraitScreen
                        .setVisibility(mVideoPlayerFragment.getPlayMode() == VideoPlayMode.DOWNLOAD ? View.GONE
                                : View.VISIBLE);
                mAdPortraitScreen.setImageResource(Utils.isLand(mContext) ? R.drawable.ic_window
                        : R.drawable.ic_window_fullscreen);
                setVideoPath(postADUrl);
                isHandle = true;
            }
        }
        return isHandle;
    }

    /**
     * url is a local file path. The image is decoded only when ads are needed and the file exists
     * and is non-empty. A null decode leaves the current drawable unchanged.
     */
    private void setAdImageBitmap(String url) {
        if (mAdvertiseController.isADNeeded()) {
            if (!TextUtils.isEmpty(url)) {
                File mImage = new File(url);
                if (mImage != null && mImage.exists() && mImage.length() > 0) {
                    Bitmap compressImageFromFile = Utils.compressImageFromFile(mImage
                            .getAbsolutePath());
                    if (compressImageFromFile != null) {
                        mAdPic.setImageBitmap(compressImageFromFile);
                    }
                }
            }
        }
    }

    /**
     * Milliseconds are cut to whole seconds, and the shortest fitting format is chosen. Example:
     * 3725000 gives 3725 s, so h=1, m=2, s=5 in the hour format; 65000 uses the minute format (1,
     * 5); 5000 uses the seconds-only format.
     */
    private static String generateTime(long position, Context mContext) {
        int totalSeconds = (int) (position / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(mContext.getString(R.string.hour_minute_second), hours, minutes,
                seconds).toString() : minutes > 0 ? String.format(mContext.getString(R.string.minute_second),
                minutes, seconds).toString() : String.format(mContext.getString(R.string.second), seconds)
                .toString();
    }

    /**
     * The bitmap is decoded only while the image has no drawable, and the container is shown only
     * when decoding produced one. The browse report is sent once per video, guarded by
     * isAdPicShown.
     */
    private void showAdPic() {
        String pauseUrl = mAdvertiseController.getPauseUrl();
        if (mAdPic.getDrawable() == null) {
            setAdImageBitmap(pauseUrl);
        }
        if (mAdPic.getDrawable() != null) {
            mAdContainer.setVisibility(View.VISIBLE);
            if (!isAdPicShown) {
                isAdPicShown = true;
                AdvertiseResponseDTO adsDto = mAdvertiseController
                        .getCurrentBean();
                if (adsDto != null) {
                    logAD(21, "图片广告展示", adsDto);
                    AdvertiseOperateManager.getInstance().browseAdvertise(
                            mContext, adsDto,
                            21);
                }
            }

        }
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    /**
     * Always stops the current view, then decides whether to keep it or build a new one. It is
     * kept when the third-party player is forced and the last-player value is 1, or when it is not
     * forced and the path's locality matches the value (local with 0, remote with 1). Every other
     * case, including no view or no URI, builds a fresh view.
     */
    private void setupVideoView(String path) {
        Uri mVideoURI = null;
        if (mVideoView != null) {
            mVideoURI = mVideoView.getVideoURI();
            mVideoView.stopPlayback();
        }
        boolean needReset = true;
        boolean isForceThirdPlayer = false;
        int isLastPlayerLocal = -1;
        if (mVideoView != null) {
            isForceThirdPlayer = mVideoView.isForceThirdPlayer();
            isLastPlayerLocal = mVideoView.isLastPlayerLocal();
        }
        if (mVideoView == null) {
            needReset = true;
        } else if (mVideoURI == null) {
            needReset = true;
        } else if (isForceThirdPlayer && mVideoView.isLastPlayerLocal() == 1) {
            Logger.td("run isForceThirdPlayer");
            needReset = false;
        } else if (!isForceThirdPlayer && !TextUtils.isEmpty(path)) {// 不是强制使用三方播放器
            boolean localFile = Utils.isLocalFile(Uri.parse(path));
            if (localFile && isLastPlayerLocal == 0 || (!localFile)
                    && (isLastPlayerLocal == 1)) {
                Logger.td("run isLocalFile==");
                needReset = false;
            }
        }

        // The new view replaces whatever is in the layout and inherits the forced-player flag and
        // last-player value read from the old one, so a retry keeps using the player chosen
        // before.
        if (needReset) {
            Logger.d("Tang", "run reset VideoView");
            mVideoView = new VideoView(mContext);
            mVideoViewLayout.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mVideoViewLayout.addView(mVideoView, params);
            mVideoView.setForceThirdPlayer(isForceThirdPlayer);
            mVideoView.setLastPlayerLocal(isLastPlayerLocal);
            mVideoView.setMediaController(mMediaController);
            mVideoView.setMediaBufferingIndicator(mBufferingIndicator);
            mVideoView.setOnErrorListener(this);
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnStartListener(this);
            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnBufferingUpdateListener(this);
            mVideoView.setOnBufferOutOfTimeListener(this);
        }
    }

    /**
     * Suggests switching definitions only while the fragment is alive and the main video is
     * playing (or ads are off), and only when the definition is not 1.
     */
    @Override
    public void onBufferingOutOfTime() {
        if (!isClosed()
                && (!mAdvertiseController.isADNeeded() || mAdvertiseController.getAdState() == VideoAdState.VIDEO_PLAYING)) {
            if (getDefinition() != 1) {
                Utils.showToast(mContext, R.string.video_toast_suggest_switch_flow, true);
            }
        }

    }

    /**
     * True when the fragment or its activity is gone, finishing or detached; async callbacks check
     * this before touching views.
     */
    private boolean isClosed() {
        return mVideoPlayerFragment == null || mVideoPlayerFragment.getActivity() == null
                || mVideoPlayerFragment.getActivity().isFinishing() || mVideoPlayerFragment.isDetached();
    }

    /**
     * Once per second, while the buffering indicator is visible and loading has not failed,
     * reports the KB received since the previous tick. The first tick after a reset reports 0
     * because there is no baseline yet. Example: 5120 then 5376 → 256 shown. The Timer is
     * cancelled in onDestroy.
     */
    private void initFlowBytes() {
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            private long oldBytes = 0;

            @Override
            public void run() {
                if (mBufferingIndicator.getVisibility() == View.VISIBLE && !isLoadFaild) {
                    long mBytes = getUidRxBytes();
                    long rxDelta = 0;
                    if (oldBytes != 0) {
                        rxDelta = mBytes - oldBytes;
                    }
                    oldBytes = mBytes;
                    Message.obtain(mHandler, 0, Long.valueOf(rxDelta)).sendToTarget();
                } else {
                    oldBytes = 0;
                }

            }
        };
        mTimer.schedule(timerTask, 0, TIMER_PERIOD);
    }

    /**
     * Looks up this package's uid to check that per-uid counting is supported. When it is not, it
     * returns 0; otherwise it returns the device's total received bytes divided by KB. Called from
     * the timer thread once a second.
     */
    public long getUidRxBytes() {
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (TrafficStats.getUidRxBytes(ai.uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / KB)); // 转为KB
    }

    /**
     * Pauses playback when the audio output becomes noisy, e.g. when headphones are unplugged.
     */
    private class AudioBecomingNoisyReceiver extends BroadcastReceiver {

        /**
         * Listens only for the audio-becoming-noisy action; unregister must be called on the same
         * mContext.
         */
        public void register() {
            mContext.registerReceiver(this, new IntentFilter(
                    AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }

        public void unregister() {
            mContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses only when something is playing, so an already paused video is left as is.
            if (mVideoView.isPlaying()) {
                pauseVideo();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showSystemUi(boolean visible) {
        // Builds a flag word, adds more bits when the bars should be hidden, and applies it to the
        // VideoView only on API 14 or later.
        if (Build.VERSION.SDK_INT >= 14) {
            int flag = 1792;

            if (!visible) {
                flag |= 7;
            }

            mVideoView.setSystemUiVisibility(flag);
        }
    }

    /**
     * Advances the ad chain when ads are needed: the end of a pre-roll plays another pre-roll or
     * the main video; the end of the main video plays a post-roll or goes IDLE; the end of a
     * post-roll reports a view and goes IDLE. Anything not handled, including every completion
     * when ads are off, goes to handleNextVideo. onError also calls this with null when an ad clip
     * fails.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        boolean isHandle = false;
        if (mAdvertiseController.isADNeeded()) {
            VideoAdState mAdState = mAdvertiseController.getAdState();
            // The ad overlay is hidden for every state; playPreAdvertise or playPostAdvertise
            // shows it again when another ad follows.
            mAdVideoContainer.setVisibility(View.GONE);

            if (mAdState == VideoAdState.PRE_PLAYING) {
                AdvertiseResponseDTO adsDto = mAdvertiseController
                        .getCurrentBean();
                if (adsDto != null) {
                    logAD(19, "前广告展示", adsDto);
                    AdvertiseOperateManager.getInstance().browseAdvertise(
                            mContext, adsDto,
                            19);
                }
                // Plays another pre-roll only if the controller has one and its URL is non-empty.
                isHandle = mAdvertiseController
                        .playSurplusAdvertisePre();
                if (isHandle) {
                    isHandle = playPreAdvertise();
                }
                // With no further pre-roll, the total ad time is cleared and the main video starts
                // from its bookmark. The early return keeps handleNextVideo from running.
                if (!isHandle) {
                    setAdTotalDuration(0);
                    mAdvertiseController.setAdState(VideoAdState.VIDEO_PLAYING);
                    setVideoPath(mVideoPath);
                    resumeBookmark(mVideoPath);
                    Utils.showToast(mContext, R.string.video_play_start, 2);
                    return;
                }
            } else if (mAdState == VideoAdState.VIDEO_PLAYING) {
                // A missing post-roll sets IDLE, and isHandle stays false so the next video
                // starts.
                isHandle = playPostAdvertise();
                if (!isHandle) {
                    mAdvertiseController.setAdState(VideoAdState.IDLE);
                }
            } else if (mAdState == VideoAdState.POST_PLAYING) {
                AdvertiseResponseDTO adsDto = mAdvertiseController
                        .getCurrentBean();
                if (adsDto != null) {
                    logAD(20, "后广告展示", adsDto);
                    AdvertiseOperateManager.getInstance().browseAdvertise(
                            mContext, adsDto,
                            20);
                }
                mAdvertiseController.setAdState(VideoAdState.IDLE);
            }
        }

        if (!isHandle) {
            handleNextVideo();
        }
    }

    /**
     * 播放结束要统计
     */
    private void notifyPlayEnd() {
        if (mStory != null && mVideoView != null) {
            StoryOperateUtils.statisticStoryPlay(mStory.getId(), 2, System.currentTimeMillis(),
                    mVideoView.getDuration(), mVideoView.getDuration());
        }
    }

    /**
     * True only for the two ad-video states; IDLE and VIDEO_PLAYING count as not playing.
     */
    public boolean isAdPlaying() {
        VideoAdState mAdState = mAdvertiseController.getAdState();
        return mAdState == VideoAdState.PRE_PLAYING
                || mAdState == VideoAdState.POST_PLAYING;
    }

    /**
     * Always records the end of play first. SIMPLE mode goes no further. DOWNLOAD mode always uses
     * the PlayController; other modes try the series list first and fall back to the
     * PlayController only when there is no list. When the current story has no media URL, the
     * loaded one is changed to use the current file name, so playback stays on local files.
     */
    private void handlePreviousVideo() {
        notifyPlayEnd();
        VideoPlayMode playMode = mVideoPlayerFragment.getPlayMode();
        if (playMode != VideoPlayMode.SIMPLE) {
            if (playMode == VideoPlayMode.DOWNLOAD || !handleSeriesBorder(false)) {
                PlayControllerDTO previous = mPlayController.previous();
                if (previous != null) {
                    Utils.showToast(mContext, mContext.getString(R.string.video_play_previous)
                            + previous.getName(), Toast.LENGTH_SHORT);
                    if (mStoryDBService == null) {
                        mStoryDBService = new StoryDBService(mContext);
                    }
                    StoryExpandDTO dto = mStoryDBService.queryStory(previous.getId());
                    if (TextUtils.isEmpty(mStory.getMediaUrl())) {
                        dto.setMediaUrl("");
                        dto.setMediaFileName(mStory.getMediaFileName());
                    }
                    updateStory(dto);
                } else {
                    Utils.showToast(mContext, R.string.video_no_previous, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Mirrors handlePreviousVideo for the next item and clears isAdPicShown so the next video can
     * report its pause ad.
     */
    private void handleNextVideo() {
        notifyPlayEnd();
        VideoPlayMode playMode = mVideoPlayerFragment.getPlayMode();
        if (playMode != VideoPlayMode.SIMPLE) {
            isAdPicShown = false;
            if (playMode == VideoPlayMode.DOWNLOAD || !handleSeriesBorder(true)) {
                PlayControllerDTO next = mPlayController.next(false);
                if (next != null) {
                        Utils.showToast(mContext, mContext.getString(R.string.video_play_next) + next.getName(),
                                        Toast.LENGTH_SHORT);
                    if (mStoryDBService == null) {
                        mStoryDBService = new StoryDBService(mContext);
                    }
                    StoryExpandDTO dto = mStoryDBService.queryStory(next.getId());
                    if (TextUtils.isEmpty(mStory.getMediaUrl())) {
                        dto.setMediaUrl("");
                        dto.setMediaFileName(mStory.getMediaFileName());
                    }
                    updateStory(dto);
                } else {
                    // At the end of the list the current video is reloaded instead. VIDEO_PLAYING
                    // keeps setVideoPath from fetching ads, and mNeedPause makes onPrepared show
                    // the controller.
                    mAdvertiseController.setAdState(VideoAdState.VIDEO_PLAYING);
                    mNeedPause = true;
                    setVideoPath(mVideoPath);
                }
            }
        }
    }

    /**
     *
     * @param isNext
     * @return true:是列表循环,false:不是列表循环
     */
    private boolean handleSeriesBorder(boolean isNext) {
        boolean result = true;
        final List<String> mStoryIdList = mVideoPlayerFragment.getStoryIdList();
        boolean isSeries = mStoryIdList != null && mStoryIdList.size() > 1;
        if (isSeries) {
            int index = mStoryIdList.indexOf(getStory().getId());
            if (isNext) {
                index++;
            } else {
                index--;
            }
            if (index < 0) {
                Utils.showToast(mContext, R.string.video_no_previous, Toast.LENGTH_SHORT);
            } else {
                if (index >= mStoryIdList.size()) {
                    index = 0;
                }
                String nextId = mStoryIdList.get(index);
                playSeries(nextId);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Looks up the local database first. It falls back to the server only when the network is
     * available. On success the fetched story is stored for the last user; on failure it moves on
     * to the episode after nextId, stopping at the end of the list.
     */
    public void playSeries(final String nextId) {
        // The end of the current play is recorded before the lookup, since any branch may replace
        // the video.
        notifyPlayEnd();
        if (mStoryDBService == null) {
            mStoryDBService = new StoryDBService(mContext);
        }
        StoryExpandDTO mQueryStory = mStoryDBService.queryVideoStory(nextId);
        if (mQueryStory != null) {
            Utils.showToast(mContext, mContext.getString(R.string.video_play_series)
                    + mQueryStory.getName(), Toast.LENGTH_SHORT);
            updateStory(mQueryStory);
        } else if (!NetworkUtils.isNetworkAvaliable(mContext)) {
            Utils.showToast(mContext, R.string.errcode_network_unavailable);
        } else {
            // 从服务器下载
            GetStoryAPI api = new GetStoryAPI(AppSystem.getInstance().getAppId(), nextId);
            BasicResponse.APIFinishCallback callback = new BasicResponse.APIFinishCallback() {
                private StoryExpandDTO story;

                @Override
                public void onRemoteApiFinish(BasicResponse response,
                        String displayErrMessage) {
                    // The request may finish after the screen is gone, so nothing runs once the
                    // fragment is closed or detached.
                    if (isClosed()) {
                        return;
                    }
                    boolean isHandle = false;
                    if (response != null && (response instanceof GetStoryAPI.GetStoryResponse)) {
                        GetStoryAPI.GetStoryResponse mResponse = (GetStoryAPI.GetStoryResponse) response;
                        story = mResponse.getStory();
                        if (story != null) {
                            isHandle = true;
                            Utils.showToast(mContext, mContext.getString(R.string.video_play_series)
                                    + story.getName(), Toast.LENGTH_SHORT);
                            updateStory(story);
                        }
                    }
                    if (isHandle) {
                        if (story != null) {
                            mStoryDBService.updateStory(ILoginService.getIntance().getLastUserId(),
                                    story);
                        }
                    } else {
                        Utils.showToast(mContext, R.string.video_server_busy);
                        //处理剧集的收尾
                        List<String> ids = mVideoPlayerFragment.getStoryIdList();
                        // Looks for the id after nextId and needs nextId to be in the list (index
                        // > 0). Example with [a,b,c]: a failure on b tries c, and a failure on c
                        // gives index 3, which stops the chain.
                        int index = ids == null ? -1 : ids.indexOf(nextId) + 1;
                        if (index > 0 && index < ids.size()) {
                            playSeries(ids.get(index));
                        }
                    }
                }
            };
            // The handler is built with the API and the callback before the request runs, so the
            // response is routed to this callback.
            new BBStoryHttpResponseHandler(api, callback);
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * Stops the current video, switches the story (which also changes mVideoPath when the id
     * differs), then sets IDLE so setVideoPath can fetch pre-rolls for the new item.
     */
    private void updateStory(StoryExpandDTO story) {
        mVideoView.stopPlayback();
        setStory(story);
        mAdvertiseController.setAdState(VideoAdState.IDLE);
        setVideoPath(mVideoPath);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        boolean result = false;
        // Pending throughput messages are dropped so they cannot overwrite the failure text set
        // below.
        mHandler.removeCallbacksAndMessages(null);
        if (mAdvertiseController.getAdState() != VideoAdState.PRE_PLAYING
                && mAdvertiseController.getAdState() != VideoAdState.POST_PLAYING) {
            // During the main video, a last-player value of 0 leads to one retry with the forced
            // third-party player. The state becomes VIDEO_PLAYING so no ads are fetched, and the
            // method returns false.
            int last = mVideoView.isLastPlayerLocal();
            if (last == 0) {
                Logger.td("play error: " + mContext.getString(R.string.video_try_third_player));
                mAdvertiseController.setAdState(VideoAdState.VIDEO_PLAYING);
                mVideoView.setForceThirdPlayer(true);
                setVideoPath(mVideoPath);
                return result;
            } else {
                // Otherwise the error is treated as the end of play: the message depends on what,
                // the failure view is shown, ad views are hidden and the controller is enabled so
                // the user can retry through onStartClick.
                int errorCode = R.string.vitamio_videoview_error_text_unknown;
                if (what == 200) {
                    errorCode = R.string.vitamio_videoview_error_text_invalid_progressive_playback;
                }
                Utils.showToast(mContext, errorCode, Toast.LENGTH_SHORT);
                showLoadFaild(true);
                // 加载不了视频，等同播放结束
                mVideoView.stopPlayback();
                mAdVideoContainer.setVisibility(View.GONE);
                mAdContainer.setVisibility(View.GONE);
                mMediaController.setEnabled(true);
                notifyPlayEnd();
            }
        } else {
            // An ad clip that fails is treated as finished, so the chain moves on to the next ad
            // or the main video.
            onCompletion(null);
        }
        return true;
    }

    /**
     * Only the failed state writes its own text; in the normal state the timer refreshes
     * mBufferText.
     */
    private void showLoadFaild(boolean isFaild) {
        isLoadFaild = isFaild;
        mBufferingProgress.setVisibility(isFaild ? View.GONE : View.VISIBLE);
        mBufferFaild.setVisibility(isFaild ? View.VISIBLE : View.GONE);
        if (isFaild) {
            mBufferText.setText("视频加载失败！");
        }
    }

    /**
     * Stores the position both in memory, for onResume and onSaveInstanceState, and as a bookmark
     * for the path. It then pauses and sets the deadline after which a resume stays paused.
     */
    public void onPause() {
        mHasPaused = true;
        mHandler.removeCallbacksAndMessages(null);
        mVideoPosition = mVideoView.getCurrentPosition();
        mBookmarker.setBookmark(mVideoPath, mVideoPosition, mVideoView.getDuration());

        pauseVideo();
        mResumeableTime = System.currentTimeMillis() + RESUMEABLE_TIMEOUT;
        notifyPlayEnd();
    }

    private void playVideo() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    private void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * Example: paused at 10:00 with the deadline at 10:03 and resumed at 10:05; the view seeks and
     * restarts, then pauses again. If resume() returns false, start() is called instead.
     */
    public void onResume() {
        Logger.td("ad: onResume: mHasPaused " + mHasPaused + " mVideoPosition:" + mVideoPosition);
        if (mHasPaused) {
            mVideoView.seekTo(mVideoPosition);

            if (!mVideoView.resume()) {
                mVideoView.start();
            }

            if (System.currentTimeMillis() > mResumeableTime) {
                pauseVideo();
            }
        }
    }

    /**
     * Saves the values from the last onPause; the constructor restores them.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_VIDEO_POSITION, mVideoPosition);
        outState.putLong(KEY_RESUMEABLE_TIME, mResumeableTime);
    }

    /**
     * The timer is cancelled first so no more ticks post to the handler while the view and
     * receiver are torn down. This player cannot be used afterwards.
     */
    public void onDestroy() {
        mTimer.cancel();
        mVideoView.stopPlayback();
        mAudioBecomingNoisyReceiver.unregister();
        mPlayController.removePlayStateListener(mPlayStateListener);
        mAdvertiseController.release();
    }

    /**
     * Repeated key events are consumed if they are media keys but cause no action, so holding a
     * key does not toggle over and over. Previous and next are consumed without any action.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean mediaKey = false;
        if (event.getRepeatCount() > 0) {
            mediaKey = isMediaKey(keyCode);
            return mediaKey;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            if (mVideoView.isPlaying()) {
                pauseVideo();
            } else {
                playVideo();
            }

            mediaKey = true;

            break;
        case KeyEvent.KEYCODE_MEDIA_PLAY:
            if (!mVideoView.isPlaying()) {
                playVideo();
            }

            mediaKey = true;

            break;
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
            if (mVideoView.isPlaying()) {
                pauseVideo();
            }

            mediaKey = true;

            break;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        case KeyEvent.KEYCODE_MEDIA_NEXT:
            mediaKey = true;

            break;
        }

        return mediaKey;
    }

    /**
     * Consumes the key-up for the same media keys that onKeyDown handles.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return isMediaKey(keyCode);
    }

    private static boolean isMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
    }

    /**
     * Set the video Uri to play
     */
    public void setVideoPath(String path) {
        // Clears the failure display before every load, and pauses before setupVideoView stops the
        // view.
        showLoadFaild(false);
        // prepare view for video
        pauseVideo();
        setupVideoView(path);
        // Ads are fetched only when they are needed, nothing is in progress (IDLE) and the network
        // is up. If a pre-roll starts, the method returns without setting the main path;
        // onCompletion starts the main video after the ads. The total ad duration is reset to 0
        // before it may be set again.
        if (mAdvertiseController.isADNeeded()
                && mAdvertiseController.getAdState() == VideoAdState.IDLE
                && NetworkUtils.isNetworkAvaliable(mContext)) {
            mBufferingIndicator.setVisibility(View.VISIBLE);
            mAdvertiseController.loadAdvertiseInfos();
            boolean loadPreVideo = mAdvertiseController.loadPreVideo();
            setAdTotalDuration(0);
            if (loadPreVideo) {
                setAdTotalDuration(mAdvertiseController.getTotalDuration());
                boolean isHandle = false;
                isHandle = playPreAdvertise();
                if (isHandle) {
                    mMediaController.hide();
                    return;
                }
            }
        }

        // An empty path leaves the view with no source.
        if (!TextUtils.isEmpty(path)) {
            mVideoView.setVideoPath(path);
            // A position saved by a definition switch is applied once and then cleared, so later
            // loads start from the beginning or the bookmark.
            if (mTempVideoPosition != 0) {
                mVideoView.seekTo(mTempVideoPosition);
                mVideoView.resume();
                mTempVideoPosition = 0;
            }
        }
    }

    /**
     * Hides the pause ad when playback starts; returns true only if it was visible.
     */
    @Override
    public boolean onVideoStart() {
        boolean result = false;
        if (mAdContainer.getVisibility() != View.GONE) {
            mAdContainer.setVisibility(View.GONE);
            result = true;
        }

        return result;
    }

    /**
     * 广告时间
     */
    private int mAdTotalDuration = 0;

    public int getAdTotalDuration() {
        return mAdTotalDuration;
    }

    /**
     * Set from the controller when pre-rolls load and reset to 0 when they end; onProgressUpdate
     * reads it to show the time left.
     */
    public void setAdTotalDuration(int mAdTotalDuration) {
        this.mAdTotalDuration = mAdTotalDuration;
    }

    /**
     * Set only when handleNextVideo finds no next item; onPrepared reads it once and clears it.
     */
    private boolean mNeedPause = false;
    /**
     * While an ad is prepared, the controller is hidden and disabled, the listener is told it is
     * not shown, the ad overlay is shown and the pause ad is hidden. For the main video the
     * controller is enabled and the overlay hidden.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        boolean adPlaying = isAdPlaying();

        if (adPlaying) {
            mMediaController.hide();
            if (mListener != null) {
                mListener.onShown(false);
            }
        }
        mMediaController.setEnabled(!adPlaying);
        mAdVideoContainer.setVisibility(adPlaying ? View.VISIBLE : View.GONE);
        mAdPortraitScreen
                .setVisibility(mVideoPlayerFragment.getPlayMode() == VideoPlayMode.DOWNLOAD ? View.GONE
                        : View.VISIBLE);
        if (adPlaying) {
            mAdContainer.setVisibility(View.GONE);
        }

        if (mNeedPause) {
            mNeedPause = false;
            mMediaController.show();
        }
    }

    /**
     * Keeps the controller style and the ad portrait icon matched to the orientation.
     */
    public void changeControllerOrder(boolean isLand) {
        mMediaController.changeControllerStyle(isLand);
        mAdPortraitScreen.setImageResource(isLand ? R.drawable.ic_window
                : R.drawable.ic_window_fullscreen);
    }

    /**
     * Kept here so onPrepared can report the hidden state when an ad begins, and also passed to
     * the controller.
     */
    public void setOnShownListener(MediaController.OnShownListener listener) {
        mListener = listener;
        mMediaController.setOnShownListener(listener);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    public void showController(boolean isShow) {
        if (isShow) {
            mMediaController.show();
        } else {
            mMediaController.hide();
        }
    }

    public void dismissControllerDelayed() {
        mMediaController.dismissControllerDelayed();
    }

    /**
     * Added to the shared PlayController in the constructor and removed in onDestroy; none of its
     * callbacks take any action.
     */
    private PlayController.OnPlayStateListener mPlayStateListener = new PlayController.OnPlayStateListener() {

        @Override
        public void onProgressChanged(long duration, long progress, int bbProgress) {

        }

        @Override
        public void onPlayStoryChanged(PlayControllerDTO playItem) {

        }

        @Override
        public void onPlayStateChanged(MediaPlayerService.State playerState) {

        }

        @Override
        public void onPlayError(PlayControllerDTO playItem) {

        }

        @Override
        public void onPlayCompleted(PlayControllerDTO dto) {
        }
    };

}
