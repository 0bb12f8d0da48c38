/*
 * Loads, for the last logged-in user, a map of category ids from the auth database and answers
 * whether a category id is in it. The map is filled once, in the private constructor, and
 * getInstance always returns the first instance, ignoring later contexts. When the user changes,
 * initAuthCategorys must be called again, or the old user's entries stay in use.
 */
package com.jh.mvp.category.util;

import android.content.Context;
import android.text.TextUtils;

import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.category.db.AuthCategoryDBService;
import com.jh.mvp.more.entity.UserInfo;

import java.util.HashMap;

public class CategoryAuthManage {

	private static CategoryAuthManage categoryAuthManage;
	
	private AuthCategoryDBService dbService;
	
	private HashMap<String, String> authMap; // key : categoryId

	private Context mContext;
	
	private CategoryAuthManage(Context mContext) {
		super();
		this.dbService = new AuthCategoryDBService(mContext);
		this.mContext = mContext;
		initAuthCategorys();
	}
	
	public synchronized static CategoryAuthManage getInstance(Context mContext) {
		if(categoryAuthManage == null) {
			categoryAuthManage = new CategoryAuthManage(mContext);
		}
		return categoryAuthManage;
	}
	
	/**
	 * 初始化栏目授权数据
	 */
	public void initAuthCategorys() {
		authMap = dbService.getAuthCategorys(ILoginService.getIntance().getLastUserId());
	}
	
	/**
	 * 判断栏目是否显示
	 */
	public boolean getCategoryAuthStatus(String categoryId) {
		
		boolean result = false;
		
		UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
		// A user with the media-creation permission always gets false, whatever the map holds.
		// Anyone else gets true only for a non-empty id that is a key of the map; a null map also
		// gives false.
		if (userInfo != null && userInfo.ismMVPCreateMediaPermission()) {
			result = false;
		} else {
			if(authMap != null && !TextUtils.isEmpty(categoryId)) {
				if(authMap.containsKey(categoryId)) {
					result = true;
				}
			}
		}

		return result;
	}
}
