/*
 * Wraps a MediaPlayer in a SurfaceView and tracks two states: mCurrentState, what the player has
 * reached, and mTargetState, what callers asked for. A start, pause or seekTo made before
 * preparation ends is therefore replayed once onPrepared runs. setVideoURI opens a new player
 * through openVideo, which first releases the old one; the surface callbacks attach or detach the
 * display whenever the surface comes or goes, apart from opening. Player callbacks update the
 * state, drive the buffering indicator and its timeout, and forward to the callers' listeners. The
 * MediaController calls back through the MediaPlayerControl methods, which guard their player
 * calls with isInPlaybackState or a null check.
 */
package com.jh.mvp.video.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jh.mvp.video.controller.MediaController;
import com.jh.mvp.video.util.Utils;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows a video on a SurfaceView and plays it through android.media.MediaPlayer, reporting to the
 * IMediaPlayer listener types. The player is opened as soon as a path is set and plays once
 * prepared; the surface is attached when it exists. A local file plays on the system player (last
 * player flag 0); a remote one, or any one once the third player is forced, on the third player
 * route (flag 1).
 * Both routes play through MediaPlayer; the stand-in IMediaPlayer carries no player of its own,
 * so the listeners receive null for it.
 */
public class VideoView extends SurfaceView implements android.widget.MediaController.MediaPlayerControl {

	/** Buffering longer than this is reported once through OnBufferOutOfTimeListener. */
	private static final long BUFFER_OUT_OF_TIME = 15 * 1000;

	/**
	 * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count in isInPlaybackState, so ERROR,
	 * IDLE and PREPARING keep callers from touching the player.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * Asked when the video is tapped; true keeps the controller shown instead of toggling it.
	 */
	public interface OnControllerTouchShow {
		boolean onControllerShow();
	}

	/**
	 * Called when playback starts; true when the listener took the start to hide something.
	 */
	public interface OnVideoStartListener {
		boolean onVideoStart();
	}

	/**
	 * Called once when buffering lasts longer than BUFFER_OUT_OF_TIME.
	 */
	public interface OnBufferOutOfTimeListener {
		void onBufferingOutOfTime();
	}

	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Set by openVideo, release, the player callbacks, start and pause.
	 */
	private int mCurrentState = STATE_IDLE;
	/**
	 * onPrepared starts playback only when this is STATE_PLAYING, so a pause made during
	 * preparation holds.
	 */
	private int mTargetState = STATE_IDLE;
	/**
	 * A seek asked for before the player could take it; getCurrentPosition reports it meanwhile
	 * and onPrepared applies it. 0 means none, so a pending seek to position 0 is not replayed.
	 */
	private int mSeekWhenPrepared = 0;
	/**
	 * Last percent from onBufferingUpdate, reset to 0 whenever a player is opened.
	 */
	private int mCurrentBufferPercentage = 0;
	/**
	 * Read only by openVideo, so a change takes effect at the next open.
	 */
	private boolean mForceThirdPlayer = false;
	/**
	 * -1 until the first openVideo; see isLastPlayerLocal.
	 */
	private int mLastPlayerLocal = -1;

	private MediaController mMediaController;
	private View mBufferingIndicator;
	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnVideoStartListener mOnVideoStartListener;
	private OnBufferOutOfTimeListener mOnBufferOutOfTimeListener;
	private OnControllerTouchShow mOnControllerTouchShow;

	/**
	 * Bound to the main looper, so the buffering timeout runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * setBuffering(true) removes and posts this again, so the 15 s count restarts at each stall;
	 * setBuffering(false) cancels it, so it fires only when buffering lasts 15 s without a break.
	 */
	private final Runnable mBufferOutOfTime = new Runnable() {
		@Override
		public void run() {
			if (mOnBufferOutOfTimeListener != null) {
				mOnBufferOutOfTimeListener.onBufferingOutOfTime();
			}
		}
	};

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Registered at construction, so the display reaches the player whether the surface
		// appears before or after openVideo.
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Kept so that a player opened later by openVideo can take it.
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clearing the holder keeps openVideo from handing a destroyed surface to a new
			// player; the current player is only detached, not released.
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/**
	 * Opens the video; it starts playing once prepared (the player sets the ad clips and the next
	 * stories this way and leaves them to play).
	 */
	public void setVideoURI(Uri uri) {
		mUri = uri;
		// Drops a seek queued for the previous video, so the new one starts from the beginning.
		mSeekWhenPrepared = 0;
		// With the target at PLAYING, onPrepared starts the video.
		mTargetState = STATE_PLAYING;
		openVideo();
	}

	public Uri getVideoURI() {
		return mUri;
	}

	private void openVideo() {
		// Without a URI nothing is opened; resume also returns early in that case.
		if (mUri == null) {
			return;
		}
		// release(false) keeps mTargetState, so the PLAYING target set by setVideoURI survives the
		// reopen.
		release(false);
		// Utils.isLocalFile true with the flag off gives 0; a URI it rejects, or any URI with the
		// flag on, gives 1. Both routes then build the same MediaPlayer below.
		mLastPlayerLocal = (!mForceThirdPlayer && Utils.isLocalFile(mUri)) ? 0 : 1;
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			// Keeps getBufferPercentage from reporting the previous video's figure.
			mCurrentBufferPercentage = 0;
			mMediaPlayer.setDataSource(getContext(), mUri);
			// When the surface does not exist yet, surfaceCreated attaches it later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// prepareAsync returns at once; the result arrives in mPreparedListener or
			// mErrorListener.
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
			// The indicator and the 15 s timeout cover the whole preparation.
			setBuffering(true);
			// The state is PREPARING here, so this leaves the controller disabled until onPrepared
			// enables it.
			attachMediaController();
		} catch (IOException | IllegalArgumentException | IllegalStateException ex) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// A configuration failure goes through the same path as an asynchronous player error,
			// with MEDIA_ERROR_UNKNOWN and extra 0.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * removeCallbacks comes first, so repeated true calls restart the timeout instead of stacking
	 * posts.
	 */
	private void setBuffering(boolean buffering) {
		if (mBufferingIndicator != null) {
			mBufferingIndicator.setVisibility(buffering ? View.VISIBLE : View.GONE);
		}
		mHandler.removeCallbacks(mBufferOutOfTime);
		if (buffering) {
			mHandler.postDelayed(mBufferOutOfTime, BUFFER_OUT_OF_TIME);
		}
	}

	private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			setBuffering(false);
			// The controls are enabled before the listener runs, which may disable them again
			// (while an ad plays).
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(null);
			}
			// seekTo in a playback state clears mSeekWhenPrepared. Example: with 30000 pending,
			// onPrepared seeks the player to 30000 and leaves 0 behind.
			int seekToPosition = mSeekWhenPrepared;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}
			// A pause made during preparation set the target to PAUSED, so the video stays
			// prepared but not started.
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// COMPLETED still counts as a playback state, so a later start() goes straight to the
			// player.
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(null);
			}
		}
	};

	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mCurrentState = STATE_ERROR;
			// Setting the target to ERROR keeps a pending start from being replayed. Returning
			// true marks the error as handled, so MediaPlayer does not also call onCompletion.
			mTargetState = STATE_ERROR;
			setBuffering(false);
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(null, what, extra);
			}
			return true;
		}
	};

	private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Stored even without a listener, for getBufferPercentage.
			mCurrentBufferPercentage = percent;
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(null, percent);
			}
		}
	};

	private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Stalls during playback reuse setBuffering, so each stall gets its own indicator and
			// timeout.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				setBuffering(true);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				setBuffering(false);
			}
			return false;
		}
	};

	private void release(boolean clearTargetState) {
		// The timeout is cancelled even when no player exists.
		setBuffering(false);
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			// The states change only when a player was present.
			mCurrentState = STATE_IDLE;
			// openVideo passes false to keep the target across a reopen; stopPlayback passes true.
			if (clearTargetState) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		// mUri is kept, so resume can reopen the same video.
		release(true);
	}

	/**
	 * Goes on playing the video that is set, opening it again when its player was released;
	 * false when no video is set.
	 */
	public boolean resume() {
		if (mUri == null) {
			return false;
		}
		if (mMediaPlayer == null) {
			// A released player is rebuilt from mUri, and the pending seek is carried into the new
			// preparation.
			int seek = mSeekWhenPrepared;
			openVideo();
			mSeekWhenPrepared = seek;
		}
		// While the player is still preparing, start only sets the target, and onPrepared starts
		// it.
		start();
		return true;
	}

	public void setMediaController(MediaController controller) {
		// The old controller is hidden before it is replaced.
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = controller;
		attachMediaController();
	}

	private void attachMediaController() {
		if (mMediaController != null) {
			mMediaController.setMediaPlayer(this);
			// Enabled only in a playback state, so a controller set during preparation waits for
			// onPrepared.
			mMediaController.setEnabled(isInPlaybackState());
		}
	}

	public void setMediaBufferingIndicator(View bufferingIndicator) {
		mBufferingIndicator = bufferingIndicator;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnStartListener(OnVideoStartListener l) {
		mOnVideoStartListener = l;
	}

	public void setOnBufferOutOfTimeListener(OnBufferOutOfTimeListener l) {
		mOnBufferOutOfTimeListener = l;
	}

	public void setOnControllerTouchShow(OnControllerTouchShow l) {
		mOnControllerTouchShow = l;
	}

	public boolean isForceThirdPlayer() {
		return mForceThirdPlayer;
	}

	public void setForceThirdPlayer(boolean forceThirdPlayer) {
		mForceThirdPlayer = forceThirdPlayer;
	}

	/**
	 * -1 before any video was opened, 0 when the last one went to the system player, 1 when it
	 * went to the third player route.
	 */
	public int isLastPlayerLocal() {
		return mLastPlayerLocal;
	}

	public void setLastPlayerLocal(int lastPlayerLocal) {
		mLastPlayerLocal = lastPlayerLocal;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only ACTION_UP toggles the controller. Returning true for every event claims
		// ACTION_DOWN, which the view needs to receive the rest of the gesture.
		if (ev.getAction() == MotionEvent.ACTION_UP && mMediaController != null) {
			if (mOnControllerTouchShow != null && mOnControllerTouchShow.onControllerShow()) {
				mMediaController.show();
			} else if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		return true;
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	@Override
	public void start() {
		// The start listener fires only on a real start, and its return value is ignored.
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
			if (mOnVideoStartListener != null) {
				mOnVideoStartListener.onVideoStart();
			}
		}
		// Set even when the player cannot start yet, so onPrepared starts it.
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		// The player is paused only while it is actually playing; the target becomes PAUSED either
		// way.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public int getDuration() {
		// -1 while idle, preparing or in error.
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		// Before preparation this returns the pending seek, so a controller shows where the video
		// will resume.
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Can report a figure during preparation, since it checks only that a player exists.
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}

	@Override
	public boolean canPause() {
		// The controller's pause and seek controls are offered for every video.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		// 0 without a player.
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}
}
