// Stand-in for the maker's common component: com.jh.common.cache.FileCache
// (where a downloaded file of a URL is kept: <cache dir>/jhcache/<kind>/<md5 of the URL><ext>).
package com.jh.common.cache;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;

import java.io.File;

public class FileCache {

	public enum FileEnum {
		IMAGE("image");

		private final String dirName;

		FileEnum(String dirName) {
			this.dirName = dirName;
		}
	}

	private static FileCache instance;

	private final Context context;

	public FileCache() {
		this(AppSystem.getInstance().getContext());
	}

	private FileCache(Context context) {
		this.context = context;
	}

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null) {
			instance = new FileCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The directory of one kind of file; it is made when missing.
	 */
	public File getDir(FileEnum type) {
		File dir = new File(new File(context.getCacheDir(), "jhcache"), type.dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public String getLocalFileAbsoluteName(String url, FileEnum type) {
		String ext = "";
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if (dot > slash && path.length() - dot <= 5) {
			ext = path.substring(dot);
		}
		return new File(getDir(type), Md5Util.getMD5Str(url) + ext).getAbsolutePath();
	}
}
