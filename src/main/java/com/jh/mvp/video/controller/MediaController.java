/*
 * Draws a bar of playback controls along the bottom of a video, built in code, and drives the
 * MediaPlayerControl given to setMediaPlayer. From attach to detach a main-thread loop runs every
 * 500 ms. Each pass hands position and duration to the OnVideoChangeListener, and while the bar is
 * showing and not being dragged it also refreshes the seek bar, times and play/pause icon. show()
 * picks the buttons to display from the play mode and the current story, then schedules hide()
 * 3000 ms later; clicks and drag ends restart that timer. While the listener reports an ad
 * playing, every click is ignored.
 */
package com.jh.mvp.video.controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.video.VideoActivity.VideoPlayMode;

import java.util.Locale;

/**
 * The bar of controls over the video: previous, play/pause, next, played time, seek bar, total
 * time, definition and screen orientation. It hides itself a while after it is shown, and while
 * attached it reports the play progress to its OnVideoChangeListener (which also counts down the
 * ads).
 */
public class MediaController extends FrameLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Milliseconds the bar stays up after the last show, click or end of a drag.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;
	/**
	 * Milliseconds between passes of the progress loop, which is also how often the listener's
	 * onProgressUpdate can fire.
	 */
	private static final int PROGRESS_PERIOD = 500;
	/**
	 * Indexed by definition minus one; its length of 3 also bounds the cycle in onClick.
	 */
	private static final String[] DEFINITIONS = { "标清", "高清", "超清" };

	/** Gives the story that is playing. */
	public interface GetStory {
		StoryExpandDTO getCurPlayStory();
	}

	/** Told when the controls are shown or hidden. */
	public interface OnShownListener {
		void onShown(boolean isShown);
	}

	/** What the controls ask of the player that owns them. */
	public interface OnVideoChangeListener {
		void onScreenChange();

		VideoPlayMode getPlayMode();

		void onDefinitionSelected(int def);

		void onPauseClick();

		void onStartClick();

		void onPreviousClick();

		void onNextClick();

		boolean isVideoAdPlaying();

		void onProgressUpdate(int position, int duration);
	}

	/**
	 * Null until setMediaPlayer; every method that reads it checks first, so the bar can be shown
	 * before a player exists.
	 */
	private android.widget.MediaController.MediaPlayerControl mPlayer;
	private View mAnchor;
	private GetStory mGetStory;
	private OnShownListener mOnShownListener;
	private OnVideoChangeListener mOnVideoChangeListener;
	/**
	 * Bound to the main looper so both runnables may touch views; both share it so
	 * onDetachedFromWindow can cancel them with one call.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Records what the OnShownListener was last told, so onShown fires once per change and not on
	 * every repeated show() or hide().
	 */
	private boolean mShowing = false;
	/**
	 * True from the start to the end of a drag, so the progress loop does not move the thumb under
	 * the finger.
	 */
	private boolean mDragging = false;
	/**
	 * Last definition passed to updateDefinitionButton, 1-based; onClick derives the next one from
	 * it.
	 */
	private int mDef = 1;

	private LinearLayout mBar;
	private ImageButton mPrevButton;
	private ImageButton mPauseButton;
	private ImageButton mNextButton;
	private TextView mCurrentTime;
	private SeekBar mProgress;
	private TextView mEndTime;
	private TextView mDefinitionButton;
	private ImageButton mScreenButton;

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * Reposts itself without checking visibility, so the listener keeps getting progress (and can
	 * count down ads) while the bar is hidden.
	 */
	private final Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			mHandler.postDelayed(this, PROGRESS_PERIOD);
		}
	};

	public MediaController(Context context) {
		super(context);
		initControllerView();
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControllerView();
	}

	/**
	 * Adds the children left to right in the order the bar shows them; the seek bar has zero width
	 * and weight 1 so it fills whatever the buttons and texts leave. The whole controller starts
	 * GONE until show().
	 */
	private void initControllerView() {
		mBar = new LinearLayout(getContext());
		mBar.setOrientation(LinearLayout.HORIZONTAL);
		mBar.setGravity(Gravity.CENTER_VERTICAL);
		mBar.setBackgroundColor(0x99000000);

		mPrevButton = addButton(android.R.drawable.ic_media_previous);
		mPauseButton = addButton(R.drawable.btn_ic_video_play);
		mNextButton = addButton(android.R.drawable.ic_media_next);
		mCurrentTime = addText();
		mProgress = new SeekBar(getContext());
		// A scale of 1000 gives per-mille steps; updateProgress and onProgressChanged both convert
		// with this same 1000.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(this);
		mBar.addView(mProgress, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mEndTime = addText();
		mDefinitionButton = addText();
		mDefinitionButton.setOnClickListener(this);
		mScreenButton = addButton(R.drawable.ic_window_fullscreen);

		addView(mBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setVisibility(View.GONE);
	}

	private ImageButton addButton(int resId) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(resId);
		button.setBackgroundColor(Color.TRANSPARENT);
		// Every button reports to this one listener, and onClick tells them apart by identity.
		button.setOnClickListener(this);
		mBar.addView(button);
		return button;
	}

	private TextView addText() {
		TextView text = new TextView(getContext());
		text.setTextColor(Color.WHITE);
		text.setPadding(8, 0, 8, 0);
		mBar.addView(text);
		return text;
	}

	public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
		mPlayer = player;
		// Syncs the icon with whether the new player is already playing.
		updatePausePlay();
	}

	/**
	 * The view the controls are laid over.
	 */
	public void setAnchorView(View view) {
		mAnchor = view;
	}

	public void setGetStory(GetStory getStory) {
		mGetStory = getStory;
	}

	public void setOnShownListener(OnShownListener listener) {
		mOnShownListener = listener;
	}

	public void setOnVideoChangeListener(OnVideoChangeListener listener) {
		mOnVideoChangeListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the progress loop, which runs until detach.
		mHandler.post(mShowProgress);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A null token removes every pending message, both the progress loop and a scheduled
		// fade-out, so neither runs after the view leaves the window.
		mHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Shows the controls for DEFAULT_TIMEOUT; not while disabled (an ad is playing).
	 */
	public void show() {
		// setEnabled(false) is used while an ad plays; it also hides the bar, and this keeps
		// show() from bringing it back.
		if (!isEnabled()) {
			return;
		}
		VideoPlayMode mode = mOnVideoChangeListener == null ? null : mOnVideoChangeListener.getPlayMode();
		boolean hasStory = mGetStory != null && mGetStory.getCurPlayStory() != null;
		// Previous and next are hidden in SIMPLE mode or when there is no current story; with no
		// listener the mode is null, so a story alone makes them visible.
		int navigation = (mode == VideoPlayMode.SIMPLE || !hasStory) ? View.GONE : View.VISIBLE;
		mPrevButton.setVisibility(navigation);
		mNextButton.setVisibility(navigation);
		// The orientation button is hidden only in DOWNLOAD mode.
		mScreenButton.setVisibility(mode == VideoPlayMode.DOWNLOAD ? View.GONE : View.VISIBLE);
		updatePausePlay();
		updateProgress();
		setVisibility(View.VISIBLE);
		// Only the change from hidden to shown notifies the listener.
		if (!mShowing) {
			mShowing = true;
			if (mOnShownListener != null) {
				mOnShownListener.onShown(true);
			}
		}
		// Every show() restarts the 3000 ms countdown rather than adding a second one.
		dismissControllerDelayed();
	}

	public void hide() {
		// Drops any pending fade-out so it cannot fire again after a manual hide.
		mHandler.removeCallbacks(mFadeOut);
		setVisibility(View.GONE);
		if (mShowing) {
			mShowing = false;
			if (mOnShownListener != null) {
				mOnShownListener.onShown(false);
			}
		}
	}

	/**
	 * Hides the controls DEFAULT_TIMEOUT from now.
	 */
	public void dismissControllerDelayed() {
		mHandler.removeCallbacks(mFadeOut);
		mHandler.postDelayed(mFadeOut, DEFAULT_TIMEOUT);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// mBar is null until initControllerView has run, so an early call only sets the
		// controller's own flag.
		if (mBar == null) {
			return;
		}
		mPrevButton.setEnabled(enabled);
		mPauseButton.setEnabled(enabled);
		mNextButton.setEnabled(enabled);
		mProgress.setEnabled(enabled);
		mDefinitionButton.setEnabled(enabled);
		mScreenButton.setEnabled(enabled);
		if (!enabled) {
			// Disabling also hides, notifying the OnShownListener if the bar was up.
			hide();
		}
	}

	/**
	 * Landscape shows the button that leaves full screen, portrait the one that enters it.
	 */
	public void changeControllerStyle(boolean isLand) {
		mScreenButton.setImageResource(isLand ? R.drawable.ic_window : R.drawable.ic_window_fullscreen);
	}

	/**
	 * def is 1-based: 1 标清, 2 高清, 3 超清.
	 */
	public void updateDefinitionButton(int def) {
		mDef = def;
		// An out-of-range value is still stored in mDef but leaves the label as it was.
		if (def >= 1 && def <= DEFINITIONS.length) {
			mDefinitionButton.setText(DEFINITIONS[def - 1]);
		}
	}

	private void updatePausePlay() {
		if (mPlayer != null) {
			mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.btn_ic_video_pause
					: R.drawable.btn_ic_video_play);
		}
	}

	private void updateProgress() {
		if (mPlayer == null) {
			return;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// The listener hears nothing until the player knows its length (duration above zero).
		if (mOnVideoChangeListener != null && duration > 0) {
			mOnVideoChangeListener.onProgressUpdate(position, duration);
		}
		if (mShowing && !mDragging) {
			if (duration > 0) {
				// 1000L makes the product a long: 1000 times a position over about 2,147,483 ms
				// would not fit an int. Example: position 30000 of 120000 gives 250.
				mProgress.setProgress((int) (1000L * position / duration));
			}
			// Buffer percentage 0 to 100 times 10 lands on the same 0 to 1000 scale.
			mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
			mCurrentTime.setText(stringForTime(position));
			mEndTime.setText(stringForTime(duration));
			updatePausePlay();
		}
	}

	/**
	 * Negative times show as zero. Example: 3725000 ms is 3725 s, giving hours 1, minutes 62 % 60
	 * = 2, seconds 5, so "1:02:05"; 65000 ms gives "01:05".
	 */
	private static String stringForTime(int timeMs) {
		int totalSeconds = Math.max(timeMs, 0) / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	@Override
	public void onClick(View v) {
		// While an ad plays, a click neither acts nor restarts the hide timer.
		if (mOnVideoChangeListener != null && mOnVideoChangeListener.isVideoAdPlaying()) {
			return;
		}
		// Play/pause acts on the player directly and only then tells the listener, so it works
		// even with no listener set.
		if (v == mPauseButton && mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				if (mOnVideoChangeListener != null) {
					mOnVideoChangeListener.onPauseClick();
				}
			} else {
				mPlayer.start();
				if (mOnVideoChangeListener != null) {
					mOnVideoChangeListener.onStartClick();
				}
			}
			updatePausePlay();
		} else if (mOnVideoChangeListener != null) {
			if (v == mPrevButton) {
				mOnVideoChangeListener.onPreviousClick();
			} else if (v == mNextButton) {
				mOnVideoChangeListener.onNextClick();
			} else if (v == mScreenButton) {
				mOnVideoChangeListener.onScreenChange();
			} else if (v == mDefinitionButton) {
				// Cycles 1, 2, 3 and back to 1 (mDef 3 gives 3 % 3 + 1 = 1); the label itself
				// changes only through updateDefinitionButton.
				mOnVideoChangeListener.onDefinitionSelected(mDef % DEFINITIONS.length + 1);
			}
		}
		// Any handled click keeps the bar up for another full timeout.
		dismissControllerDelayed();
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		mDragging = true;
		// Cancels the fade-out so the bar stays visible for the whole drag.
		mHandler.removeCallbacks(mFadeOut);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser && mPlayer != null) {
			// Seeks on every user-driven change, not only when the drag ends; the long product
			// keeps long videos from overflowing. Example: progress 250 on a 120000 ms video seeks
			// to 30000.
			long position = (long) mPlayer.getDuration() * progress / 1000L;
			mPlayer.seekTo((int) position);
			mCurrentTime.setText(stringForTime((int) position));
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// Resumes the thumb updates and restarts the hide countdown.
		mDragging = false;
		dismissControllerDelayed();
	}
}
