// Stand-in for the maker's common component: com.jh.common.cache.SaveToLocalSync
// (a picture URL saved to a local file: getFile gives the saved file, or starts the download
// through DownloadService and gives null; the download's end reaches DownloadService's global
// listeners with the URL).
package com.jh.common.cache;

import android.content.Context;

import com.jh.common.download.DownloadService;

import java.io.File;

public class SaveToLocalSync {

	private final String url;
	private final String fileName;
	private final Context context;

	public SaveToLocalSync(String url, String fileName, Context context, String[] mimeTypes) {
		this.url = url;
		this.fileName = fileName;
		this.context = context;
	}

	public String getFile() {
		String path = FileCacheDB.getInstance(context).getPic(url);
		if (path != null) {
			return path;
		}
		File dir = FileCache.getInstance(context).getDir(FileCache.FileEnum.IMAGE);
		DownloadService.getInstance().executeDownloadTask(url,
				new File(dir, fileName).getAbsolutePath(), null);
		return null;
	}
}
