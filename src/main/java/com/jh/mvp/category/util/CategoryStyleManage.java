/*
 * Stores a background image path in the "appBackground" preferences file and later applies it to a
 * view. putAppLayoutStyle writes the value, and setAppBackgroudToView reads it back and hands it
 * to PhotoManager, with appbackgroundone as the default image. getInstance must be called first,
 * because it also opens the preferences that sp holds.
 */
package com.jh.mvp.category.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.R;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.PreferenceUtils;

import java.util.Objects;

public class CategoryStyleManage {
	
	private static CategoryStyleManage manage;
	private static SharedPreferences sp;
	
	public static CategoryStyleManage getInstance(){
		if (manage == null) {
			manage = new CategoryStyleManage();
			sp = AppSystem.getInstance().getContext().getSharedPreferences("appBackground", Context.MODE_PRIVATE);
		}
		return manage;
	}
	
	
	/**
	 * 缓存背景地址
	 */
	public void putAppLayoutStyle(String path) {
		// Null and empty paths are both stored as "", which setAppBackgroudToView later skips.
		if(TextUtils.isEmpty(path)) {
			PreferenceUtils.putString(sp,"appBackground","");
		} else {
			PreferenceUtils.putString(sp,"appBackground",path);
		}
	}
	
	/**
	 * 获取缓存背景的url地址
	 */
	private String getAppLayoutStyle() {
		return PreferenceUtils.getString(sp,"appBackground");
	}
	
	/**
	 * 设置背景张图片
	 */
	public void setAppBackgroudToView(View view){
		String url = getAppLayoutStyle();
		if (!TextUtils.isEmpty(url) && url.trim().startsWith("http://")) {//自定义
			PhotoManager.DefaultImageProvider imageHandle = Objects.requireNonNull(PhotoManager.getInstance()).new DefaultImageProvider() {
				
				@Override
				public void applyDefaultImage(View view, PhotoManager.PhotoShapeType tag, boolean fromDetail) {
					view.setBackgroundResource(R.drawable.appbackgroundone);
				}
			};
							
			PhotoManager.getInstance().loadPhoto(view, url,
					PhotoManager.PhotoShapeType.quadrate, imageHandle, true, false);
			
		}
	}

}
