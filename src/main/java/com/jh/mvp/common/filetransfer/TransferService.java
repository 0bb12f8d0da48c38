/*
 * Drives story downloads, story uploads and a cache upload in the background, each on a worker
 * thread that is recreated once it has terminated. A start command uses its "transfer" extra to
 * pick which threads to start, then flags the live ones for new work. Local broadcasts start a
 * thread if needed and pass it a command and a story id. Both paths share the thread fields, and
 * binding is refused, so callers must start the service.
 */
package com.jh.mvp.common.filetransfer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.common.login.ILoginService;
import com.jh.mvp.common.cache.CacheManager;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.RealSystemFacade;
import com.jh.mvp.common.utils.SystemFacade;

public class TransferService extends Service {
	private SystemFacade mSystemFacade;
	private String mTransfer;
	private DownloadThread mDownloadThread;
	private UploadStoryThread mUpdateThread;
	private CacheManager.UploadThread mUserInfoUpload;
	private BroadcastReceiver mCmdReceiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		if (mSystemFacade == null) {
			mSystemFacade = new RealSystemFacade(this);
		}

		IntentFilter localFilter = new IntentFilter();
		localFilter.addAction("com.jh.bbstory.action.DOWNLOAD_CMD");
		localFilter.addAction("com.jh.bbstory.action.UPLOAD_CMD");
		// The receiver is unregistered in onDestroy.
		mCmdReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtils.getInst().logD("BBStory", "onReceive ACTION CMD");
				if(intent.getAction().equals("com.jh.bbstory.action.DOWNLOAD_CMD")){
					// Both extras are read through getExtras(), so the broadcast must carry an
					// extras bundle; "command" reads as 0 when absent.
					String storyID = intent.getExtras().getString("IToldId");
					int command = intent.getExtras().getInt("command");
					
					// A terminated Java thread cannot be restarted, so a new one replaces it
					// before the command is passed on.
					if ((mDownloadThread == null || mDownloadThread.getState() == Thread.State.TERMINATED)) {
						mDownloadThread = new DownloadThread(TransferService.this, mSystemFacade);
						mDownloadThread.start();
					}
					
					if(mDownloadThread != null){
						mDownloadThread.notifyDownload(command, storyID);
					}
				}
				
				if(intent.getAction().equals("com.jh.bbstory.action.UPLOAD_CMD")){
					String storyID = intent.getExtras().getString("IToldId");
					int command = intent.getExtras().getInt("command");
					
					if ((mUpdateThread == null || mUpdateThread.getState() == Thread.State.TERMINATED)) { 
						mUpdateThread = new UploadStoryThread(TransferService.this, mSystemFacade);
						mUpdateThread.start();
					}
				
					if(mUpdateThread != null){
						mUpdateThread.notifyUpload(command, storyID);
					}
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mCmdReceiver, localFilter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		LogUtils.getInst().logV("onStartCommand", "intent = " + intent);  
		// A null or empty "transfer" starts both the download and upload threads; "download_story"
		// or "upload_story" starts only that one.
		mTransfer = intent.getStringExtra("transfer");
		startTransfer();
		// If the process is killed, the system restarts the service and redelivers this intent, so
		// the transfer choice is restored.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		if (mCmdReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mCmdReceiver);
			mCmdReceiver = null;
		}
		super.onDestroy();
	}
	
	private void startTransfer() {
		synchronized (this) {
			if ((mDownloadThread == null || mDownloadThread.getState() == Thread.State.TERMINATED) && ("download_story".equals(mTransfer) || TextUtils.isEmpty(mTransfer))) {
				mDownloadThread = new DownloadThread(this, mSystemFacade);
				mDownloadThread.start();
			}
			if (mDownloadThread != null) {
				// The flag is set even on a thread that was not just started, e.g. a running
				// download thread when transfer is "upload_story".
				mDownloadThread.setNewDownloadFlag();
			}
			
			// Uploads start only for a logged-in user; when logged out, an existing upload thread
			// is still flagged below.
			if (ILoginService.getIntance().isUserLogin() && (mUpdateThread == null || mUpdateThread.getState() == Thread.State.TERMINATED) && ("upload_story".equals(mTransfer) || TextUtils.isEmpty(mTransfer))) { 
				mUpdateThread = new UploadStoryThread(this, mSystemFacade);
				mUpdateThread.start();
			}
		
			if (mUpdateThread != null) {
				mUpdateThread.setNewUploadFlag();
			}
			
			
			// The cache upload thread ignores the transfer extra and is recreated on every start
			// command once it has terminated.
			if ((mUserInfoUpload == null || mUserInfoUpload.getState() == Thread.State.TERMINATED)) {
					mUserInfoUpload = new CacheManager.UploadThread(CacheManager.getInstance());
					mUserInfoUpload.start();
				}
		}
	}

}
