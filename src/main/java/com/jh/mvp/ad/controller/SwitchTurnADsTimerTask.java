/*
 * Drives an auto-advancing ad carousel. A java.util.Timer runs ScrollTask first after startTime ms
 * and then every delay ms, and each run sends a SWITCHIAMGE message carrying the next item index
 * to the Handler. The adapter reports the position it shows through IRefreshCurrentIndex, which
 * overwrites the task's counter, so each message carries that position plus one. Nothing runs
 * until resumeTimer is called, and each call starts a fresh task counting from item 0.
 */
package com.jh.mvp.ad.controller;

import android.os.Handler;
import android.os.Message;

import com.jh.mvp.ad.adapter.BaseWithTurnAdAdapter;

import java.util.Timer;
import java.util.TimerTask;

/**轮询广告定时器
 */
public class SwitchTurnADsTimerTask<T> {

	private int startTime = 5000; //定时器初次运行时间 
	
	private int delay = 5000; //定时器运行间隔时间， 默认5秒
	
	private Timer scheduledExecutorService;
	
	public static final int SWITCHIAMGE = 10086;
	
	private Handler handler;
	
	private BaseWithTurnAdAdapter<T> adapter;
	
	public SwitchTurnADsTimerTask(BaseWithTurnAdAdapter<T> adapter){
		this.adapter = adapter;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private class ScrollTask extends TimerTask{

		private int currentItem = 0;

		public int getCurrentItem() {
			return currentItem;
		}

		public void setCurrentItem(int currentItem) {
			this.currentItem = currentItem;
		}
		
		@Override
		public void run(){
			// This runs on the Timer thread; the message is delivered on the Handler's own thread.
			synchronized (this) {
				if (adapter != null) {
					adapter.setRefreshCurrent(new BaseWithTurnAdAdapter.IRefreshCurrentIndex() {
						@Override
						public void refreshCurrent(int position) {
							setCurrentItem(position);
						}
					});
				}
				currentItem = getCurrentItem(); //获取当前广告Index
				currentItem++;
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = SWITCHIAMGE;
					// Example: if the adapter last reported position 3, arg1 is 4; with no report,
					// the first tick sends 1.
					message.arg1 = currentItem;
					handler.sendMessage(message);
				}
			}
		}
	};
	
	/**
	 * 恢复定时器， 继续定时器任务
	 */
	public synchronized void resumeTimer() {
		
		if(scheduledExecutorService != null){
			// A cancelled Timer cannot schedule again, so a new one is always created after this.
			scheduledExecutorService.cancel();
			scheduledExecutorService.purge();
		}
		
		scheduledExecutorService = new Timer();
	    scheduledExecutorService.schedule(new ScrollTask(), startTime, delay);
	}
	
	/**取消当前的定时器，界面不显示转动广告时应把它关掉
	 */
	public synchronized void cancelTimer(){
		// The field still holds the cancelled Timer afterwards; resumeTimer replaces it.
		if(scheduledExecutorService != null){
			scheduledExecutorService.cancel();
			scheduledExecutorService.purge();
		}
	}
}
