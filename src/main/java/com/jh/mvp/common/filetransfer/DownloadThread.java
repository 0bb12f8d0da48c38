package com.jh.mvp.common.filetransfer;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.SystemFacade;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.mystory.db.DownloadDBService;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The story download worker of TransferService, the counterpart of UploadStoryThread. Each pass
 * reads the last user's unfinished downloads: a row set to run (Control 2) that is not running
 * yet is handed to DownloadService, whose listeners write progress, success and failure into the
 * download table; a cancelled row (Control 3) is stopped and removed with its file. Commands for
 * one download (1 pause, 3 cancel) stop it at once. The thread ends when a pass finds nothing new
 * to look at.
 */
public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";
	private static final int CONTROL_PAUSE = 1;
	private static final int CONTROL_RUN = 2;
	private static final int CONTROL_CANCEL = 3;

	private final SystemFacade mSystemFacade;
	private final DownloadDBService mDownloadDB;
	/**
	 * Stories handed to DownloadService and not stopped since. It is a synchronized set because
	 * notifyDownload removes entries from the caller's thread while run reads and adds on this
	 * thread.
	 */
	private final Set<String> mStarted = Collections.synchronizedSet(new HashSet<String>());
	private boolean mHaveNewDownload;
	private boolean mNeedRequery;

	public DownloadThread(Context context, SystemFacade systemFacade) {
		mSystemFacade = systemFacade;
		mDownloadDB = new DownloadDBService(context);
		// Starts true so that run makes at least one pass; with false the loop would end before
		// reading the table.
		mHaveNewDownload = true;
		mNeedRequery = false;
	}

	public synchronized void setNewDownloadFlag() {
		mHaveNewDownload = true;
	}

	/**
	 * A command for the download of the story: pause (1) and cancel (3) stop it; every command
	 * makes the next pass read the table again.
	 */
	public synchronized void notifyDownload(int cmd, String storyId) {
		if (!TextUtils.isEmpty(storyId) && (cmd == CONTROL_PAUSE || cmd == CONTROL_CANCEL)) {
			DownloadService.getInstance().stopDownloadById(storyId);
			mStarted.remove(storyId);
		}
		// Set for every command, even with an empty id, so that a run command (2) is picked up on
		// the next pass.
		mNeedRequery = true;
	}

	private synchronized boolean needPass() {
		return mHaveNewDownload || mNeedRequery;
	}

	private synchronized void resetFlag() {
		mHaveNewDownload = false;
		mNeedRequery = false;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (needPass()) {
			// The flags are cleared before the query, so a command that arrives during the pass
			// causes another pass instead of being lost.
			resetFlag();
			String userId = ILoginService.getIntance().getLastUserId();
			List<MyDowloadStoryDTO> downloads = mDownloadDB.queryUnDownloadStorys(userId);
			for (MyDowloadStoryDTO download : downloads) {
				String storyId = download.getId();
				// A running row is started only while its id is not in mStarted, and only when
				// some network is active; without network it waits for a later pass.
				if (download.getDownloadControl() == CONTROL_CANCEL) {
					DownloadService.getInstance().stopDownloadById(storyId);
					mStarted.remove(storyId);
					mDownloadDB.deleteUnDownloadStory(userId, storyId);
				} else if (download.getDownloadControl() == CONTROL_RUN && !mStarted.contains(storyId)
						&& mSystemFacade.getActiveNetworkType() != null) {
					LogUtils.getInst().logD(TAG, "start download " + storyId);
					// Marked before the task is handed over, so a pass that comes later does not
					// start the same story twice.
					mStarted.add(storyId);
					DownloadService.getInstance().executeAdvanceDownloadTask(download.getDownloadUri(),
							download.getDownloadLocalURI(), storyId, null);
				}
			}
		}
	}
}
