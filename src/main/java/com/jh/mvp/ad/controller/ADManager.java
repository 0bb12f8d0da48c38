/*
 * Singleton that stores an ad count and starts ad loads in one of two ways. submitLoadADsTask
 * builds a LoadADServerAPI with the stored count and attaches a BBStoryHttpResponseHandler whose
 * finish callback forwards the result to the caller's ILoadADsCallback, then hands the API to
 * BBStoryRestClient.execute. execLoadADsTask simply runs a LoadADsTask on a new thread. Call
 * setAdNum before submitLoadADsTask, because the count is read when the API object is built.
 */
package com.jh.mvp.ad.controller;

import android.content.Context;

import com.jh.mvp.ad.net.LoadADServerAPI;
import com.jh.mvp.ad.net.LoadADsTask;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;

/**
 * @category 广告管理类 Interface
 * <br>Description:
 */
public class ADManager {
	
	/**加载广告callback
	 */
	public interface ILoadADsCallback {
		void arrangeADList(BasicResponse response, String adsStr);
	}
	
	private static Context context;
	
	private static ADManager manager;
	
	private int adNum;

	private ADManager(Context context){
		ADManager.context = context;
	}
	
	/**
	 * The Context is stored only when the first instance is made; a Context passed on any later
	 * call is ignored.
	 */
	public static ADManager getInstance(Context context){
		if(manager == null){
			manager = new ADManager(context);
		}
		return manager;
	}
	
	/**设置加载广告的个数
	 * @param adNum
	 */
	public void setAdNum(int adNum) {
		this.adNum = adNum;
	}
	
	/**提交加载广告task
	 * @param cb 回调
	 */
	@Deprecated
	public void submitLoadADsTask(final ILoadADsCallback cb){
		LoadADServerAPI api = new LoadADServerAPI(adNum);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse result,
					String displayErrMessage) {
				if (cb != null) {
					// The display error message is passed in the adsStr slot, and a null cb
					// silently drops the result.
					cb.arrangeADList(result, displayErrMessage);
				}
			}
		});
		BBStoryRestClient.execute(api);
	}
	
	/**通过启线程加载广告实现
	 * @param task
	 */
	public void execLoadADsTask(LoadADsTask task){
		// Every call starts a new thread, and the task reports through its own ITurnADsLoad
		// callback on that thread, not on the caller's thread.
		new Thread(task).start();
	}
}
