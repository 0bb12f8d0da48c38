package com.jh.mvp.common.utils;

import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.common.filetransfer.Constants;

/**
 * Turns the file references that the server stores (relative, URL-encoded paths) into the
 * addresses they are fetched from, for each file server. References that already are addresses
 * (http://, file://) are returned as they are.
 */
public class UrlHelpers {

	/** The public file server's download address of a head picture; format it with the path. */
	public static final String PUBLIC_IMAGE_ORIGINAL_PATH = Constants.PUBLIC_DOWNLOAD_URL_PREFIX + "%s";

	/**
	 * The address of the whole file. Audio and pictures come from the public file server in the
	 * com.jh.bbstory package and from their own servers otherwise, as DownloadFragment and
	 * UploadStoryThread expect.
	 */
	public static String getOriginalFileUrl(String url, FileServicerType type) {
		// Empty references and references that already are addresses are returned unchanged, so
		// calling this on its own result gives the same address.
		if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")
				|| url.startsWith("file://")) {
			return url;
		}
		// No separator is added, so the prefix has to end exactly where the stored relative path
		// begins.
		return getBaseUrl(type) + url;
	}

	/**
	 * The address of a picture scaled to width x height by the file server.
	 */
	public static String getThumbImageUrl(String url, int width, int height, FileServicerType type) {
		String original = getOriginalFileUrl(url, type);
		// When nothing was prefixed (empty, or already an address), no size parameters are added,
		// so outside addresses stay as given.
		if (TextUtils.isEmpty(url) || original.equals(url)) {
			return original;
		}
		return original + "&width=" + width + "&height=" + height;
	}

	/**
	 * The address of a picture at the file server's own size.
	 */
	public static String getThumbImageUrl(String url, FileServicerType type) {
		return getOriginalFileUrl(url, type);
	}

	private static String getBaseUrl(FileServicerType type) {
		// Only audio and pictures depend on the package; the video servers are the same for every
		// app.
		boolean bbstory = "com.jh.bbstory".equals(AppSystem.getInstance().getPackageName());
		switch (type) {
		case mvpPic:
			return bbstory ? Constants.PUBLIC_DOWNLOAD_URL_PREFIX : Constants.MVPPIC_DOWNLOAD_URL_PREFIX;
		case audio:
			return bbstory ? Constants.PUBLIC_DOWNLOAD_URL_PREFIX : Constants.AUDIO_DOWNLOAD_URL_PREFIX;
		case videoUpload:
			return Constants.VIDEO_UPLOAD_BASE_URL;
		case videoStream:
			return Constants.VIDEO_STREAM_BASE_URL;
		case videoDownload:
			return Constants.VIDEO_DOWNLOAD_BASE_URL;
		case pub:
		// Any other type falls back to the public file server.
		default:
			return Constants.PUBLIC_DOWNLOAD_URL_PREFIX;
		}
	}
}
