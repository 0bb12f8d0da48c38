/*
 * Keeps persistent refresh counters in a private SharedPreferences file to decide when cached
 * lists must be reloaded. Top-level sections (category, newest, my, pay special, pay media) each
 * keep a plain counter that their refresh_ method increases. Their needRefresh_ methods return
 * true only while that counter is still 0. Child lists store a snapshot of their parent's counter,
 * sometimes packed as parent*10000 plus a local count, and need a refresh when the snapshot is 0
 * or behind the parent. Every write uses commit, so the value is saved before the method returns.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;

/**
 * 嵌套数据刷新管理
 * 
 */
public class CacheRefreshManager {

	private static CacheRefreshManager manager = null;
	private static SharedPreferences sp=null;
	private final static String KEY_SP_FILENAME = "cache_refresh_file";
	/**
	 * sp is set only here, so the instance methods work only on an object obtained through
	 * getInstance.
	 */
	public static CacheRefreshManager getInstance() {
		if(manager == null){
			manager = new CacheRefreshManager();
			sp = AppSystem.getInstance().getContext().getSharedPreferences(KEY_SP_FILENAME, Context.MODE_PRIVATE);
		}
		return manager;
	}

	
	
	private final String SP_KEY_CATEGORY = "sp_key_category";
	
	public void refresh_Category(){
		int oldCount = getRefreshCount_Category();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_CATEGORY, oldCount + 1);
		editor.commit();
	}
	
	private int getRefreshCount_Category(){
//		最新刷新的次数
		return sp.getInt(SP_KEY_CATEGORY, 0);
	}
	
	/**
	 * Only refresh_Category increases this counter, so the result is true until the first refresh
	 * and then false until clearRefreshStatus.
	 */
	public boolean needRefresh_Category(){
//		判断是否需要刷新
		return getRefreshCount_Category()<=0; 
	}
	
	
	
	private final String SP_KEY_NEWEST = "sp_key_newest";
	
	/**
	 * Packs the value as categoryCount*10000 plus a local count. For example, a category count of
	 * 2 and a stored 10003 give a local count of 3 and a new value of 20004.
	 */
	public void refresh_SecondCategory(String categoryId){
		int oldCount = getRefreshCount_SecondCategory(categoryId);
		oldCount %= 10000;
		int count = getRefreshCount_Category() * 10000;
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_CATEGORY+categoryId, count + oldCount + 1);
		editor.commit();
	}
	
	private int getRefreshCount_SecondCategory(String categoryId){
//		最新刷新的次数
		return sp.getInt(SP_KEY_CATEGORY+categoryId, 0);
	}
	
	/**
	 * The high part is the category counter seen at the last refresh. With a category count of 2,
	 * a stored 20004 gives 2, so no refresh is needed; after the category counter moves to 3 it is
	 * out of date.
	 */
	public boolean needRefresh_secondCategory(String categoryId){
//		判断是否需要刷新
		int sCount = getRefreshCount_SecondCategory(categoryId)/10000;
		return sCount == 0 || sCount < getRefreshCount_Category();
	}
	
	
	
	
	
	
	public void refresh_NewestStorys(){
		int oldCount = getRefreshCount_NewestStorys();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_NEWEST, oldCount + 1);
		editor.commit();
	}
	
	private int getRefreshCount_NewestStorys(){
//		最新刷新的次数
		return sp.getInt(SP_KEY_NEWEST, 0);
	}
	
	public boolean needRefresh_NewestStorys(){
//		判断是否需要刷新
		return getRefreshCount_NewestStorys()<=0; 
	}
	
	
	
	/**
	 * With no parent, the snapshot is the category counter. Otherwise it is the parent second
	 * category's local part, for example 3 from a stored 20004.
	 */
	public void refresh_CategoryStorys(String parentCategoryId,String categoryId){
		int count;
		if(TextUtils.isEmpty(parentCategoryId)){
			count = getRefreshCount_Category();
		}else{
		int oldCount = getRefreshCount_SecondCategory(parentCategoryId);
		oldCount %= 10000;
		count = oldCount;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_CATEGORY+categoryId, count);
		editor.commit();
	}
	
	private int getRefreshCount_CategoryStorys(String categoryId){
//		最新刷新的次数
		return sp.getInt(SP_KEY_CATEGORY+categoryId, 0);
	}
	
	/**
	 * Compares against the same reference value that refresh_CategoryStorys saves, so calling that
	 * method after a true result makes this false until the reference grows.
	 */
	public boolean needRefresh_CategoryStorys(String parentCategoryId ,String categoryId){
//		判断是否需要刷新
		return getRefreshCount_CategoryStorys(categoryId)==0 
				||( TextUtils.isEmpty(parentCategoryId)?
						(getRefreshCount_CategoryStorys(categoryId)<getRefreshCount_Category()):
							(getRefreshCount_CategoryStorys(categoryId)<getRefreshCount_SecondCategory(parentCategoryId)%10000));
	}
	

	
	private final String SP_KEY_MYPUBLISH = "sp_key_mypublish";
	private final String SP_KEY_MYCOLLECT = "sp_key_mycollect";
	private final String SP_KEY_MYCUSTOM = "sp_key_mycustom";
	private final String SP_KEY_MYRECENTPLAY = "sp_key_myrecentplay";
	private final String SP_KEY_MY = "sp_key_my";
	/**
	 * The My counter is the parent for the publish, collect, custom and recent-play snapshots
	 * below.
	 */
	public void refresh_My(){
		int oldCount = getRefreshCount_My();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MY, oldCount + 1);
		editor.commit();
	}
	
	private int getRefreshCount_My(){
		return sp.getInt(SP_KEY_MY, 0);
	}
	
	public boolean needRefresh_My(){
		return getRefreshCount_My()<=0; 
	}
	
	
	private final String SP_KEY_MYPAYSPECIAL = "sp_key_mypayspecial";
	public void refresh_MyPaySpecial(){
		int oldCount = getRefreshCount_MyPaySpecial();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYPAYSPECIAL, oldCount + 1);
		editor.commit();
	}
	
	private int getRefreshCount_MyPaySpecial(){
		return sp.getInt(SP_KEY_MYPAYSPECIAL, 0);
	}
	
	public boolean needRefresh_MyPaySpecial(){
		return getRefreshCount_MyPaySpecial()<=0; 
	}
	
	/**
	 * Resetting to 0 makes needRefresh_MyPaySpecial return true again.
	 */
	public void initRefreshStatus_MyPaySpecial(){
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYPAYSPECIAL,0);
		editor.commit();
	}
	
	
	
	private final String SP_KEY_MYPAYMEDIA = "sp_key_mypaymedia";
	public void refresh_MyPayMedia(){
		int oldCount = getRefreshCount_MyPayMedia();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYPAYMEDIA, oldCount + 1);
		editor.commit();
	}
	
	private int getRefreshCount_MyPayMedia(){
		return sp.getInt(SP_KEY_MYPAYMEDIA, 0);
	}
	
	public boolean needRefresh_MyPayMedia(){
		return getRefreshCount_MyPayMedia()<=0; 
	}
	
	public void initRefreshStatus_MyPayMedia(){
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYPAYMEDIA,0);
		editor.commit();
	}
	
	
	
	
	private final String SP_KEY_MYPAYSPECIALSTORYS= "sp_key_mypayspecialstorys";
	public void refresh_MyPaySpecialStorys(String specialId){
		// With a pay special count of 2 this stores 20001, which is not below 20000, so no refresh
		// is needed. Once the special counter becomes 3, the check 20001 < 30000 asks for one.
		int count = getRefreshCount_MyPaySpecial() * 10000 + 1;
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYPAYSPECIALSTORYS+specialId, count);
		editor.commit();
	}
	
	private int getRefreshCount_MyPaySpecialStorys(String specialId){
		return sp.getInt(SP_KEY_MYPAYSPECIALSTORYS+specialId, 0);
	}
	
	public boolean needRefresh_MyPaySpecialStorys(String specialId){
		return getRefreshCount_MyPaySpecialStorys(specialId) == 0
				|| getRefreshCount_MyPaySpecialStorys(specialId) < getRefreshCount_MyPaySpecial()*10000;
	}
	
	
	
	/**
	 * Copies the My counter. While that counter is 0 the copy is 0, so
	 * needRefresh__MyPublishStorys stays true.
	 */
	public void refresh_PublishStorys(){
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYPUBLISH, getRefreshCount_My());
		editor.commit();
	}
	
	private int getRefreshCount_MyPublishStorys(){
		return sp.getInt(SP_KEY_MYPUBLISH, 0);
	}
	
	public boolean needRefresh__MyPublishStorys(){
		return getRefreshCount_MyPublishStorys()==0 || getRefreshCount_MyPublishStorys()<getRefreshCount_My();
	}
	
	
	public void refresh_MyCollectStorys(){
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYCOLLECT, getRefreshCount_My());
		editor.commit();
	}
	
	private int getRefreshCount_MyCollectStorys(){
		return sp.getInt(SP_KEY_MYCOLLECT, 0);
	}
	
	public boolean needRefresh_MyCollectStorys(){
		return getRefreshCount_MyCollectStorys()==0 || getRefreshCount_MyCollectStorys()<getRefreshCount_My();
	}
	
	
	public void refresh_MyCustomStorys(String playListId){
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYCUSTOM+playListId, getRefreshCount_My());
		editor.commit();
	}
	
	private int getRefreshCount_MyCustomStorys(String playListId){
		return sp.getInt(SP_KEY_MYCUSTOM+playListId, 0);
	}
	
	public boolean needRefresh_MyCustomStorys(String playListId){
		return getRefreshCount_MyCustomStorys(playListId)==0 
				|| getRefreshCount_MyCustomStorys(playListId)<getRefreshCount_My();
	}
	
	
	public void refresh_MyRecentPlayStorys(){
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYRECENTPLAY, getRefreshCount_My());
		editor.commit();
	}
	
	private int getRefreshCount_MyRecentPlayStorys(){
		return sp.getInt(SP_KEY_MYRECENTPLAY, 0);
	}
	
	public boolean needRefresh_MyRecentPlayStorys(){
		return getRefreshCount_MyRecentPlayStorys()==0 
				|| getRefreshCount_MyRecentPlayStorys()<getRefreshCount_My();
	}
	
	
	
	/**
	 * Clearing the file sets every counter back to 0, which makes every needRefresh_ method return
	 * true.
	 */
	public void clearRefreshStatus(){
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
