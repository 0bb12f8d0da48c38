// Stand-in for the maker's common component: com.jh.common.download.GlobalDownLoadListener
// (a listener of every download of DownloadService; the key given to it is the task's guid when
// the task has one, else its URL).
package com.jh.common.download;

public abstract class GlobalDownLoadListener implements DownloadListener {

	public abstract void setDownloadAllSize(String url_or_Guid, float allSize);

	public abstract void setDownloadedSize(String url_or_Guid, float downloadedSize);

	public void setDownloadedSize(String url_or_Guid, float downloadedSize, float allSize) {
	}
}
