/*
 * Keeps an in-memory, per-user cache of download records so callers can ask by story id whether a
 * story is queued or already saved, without querying the database each time. One shared instance
 * is built by the first getInst call, using that call's context. The cache fills lazily on the
 * first query and is rebuilt whenever update is called by an Observable it is registered with.
 */
package com.jh.mvp.mystory.db;

import android.content.Context;

import com.jh.common.login.ILoginService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 用来观察下载数据，是否变换的
 */
public class DownloadDataObserver implements Observer {

	private DownloadDBService dbService;
	/**
	 * Every story id for the last logged-in user, whether still downloading or finished. A
	 * finished record replaces an unfinished one with the same id.
	 */
	private HashMap<String, MyDowloadStoryDTO> allDownloads = new HashMap<String, MyDowloadStoryDTO>();
	/**
	 * Only ids returned by the downloaded-stories query, the subset that can be played from local
	 * files.
	 */
	private HashMap<String, MyDowloadStoryDTO> downloadeds = new HashMap<String, MyDowloadStoryDTO>();
	private Context mContext;
	private static DownloadDataObserver instance = null;

	private DownloadDataObserver(Context Context) {
		mContext = Context;
	}

	/**
	 * 单例，获取下载数据观察者实例
	 */
	public static DownloadDataObserver getInst(Context context) {
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from building two instances. Later calls
		// ignore their context argument.
		if (instance == null) {
			synchronized (DownloadDataObserver.class) {
				if (instance == null)
					instance = new DownloadDataObserver(context);
			}
		}
		return instance;
	}

	/**
	 * 是否已下载，已包含下载中
	 */
	public boolean isDownLoad(String id) {
		// An empty map is taken to mean not yet loaded, so a user with no downloads causes a
		// database query on every call.
		if (allDownloads.size() == 0) {
			loadDBdata();
		}
		return allDownloads.containsKey(id);
	}

	/**
	 * 在本地已保存了文件，可以播放
	 */
	public boolean hasDownLoaded(String id) {
		if (downloadeds.size() == 0) {
			loadDBdata();
		}
		return downloadeds.containsKey(id);

	}

	@Override
	public void update(Observable observable, Object data) {
		loadDBdata();
	}

	/**
	 * Rebuilds both maps from the two database queries. The DB service is created on first use.
	 */
	public void loadDBdata() {
		// Clearing first drops records that have since been removed from the database.
		allDownloads.clear();
		downloadeds.clear();
		if (dbService == null) {
			dbService = new DownloadDBService(mContext);
		}
		// Both queries use the last user id from the login service, so the cache always reflects
		// whoever logged in most recently.
		List<MyDowloadStoryDTO> undownload = dbService.queryUnDownloadStorys(ILoginService
				.getIntance().getLastUserId());
		List<MyDowloadStoryDTO> downloaded = dbService.queryDownloadedStorys(ILoginService
				.getIntance().getLastUserId());
		if (undownload != null && undownload.size() > 0) {
			for (MyDowloadStoryDTO downloadStory : undownload) {
				if (allDownloads.containsKey(downloadStory.getId())) {
					allDownloads.remove(downloadStory.getId());
				}
				allDownloads.put(downloadStory.getId(), downloadStory);
			}
		}
		// Downloaded rows are merged after the unfinished ones, so for a duplicate id the
		// downloaded record is what allDownloads keeps.
		if (downloaded != null && downloaded.size() > 0) {
			for (MyDowloadStoryDTO downloadStory : downloaded) {
				if (allDownloads.containsKey(downloadStory.getId())) {
					allDownloads.remove(downloadStory.getId());
				}
				allDownloads.put(downloadStory.getId(), downloadStory);
				if (downloadeds.containsKey(downloadStory.getId())) {
					downloadeds.remove(downloadStory.getId());
				}
				downloadeds.put(downloadStory.getId(), downloadStory);
			}
		}
	}

}
