/*
 * Loads the display data for one advertisement lottery, gets its background image and, after a
 * delay, opens the lottery dialog. doTask() posts the lottery's bizId to the game service, puts
 * the answer URL into M_Item5 and calls loadImage(). loadImage() uses a locally saved copy of the
 * image if there is one; otherwise it listens on the global download service for that image URL.
 * Either way, doTaskNext() receives the path, waits five seconds on a new thread and then, on the
 * UI thread, shows LotteryDialogNew if the app is still in front and this lottery hasn't been
 * dismissed. imgUrl and downloadListener are shared between loadImage() and the listener.
 */
package com.pelmedor.gold.lottery.adlottery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCacheDB;
import com.jh.common.cache.SaveToLocalSync;
import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jinhe.goldappInterface.bean.GoldLotteryDTO;
import com.jinhe.goldappInterface.interfaces.IGetADLotteryCallback;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;
import com.pelmedor.gold.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLotteryWithAdDataTask extends BaseTask {

	private Activity context;
	private ADLotteryDTO adLottery;
	/**
	 * Set by doTask() and read later on the UI thread by doTaskNext(); no dialog is shown while it
	 * is null.
	 */
	private GoldLotteryDTO data;
	private IGetADLotteryCallback callback;
	
	public GetLotteryWithAdDataTask(ADLotteryDTO adLottery, Activity context , IGetADLotteryCallback callback) {
		this.adLottery = adLottery;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		HashMap<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("ApplicationContext",
				ContextDTO.getEncodedString());

		JHHttpClient httpclient;
		try {
			httpclient = ContextDTO.getWebClient();
			httpclient.setConnectTimeout(10000);
			httpclient.setRetryTimes(1);
			httpclient.setHeaders(extraHeaders);

			Map<String, String> reqs = new HashMap<String, String>();
			reqs.put("lotteryId", adLottery.getBizId());
			String url = AddressConfig.getInstance().getGameAddress()
					+ "Pelmedor.AMP.Game.BP.LotteryInfoBP.svc/GetLotteryPicAndNameByLid";

			// The request body is the JSON map with the single key lotteryId holding the bizId.
			String colomns = httpclient.request(url, GsonUtil.toJson(reqs));
			
			data = GsonUtil.parseMessage(colomns, GoldLotteryRspDTO.class).getData();
			if(data!=null){
				// M_Item5 carries the answer URL built by GetADLotteryTask, so the data passed to
				// the callback and the dialog holds it as well.
				data.setM_Item5(adLottery.getAnswerUrl());
				loadImage(data);
			}

			
		} catch (ContextDTO.UnInitiateException e) {
			// With an uninitialised web client the trace is printed, and no image load, callback
			// or dialog follows from this run.
			e.printStackTrace();
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
	}

	@Override
	public void success() {
		super.success();
	}

 	public void loadImage(GoldLotteryDTO data) {

		// Nothing happens without an image URL in M_Item3, and that includes the callback
		// notification.
		if (data != null && !TextUtils.isEmpty(data.getM_Item3())) {
			String imgUrl = data.getM_Item3();
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddhhmmssSSS");
			String filename = sDateFormat.format(new Date()) + ".jpg";
			SaveToLocalSync imageLoadTask = new SaveToLocalSync(imgUrl,
					filename, context, new String[] { "image/*",
							"application/octet-stream" });
			// A non-empty path means a local copy exists, so the dialog step starts at once;
			// otherwise the listener waits for the download of imgUrl.
			String path = imageLoadTask.getFile();
			// Assigned before the listener is registered, because its success callback matches
			// finished downloads against this URL.
			this.imgUrl = imgUrl;
			if (!TextUtils.isEmpty(path)) {
				doTaskNext(path);// 来自本地的缓存
			} else {
				// 当无缓存的时候，向服务器请求资源
				DownloadService.getInstance().addGlobalListener(
						downloadListener);
			}
			// Adds M_Item4 to the manager's noUserEarns list at most once; a duplicate id is not
			// added again, and a null list is left alone.
			if (null != data.getM_Item4()) {
				String id = data.getM_Item4();
				List<String> noUserEarns = NewEarnGoldMethodMessageManager
						.getManager(context).getNoUserEarns();
				if (noUserEarns != null) {
	
					if (!noUserEarns.contains(id)) {
						noUserEarns.add(id);
						NewEarnGoldMethodMessageManager.getManager(context)
								.setNoUserEarns(noUserEarns);
					}
				}
			}
			// Notified as soon as the data is ready, before the delayed dialog, whether or not the
			// image came from a local copy.
			if(callback != null){
				callback.notifyNewGameMessage(data);
			}	
		}
	}
 
	private String imgUrl;
	/**
	 * Registered only while the image is missing locally. doTaskNext() removes it again, so it
	 * acts on a single download result.
	 */
	private GlobalDownLoadListener downloadListener = new GlobalDownLoadListener() {

		@Override
		public void setDownloadAllSize(String url_or_Guid, float downLoadAllSize) {

		}

		@Override
		public void setDownloadedSize(String url_or_Guid, float downloadedSize) {

		}

		@Override
		public void setDownAllSize(float downLoadAllSize) {

		}

		@Override
		public void setDownloadedSize(float downloadedSize) {

		}

		@Override
		public void success(String strUrl, String path) {

			// Other downloads also reach this global listener; only the one for imgUrl, compared
			// ignoring case, is recorded in FileCacheDB and passed on.
			if (!TextUtils.isEmpty(imgUrl) && imgUrl.equalsIgnoreCase(strUrl)) {

				FileCacheDB.getInstance(context).insertPic(context, strUrl,
						path);
				doTaskNext(path);

			}
		}

		@Override
		public void failed(String strUrl, Exception e) {
			// A failed download passes a null path on, and showLotteryDialog shows nothing for an
			// empty path.
			doTaskNext(null);
		}
	};
	
	private void doTaskNext(final String path){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (downloadListener != null) {
					DownloadService.getInstance().removeGlobalListener(
							downloadListener);
				}
				try {
					// Waits five seconds before deciding whether to show the dialog; an interrupt
					// only cuts the wait short.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						String adLotteryId = SPUtil.getInstance(context).getLotteryId();
						// 背景图片就绪后，调用抽奖弹框
						if (isAppRunning() && data != null) {
							// Example: a stored u1_42 with login user u1 and M_Item1 42 means this
							// lottery was closed, so no dialog opens; any other stored value, or
							// none, lets it open.
							if( TextUtils.isEmpty(adLotteryId) || !adLotteryId.equalsIgnoreCase(ILoginService.getIntance().getLoginUserId() + "_" + data.getM_Item1())){
								LotteryDialogNew.showLotteryDialog(context, data, path , adLottery);
							}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * 用来判断程序是否在前台部分或全部运行
	 */
	private boolean isAppRunning() {
		// True only when the front task's base activity package starts with this app's package
		// name and its top activity is not BaseWebContentActivity. The dialog therefore isn't
		// opened over another app or over the answer page.
		boolean issToAsk = false;
		String stoAPackName = AppSystem.getInstance().getPackageName();
		String className = getTopActivityName(context);
		String topName = getTopName(context);
		if (className != null && stoAPackName != null
				&& className.startsWith(stoAPackName)
				&& !topName.equalsIgnoreCase("com.pelmedor.gold.BaseWebContentActivity")) {
			issToAsk = true;
		}
		return issToAsk;
	}

	/**
	 * 获取当前任务栈底Activity的package
	 */
	private String getTopActivityName(Context context) {
		// Returns the package name of the base activity of the single task requested from
		// getRunningTasks(1), or null when that list is null.
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName f = runningTaskInfos.get(0).baseActivity;
			topActivityClassName = f.getPackageName();
		}
		return topActivityClassName;
	}

	/**
	 * 获取顶级Activity的ClassName
	 */
	private String getTopName(Context context) {
		// Returns the class name of the top activity of that same task, which isAppRunning()
		// compares against BaseWebContentActivity.
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}
}
