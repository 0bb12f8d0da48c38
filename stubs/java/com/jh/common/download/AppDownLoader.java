// Stand-in for the maker's common component: com.jh.common.download.AppDownLoader
// (downloads an app's package through DownloadService and then opens it with the given MIME type
// so that the system can install it).
package com.jh.common.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jh.common.app.util.Md5Util;

import java.io.File;

public class AppDownLoader {

	private final Context context;

	public AppDownLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void downLoadAppOnNotify(String url, final String mimeType) {
		File dir = new File(context.getCacheDir(), "jhapps");
		String savePath = new File(dir, Md5Util.getMD5Str(url) + ".apk").getAbsolutePath();
		DownloadService.getInstance().executeDownloadTask(url, savePath, new DownloadListener() {
			@Override
			public void setDownAllSize(float downLoadAllSize) {
			}

			@Override
			public void setDownloadedSize(float downloadedSize) {
			}

			@Override
			public void success(String srcUrl, String saveLocation) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(saveLocation)), mimeType);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failed(String srcUrl, Exception e) {
				e.printStackTrace();
			}
		});
	}
}
