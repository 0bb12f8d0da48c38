/*
 * Stand-in for the maker's image helper (com.jh.app.util.ImageFactory): decodes picture files
 * down to a bounding size and writes smaller copies of large pictures.
 */
package com.jh.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jh.net.JHFileNotFoundException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {

	/**
	 * Decodes the file, sampled down by powers of two until it fits width x height. Returns null
	 * when the file cannot be decoded.
	 */
	public static Bitmap getFileBitmap(String path, int width, int height, Context context) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** As getFileBitmap, but a missing file is reported as JHFileNotFoundException. */
	public static Bitmap getFileBitmapNoException(String path, int width, int height,
			Context context) {
		if (path == null || !new File(path).exists()) {
			throw new JHFileNotFoundException(path);
		}
		return getFileBitmap(path, width, height, context);
	}

	/**
	 * Writes a copy of the picture that fits width x height as JPEG into the app's cache folder
	 * and returns its path; returns the original path when the picture cannot be decoded or
	 * written.
	 */
	public static String compressPicPath(int width, int height, String path, Context context) {
		Bitmap bitmap = getFileBitmap(path, width, height, context);
		if (bitmap == null) {
			return path;
		}
		File out = new File(context.getCacheDir(), "compress_" + new File(path).getName() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		} finally {
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static int sampleSize(int outWidth, int outHeight, int width, int height) {
		int sample = 1;
		if (width <= 0 || height <= 0) {
			return sample;
		}
		while (outWidth / sample > width || outHeight / sample > height) {
			sample *= 2;
		}
		return sample;
	}
}
