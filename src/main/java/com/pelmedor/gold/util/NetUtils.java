/*
 * Holds a connectivity check, which the tasks call before any request, and a blocking picture
 * download over HttpURLConnection with 30 s connect and read timeouts.
 */
package com.pelmedor.gold.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and picture downloads of the gold screens.
 */
public class NetUtils {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a null active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Downloads a picture; null for an empty address or data that is not a picture.
	 */
	public static Bitmap downloadFile(String url) throws IOException {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		try {
			// Any status outside 200–299 is thrown as an IOException instead of being decoded. For
			// example, 404 / 100 gives 4.
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				// BitmapFactory returns null when the bytes are not a decodable image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			// Runs even when the status check throws, so the connection is always released.
			connection.disconnect();
		}
	}
}
