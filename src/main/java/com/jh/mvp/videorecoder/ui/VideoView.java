package com.jh.mvp.videorecoder.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The preview player of a recorded video: Android's VideoView, which also tells the height of the
 * video it has loaded (0 while none is loaded).
 */
public class VideoView extends android.widget.VideoView {
	private int mVideoHeight = 0;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listener on super is set once, here, to record the height. The caller's listener,
		// stored by setOnPreparedListener, runs after it.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoHeight = mp.getVideoHeight();
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		// Once stopped, the height reads 0 again until the next video is prepared.
		mVideoHeight = 0;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}
}
