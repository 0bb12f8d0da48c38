/*
 * Hosts a video player fragment and an optional interaction fragment, and moves the interaction
 * view between a portrait container and a landscape container. startActivity packs the play mode,
 * story DTO and series flag into the Intent. onCreate stops the shared PlayController, applies the
 * mode and orientation, and adds the fragments only on a fresh start. onAttachFragment captures
 * each fragment reference as it attaches. Rotation and resume re-place the interaction view and
 * toggle fullscreen. Key and back events go to the player fragment first, and most public helpers
 * forward calls to one of the two fragments.
 */
package com.jh.mvp.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseFragmentActivity;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.video.fragment.VideoInteractionFragment;
import com.jh.mvp.video.fragment.VideoPlayerFragment;
import com.jh.mvp.video.util.Logger;
import com.jh.mvp.video.util.Utils;
import com.jh.mvp.video.widget.VideoView;

public class VideoActivity extends MVPBaseFragmentActivity {

  public static final String VIDEO_DTO = "videoDTO";
  public static final String PLAY_MODE_EXTRA = "PlayModeExtra";
  public static final String IS_SERIES_VIDEO = "isSeriesVideo";
  /**
   * Shared fill-parent params, used each time the interaction view is reparented.
   */
  private final ViewGroup.LayoutParams mParams =
      new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
  private VideoPlayerFragment mPlayerFragment;
  private VideoInteractionFragment mInteractionFragment;
  private FrameLayout mInteraction;
  private FrameLayout mInteractionLand;
  /**
   * Cached orientation, refreshed in onConfigurationChanged and onResume. It drives fullscreen and
   * which container is shown.
   */
  private boolean isLand = false;
  /**
   * Stays COMBINE when the Intent carries no PLAY_MODE_EXTRA.
   */
  private VideoPlayMode mPlayMode = VideoPlayMode.COMBINE;
  /**
   * Read from the extra named "comFrom". A value of 1 makes back open BBStoryMainActivity before
   * finishing.
   */
  private int comeFrom = 0;

  /**
   * Also runs for fragments that are restored after recreation, so references are set even when
   * onCreate adds nothing. The controller-show callback returns false until an interaction
   * fragment has attached.
   */
  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    if (fragment == null)
      return;

    if (fragment instanceof VideoPlayerFragment) {
      mPlayerFragment = (VideoPlayerFragment) fragment;
      mPlayerFragment.setOnControllerTouchShow(new VideoView.OnControllerTouchShow() {
        @Override
        public boolean onControllerShow() {
          return mInteractionFragment == null ? false
              : mInteractionFragment.checkControllerInsistent();
        }
      });
      return;
    }
    if (fragment instanceof VideoInteractionFragment) {
      mInteractionFragment = (VideoInteractionFragment) fragment;
      mInteractionFragment.setDialog(this);
      return;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_video);

    PlayController.getInstance().stop();
    // Must run before the fragments are added, because the DOWNLOAD check below reads mPlayMode.
    setModeAndOrientation();
    comeFrom = getIntent().getIntExtra("comFrom", 0);
    mInteraction = (FrameLayout) findViewById(R.id.fl_container_interaction);
    mInteractionLand =
        (FrameLayout) findViewById(R.id.fl_container_interaction_land);
    // On a restore, the fragment manager re-adds the saved fragments itself. Adding them here too
    // would create duplicates.
    if (null == savedInstanceState) {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction beginTransaction = fm.beginTransaction();
      beginTransaction.add(R.id.fl_container_video,
          new VideoPlayerFragment());
      // In DOWNLOAD mode no interaction fragment exists, so mInteractionFragment stays null and
      // rotation only toggles container visibility.
      if (VideoPlayMode.DOWNLOAD != mPlayMode) {
        beginTransaction.add(R.id.fl_container_interaction,
            new VideoInteractionFragment());
      }
      beginTransaction.commit();
    }
  }

  /**
   * Sends the player service a stop action through startService. onResume calls this every time.
   */
  private void cancelNotification() {

    Intent serviceIntent = new Intent(this, MediaPlayerService.class);
    serviceIntent.setAction("com.jh.bbstory.player.action.STOP");
    startService(serviceIntent);
  }

  /**
   * DOWNLOAD mode forces landscape and ignores any orientation extra. Other modes apply the
   * screenOrientation extra, but only when it differs from the current request.
   */
  public void setModeAndOrientation() {

    Intent intent = getIntent();
    if (intent.hasExtra(PLAY_MODE_EXTRA)) {
      mPlayMode =
          (VideoPlayMode) intent.getSerializableExtra(PLAY_MODE_EXTRA);
    }

    if (mPlayMode == VideoPlayMode.DOWNLOAD) {
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
    } else if (intent.hasExtra("android.intent.extra.screenOrientation")) {
      int orientation =
          intent.getIntExtra("android.intent.extra.screenOrientation", 0);
      if (orientation != getRequestedOrientation()) {
        setRequestedOrientation(orientation);
      }
    }
  }

  public VideoPlayMode getPlayMode() {
    return mPlayMode;
  }

  public static enum VideoPlayMode {
    SIMPLE, DOWNLOAD, COMBINE,
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    isLand = Utils.isLand(this);
    updateScreenViews();
  }

  /**
   * Moves the view only when the target container is empty, so repeated calls change only
   * visibility. Example: after rotating to landscape, mInteractionLand has 0 children, so the
   * portrait container is cleared and the view goes into the landscape container. The landscape
   * container is then made visible and the portrait one gone.
   */
  private void updateScreenViews() {
    setFullscreen(isLand);

    if (mInteractionFragment != null) {
      // 将互动内容移到当前屏幕方向对应的容器中
      View contentView = mInteractionFragment.getView();
      if (isLand && 0 == mInteractionLand.getChildCount()) {
        // The view is detached from its old parent first, because Android rejects addView for a
        // view that already has a parent.
        mInteraction.removeAllViews();
        mInteractionLand.addView(contentView, mParams);
        contentView.setVisibility(View.VISIBLE);
        mInteractionFragment.updateStyle();

      } else if (!isLand && 0 == mInteraction.getChildCount()) {
        mInteractionLand.removeAllViews();
        mInteraction.addView(contentView, mParams);
        contentView.setVisibility(View.VISIBLE);
        mInteractionFragment.updateStyle();
      }
    }
    mInteractionLand.setVisibility(isLand ? View.VISIBLE : View.GONE);
    mInteraction.setVisibility(isLand ? View.GONE : View.VISIBLE);
  }

  /**
   * When the activity starts already in landscape, the portrait container is still visible, so the
   * layout is updated here. The notification stop is sent on every resume.
   */
  @Override
  protected void onResume() {
    super.onResume();
    isLand = Utils.isLand(this);
    if (isLand) {
      if (mInteraction != null
          && mInteraction.getVisibility() != View.GONE) {
        updateScreenViews();
      }
    }


    cancelNotification();
  }

  /**
   * 设置横屏时全屏状态
   * 
   * @param on
   *           true 全屏状态
   */
  private void setFullscreen(boolean on) {
    Window win = getWindow();
    WindowManager.LayoutParams winParams = win.getAttributes();
    // Only the fullscreen bit is set or cleared, and the other window flags are kept.
    // setAttributes then applies the change.
    final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    if (on) {
      winParams.flags |= bits;
    } else {
      winParams.flags &= ~bits;
    }
    win.setAttributes(winParams);
  }

  public boolean isLandscape() {
    return isLand;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Logger.d("Tag", "onKeyDown:" + keyCode);
    // Short-circuits: the superclass handles the key only when the player fragment is absent or
    // does not consume it.
    return (notNull() && mPlayerFragment.onKeyDown(keyCode, event))
        || super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return (notNull() && mPlayerFragment.onKeyUp(keyCode, event))
        || super.onKeyUp(keyCode, event);
  }

  @Override
  public void onBackPressed() {
    Logger.td("back: " + this.getClass().getName());
    // The player fragment may consume back, for example to leave its own state. Otherwise the
    // activity finishes, reopening the main screen first when comeFrom is 1.
    if (!(notNull() && mPlayerFragment.onBackPressed())) {
      if (comeFrom == 1)
        BBStoryMainActivity.startActivity(this);
      finish();
      super.onBackPressed();
    }
  }

  private boolean notNull() {
    return mPlayerFragment != null;
  }

  public void updateInteractionContent(boolean isShown) {
    Logger.td("VideoActivity:" + isShown);
    if (mInteractionFragment != null) {
      mInteractionFragment.updateContent(isShown);
    }
  }

  public void hideMediaController() {
    Logger.d("Tang", "VideoActivity.hideMediaController");
    if (mPlayerFragment != null) {
      JHVideoPlayer videoPlayer = mPlayerFragment.getVideoPlayer();
      if (videoPlayer != null) {
        videoPlayer.showController(false);
      }
    }
  }

  /**
   * Same as the four-argument form, with isSeriesVideo false.
   */
  public static void startActivity(Context mContext,
      PlayControllerDTO story, VideoPlayMode mode) {
    startActivity(mContext, story, mode, false);
  }

  public static void startActivity(Context mContext,
      PlayControllerDTO story, VideoPlayMode mode, boolean isSeriesVideo) {
    Intent intent = new Intent(mContext, VideoActivity.class);
    // The mode enum goes in as a Serializable extra, and setModeAndOrientation reads it back.
    intent.putExtra(PLAY_MODE_EXTRA, mode);
    intent.putExtra(VIDEO_DTO, story);
    intent.putExtra(IS_SERIES_VIDEO, isSeriesVideo);
    mContext.startActivity(intent);
  }

  public void updateInteractionView() {
    if (mInteractionFragment != null) {
      mInteractionFragment.updateNumView();
      mInteractionFragment.updateReviewRegion();
      mInteractionFragment.updateContentView();
    }
  }

  /**
   * Returns null until the player fragment has attached.
   */
  public StoryExpandDTO getStory() {
    return mPlayerFragment != null ? mPlayerFragment.getStory() : null;
  }

  /**
   * Sends the player's story id list to the interaction fragment. It does nothing unless both
   * fragments are attached.
   */
  public void notifyDataChanged() {
    if (mInteractionFragment != null && mPlayerFragment != null) {
      mInteractionFragment.updateSeries(mPlayerFragment.getStoryIdList());
    }

  }

  /**
   * This and the methods below dereference mPlayerFragment without a check, so call them only
   * after the player fragment has attached.
   */
  public int getDefinition() {
    return mPlayerFragment.getDefinition();
  }

  public void playSeries(String seriesId) {
    mPlayerFragment.playSeries(seriesId);
  }

  public boolean isAdPlaying() {
    return mPlayerFragment.isAdPlaying();
  }

  public void dismissControllerDelayed() {
    mPlayerFragment.dismissControllerDelayed();
  }
}
