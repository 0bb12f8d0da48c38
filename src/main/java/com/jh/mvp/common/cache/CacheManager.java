/*
 * Keeps cached requests in the BBStoryCache table and uploads them in the background. Every insert
 * calls start, which hands the work to the transfer module's service. UploadThread's run calls
 * upload, which reads the stored items and sends each one through CacheApi until uploading is
 * stopped or the network drops. Observers are told when a pass begins and ends, and the
 * connectivity callbacks keep the network flag current and restart uploading on reconnect.
 */
package com.jh.mvp.common.cache;

import android.content.Context;
import android.net.NetworkInfo;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.net.CacheApi;
import com.jh.mvp.common.receiver.ConnectivityListener;
import com.jh.mvp.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheManager 
{
	private BBStoryCache mDatabase = null;
	private Context mContext = null;	
	private boolean mIsStop = false;
	/**
	 * Seeded from the current network state in the constructor, then changed only by the
	 * connectivity callbacks.
	 */
	private boolean mIsNetworkAvildable = false;
	private List<CacheUploadObserver> mOberverList = null;
	private static CacheManager mCacheManagerInst = null;
	private ConnectivityListener mConnectivityListener = new ConnectivityListener()
	{
		@Override
		public void onConnected(Context context, int type, NetworkInfo networkInfo)
		{
			mIsNetworkAvildable = true;
			start();
		}

		@Override
		public void onDisconnected(Context context)
		{
			mIsNetworkAvildable = false;
		}

		// Turning airplane mode off does not mark the network available; that waits for
		// onConnected.
		@Override
		public void onAirplaneModeChanged(Context context, boolean isAirplaneModeOn)
		{
			if(isAirplaneModeOn)
			{
				mIsNetworkAvildable = false;
			}
		}		
	};
	
	public static class UploadThread extends Thread
	{
		private CacheManager mCm = null;
		public UploadThread(CacheManager cm)
		{
			super();
			mCm = cm;			
		}
		
		@Override
		public void run()
		{
			mCm.upload();
		}
	}
	
	public interface CacheUploadObserver
	{
		public void onUploadStart();
		public void onUploadEnd();
	}
	
	private CacheManager(Context context)
	{
		mContext = context;
		mDatabase = new BBStoryCache(context);
		mIsNetworkAvildable = NetworkUtils.isNetworkAvaliable(mContext);
		mOberverList = new ArrayList<CacheUploadObserver>();
	}
	
	public static CacheManager getInstance()
	{
		if(mCacheManagerInst == null)
		{
			mCacheManagerInst = new CacheManager(BBStoryApplication.getInst().getApplicationContext());
		}
		return mCacheManagerInst;
	}
	
	public boolean delete(CacheItem item)
	{
		// True only when exactly one row with the item's id was removed.
		return mDatabase.delete(item) == 1;
	}
	
	//添加一次缓存就开启上传
	public boolean insert(CacheItem item)
	{
		// start runs whether or not the row was stored.
		boolean ret = mDatabase.insert(item) != -1;
		start();
		return ret;
	}
	
	//开始上传
	public void start()
	{	
		mIsStop = false;
		TransferManager.getInstance(mContext).startTransferService(null);//通过传输管理模块的service来做缓存上传任务
	}
	
	private List<CacheItem> get()
	{
		return mDatabase.get();
	}
	
	//后台上传
	private void upload()
	{
		callOberverStart();
		List<CacheItem> list = get();
		// Both flags are checked before each item, so stop or a disconnect lets the current upload
		// finish and skips the rest.
		for(CacheItem item : list)
		{
			if(!mIsStop && mIsNetworkAvildable)
			{
				new CacheApi(item, this).upload();
			}
			else
			{
				break;
			}
		}
		callOberverEnd();
	}
	
	public void stop()
	{
		mIsStop = true;
	}
	
	public void registerObserver(CacheUploadObserver observer)
	{
		if(!mOberverList.contains(observer))
		{
			mOberverList.add(observer);
		}
	}
	
	public void unregisterObserver(CacheUploadObserver observer)
	{
		if(mOberverList.contains(observer))
		{
			mOberverList.remove(observer);
		}
	}
	
	public void callOberverStart()	
	{		
		// Iterating over a copy lets an observer register or unregister from inside its callback
		// without breaking the loop.
		List<CacheUploadObserver> list = new ArrayList<CacheUploadObserver>();
		list.addAll(mOberverList);
		for(CacheUploadObserver o : list)
		{
			o.onUploadStart();
		}
	}
	
	public void callOberverEnd()
	{
		List<CacheUploadObserver> list = new ArrayList<CacheUploadObserver>();
		list.addAll(mOberverList);
		for(CacheUploadObserver o : list)
		{
			o.onUploadEnd();
		}
	}
	
}
