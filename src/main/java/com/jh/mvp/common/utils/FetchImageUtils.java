/*
 * Handles one pick at a time. doTakePhoto or doPickPhotoFromGallery stores the callback and starts
 * an activity under its own request code. The activity must forward onActivityResult here, and the
 * result goes to the callback stored last.
 */
package com.jh.mvp.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gets a picture for the activity, from the camera or from the gallery. The activity passes its
 * onActivityResult on; the callback then receives the picture, scaled down to at most
 * MAX_SIZE pixels a side.
 */
public class FetchImageUtils {
	/**
	 * Results with any other request code are ignored, so the activity can forward every result
	 * here.
	 */
	private static final int REQUEST_CAMERA = 0x3021;
	private static final int REQUEST_GALLERY = 0x3022;
	private static final int MAX_SIZE = 480;

	public interface OnPickFinishedCallback {
		void onPickSuccessed(Bitmap bm);

		void onPickFailed();
	}

	private final Activity mActivity;
	private OnPickFinishedCallback mCallback;

	public FetchImageUtils(Activity activity) {
		mActivity = activity;
	}

	public void doTakePhoto(OnPickFinishedCallback callback) {
		mCallback = callback;
		start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	public void doPickPhotoFromGallery(OnPickFinishedCallback callback) {
		mCallback = callback;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		start(intent, REQUEST_GALLERY);
	}

	private void start(Intent intent, int requestCode) {
		try {
			// When no app handles the intent the callback fails at once, without any result.
			mActivity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			if (mCallback != null) {
				mCallback.onPickFailed();
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing happens without a stored callback, since there is no one to tell.
		if (mCallback == null || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
			return;
		}
		Bitmap bitmap = null;
		// A cancelled or empty result ends in onPickFailed.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == REQUEST_CAMERA) {
				Bundle extras = data.getExtras();
				// The camera intent sets no output file, so the picture comes back as a Bitmap
				// extra under "data".
				bitmap = extras == null ? null : (Bitmap) extras.get("data");
			} else if (data.getData() != null) {
				bitmap = decode(data.getData());
			}
		}
		if (bitmap != null) {
			mCallback.onPickSuccessed(scale(bitmap));
		} else {
			mCallback.onPickFailed();
		}
	}

	private Bitmap decode(Uri uri) {
		InputStream is = null;
		try {
			is = mActivity.getContentResolver().openInputStream(uri);
			// decodeStream answers null for content that is not a picture, which ends in
			// onPickFailed.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Bitmap scale(Bitmap bitmap) {
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max <= MAX_SIZE) {
			return bitmap;
		}
		// The longer side sets the ratio, e.g. 1920x1080 gives 480/1920 = 0.25 and a 480x270
		// picture.
		float ratio = (float) MAX_SIZE / max;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
				Math.round(bitmap.getHeight() * ratio), true);
	}
}
