package com.jh.square.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.square.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files and pictures of the square: compressing a picture before upload, saving one to the
 * storage, the thumbnail address of an uploaded one, opening an app, and a list's "no data" view.
 */
public class FileUtils {
	/** A picture is scaled down until its longer side is at most this many pixels before upload. */
	private static final int MAX_SIDE = 1280;

	/**
	 * Launches the installed app of the package; throws when there is none, so that the caller can
	 * download or browse instead.
	 */
	public static void startAppByPackageName(Context context, String packageName) throws Exception {
		// A null package name is treated like an app that is not installed.
		Intent intent = packageName == null ? null
				: context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			throw new Exception("app not installed: " + packageName);
		}
		// The context may be other than an Activity, which needs FLAG_ACTIVITY_NEW_TASK to start
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Puts a "no data" text beside the list, shown by the list while it is empty; a tap on it runs
	 * the listener.
	 */
	public static void setNoDataView(Context context, AbsListView listView, View.OnClickListener listener) {
		// The list's parent must be a ViewGroup. The text starts GONE, and setEmptyView shows it
		// only while the adapter is empty.
		TextView noData = new TextView(context);
		noData.setText(R.string.square_str_no_data);
		noData.setGravity(Gravity.CENTER);
		noData.setVisibility(View.GONE);
		noData.setOnClickListener(listener);
		((ViewGroup) listView.getParent()).addView(noData, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(noData);
	}

	/**
	 * Writes a JPEG copy of the picture, its longer side at most MAX_SIDE, into the cache and
	 * returns its path. Throws when the file is no picture.
	 */
	public static String compressPic(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A file the decoder cannot read leaves the sizes at -1.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IllegalArgumentException("not a picture: " + path);
		}
		int sample = 1;
		// For 4000 x 3000, 4000 and 2000 exceed 1280 but 1000 does not, so sample is 4 and the
		// copy is about 1000 x 750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options turn inJustDecodeBounds off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		// A null result (a failed decode) makes saveToSDCard throw.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		File dir = new File(AppSystem.getInstance().getContext().getCacheDir(), "square");
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// "photo.png" becomes "photo_<millis>.jpg". The stamp keeps repeated compressions of one
		// file apart, and dot > 0 keeps a name like ".x" whole.
		name = (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ".jpg";
		return saveToSDCard(dir.getPath(), bitmap, name);
	}

	/**
	 * Saves the bitmap as a JPEG into dir, under name or, when name is null, under the time, and
	 * returns the file's path. Throws when there is no bitmap or the file cannot be written.
	 */
	public static String saveToSDCard(String dir, Bitmap bitmap, String name) {
		if (bitmap == null) {
			throw new IllegalArgumentException("no picture to save");
		}
		File folder = new File(dir);
		folder.mkdirs();
		// With no name the file is "IMG_<millis>.jpg".
		File file = new File(folder, name != null ? name : "IMG_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			// The failure is rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getPath();
	}

	/**
	 * Lets the media scanner add the saved picture to the gallery.
	 */
	public static void scanImage(String path, Context context) {
		// With no MIME types given, the type follows the file's extension. With no callback,
		// nothing reports when the scan is done.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * Address of an uploaded picture at the given size: the file server answers it with the picture
	 * scaled to fit width x height.
	 */
	public static String getImageThumbnail(String url, int width, int height) {
		// "a.jpg" becomes "a.jpg?width=120&height=90"; "a.jpg?v=2" becomes
		// "a.jpg?v=2&width=120&height=90". A null url throws.
		return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
	}
}
