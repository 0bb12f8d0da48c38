package com.jh.mvp.video.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri that a file chooser hands back into a file path that a player can open.
 */
public class FileUtils {

	/**
	 * The file path of a file: Uri, of a media content: Uri, or of a media document; null when
	 * the Uri names no file on this device.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Only media documents are resolved here; other document providers fall through to the
		// content branch below.
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// The document id is "type:id", e.g. "video:42".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			// Any type other than image or audio is looked up in the video table.
			Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
							: MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			return getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			// An empty result makes moveToFirst false, and the method returns null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (RuntimeException e) {
			// A failing query, such as one refused or lacking the data column, yields null instead
			// of throwing.
			e.printStackTrace();
		} finally {
			// Closed on every path, including the early return with a value.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
