// Stand-in for the maker's share component: com.jh.common.share.ShareUtil
// (helpers of the share channels). Plain share stand-in: no share channel is in this build, so
// initShareIntent sends nothing and only says so; hasImageCache tells whether the picture of a
// URL is already in FileCache.
package com.jh.common.share;

import android.content.Context;
import android.widget.Toast;

import com.jh.common.cache.FileCache;

import java.io.File;

public class ShareUtil {

	public static void initShareIntent(Context context, String packageName, String shareTitle,
			String shareContent) {
		Toast.makeText(context, "没有可用的分享方式，未分享", Toast.LENGTH_SHORT).show();
	}

	public static boolean hasImageCache(String url) {
		File file = new File(new FileCache().getLocalFileAbsoluteName(url, FileCache.FileEnum.IMAGE));
		return file.exists() && file.length() > 0;
	}
}
