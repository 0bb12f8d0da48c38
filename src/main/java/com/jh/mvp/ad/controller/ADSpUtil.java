/*
 * Caches ad JSON strings keyed by story id in a private SharedPreferences file, reached through a
 * lazily created singleton. getInstance opens the file from AppSystem's context, not from the
 * Context argument, and does so only on the first call. The other methods read, write or remove
 * entries.
 */
package com.jh.mvp.ad.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**缓存广告数据dao
 */
@SuppressLint("CommitPrefEdits")
public class ADSpUtil {
	
	private static final String KEY_SP_FILENAME = "cache_advertise_file";
	
	private static ADSpUtil instance;
	
	private static Context context;
	
	private static SharedPreferences sp;
	
	private ADSpUtil(Context context){
		ADSpUtil.context = context;
	}
	
	public static ADSpUtil getInstance(Context context){
		if(instance == null){
			instance = new ADSpUtil(context);
			// sp is set only here, so every method depends on getInstance having been called
			// first.
			sp = AppSystem.getInstance().getContext().getSharedPreferences(KEY_SP_FILENAME, Context.MODE_PRIVATE);
		}
		return instance;
	}
	
	/**缓存广告数据
	 * @param key storyId
	 * @param strJson 广告实体的json串
	 */
	public void commitADData(String key, String strJson){
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, strJson);
		// commit writes synchronously and blocks the calling thread until the file is saved.
		e.commit();
	}
	
	/**获取广告数据
	 * @param key storyId
	 * @return json串
	 */
	public String getADDataWithStoryId(String key){
		return sp.getString(key, ""); //取不到缓存广告时返回空字符
	}
	
	@SuppressWarnings("unused")
	private void clearADDatas(){
		SharedPreferences.Editor editor = sp.edit();
		editor.clear().commit();
	}
	
	/**
	 *  清除某个故事的广告
	 */
	public void clearADDataWithId(String key) {
		SharedPreferences.Editor editor = sp.edit();
		// Removing a key that is absent leaves the cache unchanged.
		editor.remove(key).commit();
	}
}
