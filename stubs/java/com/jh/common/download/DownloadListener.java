// Stand-in for the maker's common component: com.jh.common.download.DownloadListener
// (callbacks of one download task; DownloadService calls them on the main thread).
package com.jh.common.download;

public interface DownloadListener {

	void setDownAllSize(float downLoadAllSize);

	void setDownloadedSize(float downloadedSize);

	void success(String srcUrl, String saveLocation);

	void failed(String srcUrl, Exception e);
}
