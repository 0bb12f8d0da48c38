/*
 * Base for receivers that pass broadcasts on to a list of listeners of type T. Subclasses register
 * themselves with the system in register and loop over mListeners in onReceive.
 */
package com.jh.mvp.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 广播接收器
 *
 * @param <T> 接受通知类型 Type of registered Listeners
 */
public abstract class BaseReceiver<T> extends BroadcastReceiver {


	/** 注册接收器的监听器集合 */
	protected List<T> mListeners = new ArrayList<T>();

	/**
	 * 注册广播
	 */
	public abstract void register(Context appContext);

	/**
	 * 注册监听器
	 */
	public void registerListener(T l) {
		// Null listeners are ignored. Duplicates are not checked, so a listener added twice is
		// called twice.
		if (l != null) {
			mListeners.add(l);
		}
	}

	/**
	 * 移除监听器;
	 */
	public void unregisterListener(T l) {
		if (l != null) {
			mListeners.remove(l);
		}
	}

	/**
	 * 清除所有监听器
	 */
	public void clearListener(){
		mListeners.clear();
	}

	/**
	 * 构造方法
	 */
	public BaseReceiver() {
		mListeners = new ArrayList<T>();
	}
}
