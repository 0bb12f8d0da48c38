/*
 * Shows a camera preview on a SurfaceView and records MP4 files through a MediaRecorder that
 * shares the same Camera. The camera is opened in onResume and closed in onPause. The preview
 * starts only once both camera and surface exist, from whichever of onResume or surfaceCreated
 * comes second. The record button toggles between startVideoRecording and stopVideoRecording; a
 * good stop passes the file path, length in seconds and moduleType to VideoPlayActivity and closes
 * this activity. Leaving mid-recording stops the recorder and deletes the file.
 */
package com.jh.mvp.videorecoder;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jh.mvp.R;
import com.jh.mvp.videorecoder.ui.RotateTextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a video story with the camera: a tap starts recording, a second tap stops it and opens
 * the recording in VideoPlayActivity, from where it is saved as a new story (moduleType 10) or
 * handed back to the story being edited (moduleType 20, through OnEditRecordListener).
 */
public class VideoCamera extends NoSearchActivity implements SurfaceHolder.Callback,
		View.OnClickListener {

	/**
	 * Created again each time recording starts.
	 */
	private static final File RECORD_DIR = new File(Environment.getExternalStorageDirectory() + "/com.jh.mvp/record");
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;

	/**
	 * Receives a re-recorded video of a story being edited.
	 */
	public interface OnEditRecordListener extends VideoPlayActivity.OnEditRecordListener {
	}

	/**
	 * The listener stays set for the recordings that follow; VideoPlayActivity calls it when the
	 * user saves a recording made with moduleType 20.
	 */
	public static void setonEditRecordListener(OnEditRecordListener listener) {
		VideoPlayActivity.setonEditRecordListener(listener);
	}

	/**
	 * 10 when the intent gives none; passed on unchanged to VideoPlayActivity.
	 */
	private int mModuleType;
	private SurfaceView mPreview;
	private SurfaceHolder mSurfaceHolder;
	private RotateTextView mTime;
	private RotateTextView mRecordButton;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private boolean mRecording = false;
	/**
	 * Uptime in ms taken after the recorder started; both the on-screen timer and the returned
	 * length count from it.
	 */
	private long mStartTime;
	private String mVideoPath;
	private final Handler mHandler = new Handler();
	/**
	 * Redraws mm:ss once a second, e.g. 125 s elapsed shows "02:05", and reposts itself until
	 * stopVideoRecording removes it.
	 */
	private final Runnable mUpdateTime = new Runnable() {
		@Override
		public void run() {
			long seconds = (SystemClock.uptimeMillis() - mStartTime) / 1000;
			mTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mModuleType = getIntent().getIntExtra("moduleType", 10);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mPreview = new SurfaceView(this);
		root.addView(mPreview);
		mTime = new RotateTextView(this, null);
		mTime.setTextColor(Color.WHITE);
		mTime.setText("00:00");
		root.addView(mTime, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		mRecordButton = new RotateTextView(this, null);
		mRecordButton.setTextColor(Color.WHITE);
		mRecordButton.setTextSize(20);
		mRecordButton.setPadding(40, 20, 40, 40);
		mRecordButton.setText("录制");
		mRecordButton.setOnClickListener(this);
		root.addView(mRecordButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		// The surface arrives later through surfaceCreated, which starts the preview when the
		// camera is already open.
		mPreview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			ensureCameraDevice();
			startPreview();
		} catch (CameraHardwareException e) {
			// A camera that cannot be opened ends the activity with a short notice.
			Toast.makeText(this, R.string.not_support, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		// A recording cut off by leaving is stopped and its file deleted, so no partial file is
		// kept.
		if (mRecording) {
			stopVideoRecording();
			new File(mVideoPath).delete();
		}
		// The camera is released on each pause and opened again in onResume.
		closeCamera();
		super.onPause();
	}

	private void ensureCameraDevice() throws CameraHardwareException {
		if (mCamera == null) {
			try {
				// Camera.open can throw, or return null when there is no back camera; both cases
				// become CameraHardwareException.
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				throw new CameraHardwareException(e);
			}
			if (mCamera == null) {
				throw new CameraHardwareException(new RuntimeException("no camera"));
			}
		}
	}

	private void startPreview() {
		// Called from both onResume and surfaceCreated; it does nothing until the other one has
		// also happened.
		if (mCamera == null || mSurfaceHolder == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder keeps startPreview and the recorder from using a destroyed surface.
		mSurfaceHolder = null;
	}

	@Override
	public void onClick(View v) {
		if (v == mRecordButton) {
			if (mRecording) {
				int seconds = stopVideoRecording();
				// -1 means the recorder failed to stop and the file was deleted, so nothing is
				// shown.
				if (seconds >= 0) {
					showRecording(seconds);
				}
			} else {
				startVideoRecording();
			}
		}
	}

	private void startVideoRecording() {
		if (mCamera == null) {
			return;
		}
		RECORD_DIR.mkdirs();
		// The file is named after the local time, to the second, with a fixed prefix.
		mVideoPath = new File(RECORD_DIR, new SimpleDateFormat("'ITOLD'_yyyyMMdd_HHmmss", Locale.US)
				.format(new Date()) + ".mp4").getAbsolutePath();
		// The camera must be unlocked before MediaRecorder can use it; releaseMediaRecorder locks
		// it again.
		mCamera.unlock();
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setCamera(mCamera);
		// MediaRecorder needs this order: sources, then output format, then encoders and size,
		// then output file and prepare.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
		// Tags the file so players turn it a quarter turn on playback; the frames themselves are
		// not rotated.
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setOutputFile(mVideoPath);
		if (mSurfaceHolder != null) {
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		}
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			releaseMediaRecorder();
			Toast.makeText(this, R.string.not_support, Toast.LENGTH_SHORT).show();
			return;
		}
		mRecording = true;
		// Taken only after start succeeds, so preparation time is not counted.
		mStartTime = SystemClock.uptimeMillis();
		mRecordButton.setText("停止");
		mHandler.post(mUpdateTime);
	}

	/**
	 * Stops the recording and returns its length in seconds, or -1 if no valid recording was made.
	 */
	private int stopVideoRecording() {
		// The timer and the button are reset before stop, so they are reset even when stop fails.
		mHandler.removeCallbacks(mUpdateTime);
		mRecording = false;
		mRecordButton.setText("录制");
		try {
			// stop throws a RuntimeException when no valid data was recorded, for example on a
			// stop right after the start; the file is then deleted.
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
			releaseMediaRecorder();
			new File(mVideoPath).delete();
			return -1;
		}
		releaseMediaRecorder();
		// Whole seconds, truncated: 4.9 s gives 4.
		return (int) ((SystemClock.uptimeMillis() - mStartTime) / 1000);
	}

	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			// Relocking gives the camera back to this activity for the preview.
			mCamera.lock();
		}
	}

	private void showRecording(int seconds) {
		Intent intent = new Intent(this, VideoPlayActivity.class);
		intent.putExtra("video_path", mVideoPath);
		intent.putExtra(VideoPlayActivity.PLAY_VIDEO_TYPE, VideoPlayActivity.PLAY_VIDEO_NO_SAVE);
		intent.putExtra("moduleType", mModuleType);
		intent.putExtra("second", seconds);
		startActivity(intent);
		// This activity finishes, so going back from the player does not return to the camera.
		finish();
	}
}
