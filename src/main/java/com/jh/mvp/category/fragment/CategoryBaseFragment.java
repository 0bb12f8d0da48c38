/*
 * Loads and caches category data for a list screen and hands it to subclasses through three
 * abstract callbacks. loadCategoryFromLocal reads the categories cached for the current user and
 * scope, while loadCategoryFromService fetches from the server, rewrites the local tables and then
 * refreshes. When categoryId is empty, which is the top level, it also handles recommended
 * stories, encrypted categories and withheld-category ids. Recommended stories and ads are kept in
 * separate lists that organzeCarouselDatas merges into one carousel list. onCreate must run before
 * any load call, since it creates every list and database service the other methods use.
 */
package com.jh.mvp.category.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.ad.controller.ADManager;
import com.jh.mvp.ad.controller.ADSpUtil;
import com.jh.mvp.ad.controller.ADsArrangementManager;
import com.jh.mvp.ad.controller.ITurnADsLoad;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.ad.net.LoadADsTask;
import com.jh.mvp.category.db.AuthCategoryDBService;
import com.jh.mvp.category.db.CategoryDBService;
import com.jh.mvp.category.db.EncryptedCategoryDBService;
import com.jh.mvp.category.db.RecommendedDBService;
import com.jh.mvp.category.entity.CategoryDTONew;
import com.jh.mvp.category.entity.EncryptedCategoryDTO;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.category.net.GetCategoriesAPINew;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.entity.RecommendStoryDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.story.entity.RecommendStoryResponseDTO;
import com.jh.mvp.view.carousel.CarouselData;
import com.jh.util.GsonUtil;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CategoryBaseFragment extends BaseCollectFragment{
	/**
	 * Null or empty means the top level: the cache is then keyed by the app id, and loads also
	 * bring recommended stories and update the encrypted and withheld categories. Any other value
	 * scopes the load to that sub-category.
	 */
	protected String categoryId = null;
	
	/**
	 * Rebuilt by organzeCarouselDatas each time from recommendData followed by adsData, never
	 * filled directly.
	 */
	private List<CarouselData> carouselData;		//轮播图数据
	private List<CarouselData> recommendData;		//推荐帖数据
	private List<CarouselData> adsData;				//广告帖数据
	
	/**
	 * Kept in step with recommendData: loadRecommendStorys clears and fills both from the same
	 * rows, so index i in each refers to the same story.
	 */
	private List<RecommendStoryDTO> storyDtos;		//头部数据
	private List<MediaCategoryDTO> mCategory;		//目录集合
	/**
	 * Cleared on each successful server load; nothing in this class adds to it.
	 */
	protected List<EncryptedCategoryDTO> encCategory;//加密目录fatch结果
	
	//数据库
	private RecommendedDBService dbRecommend;
	private CategoryDBService dbCategory;
	private EncryptedCategoryDBService dbEncCategory;
	private AuthCategoryDBService dbAuthCategory;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCategory = new ArrayList<MediaCategoryDTO>();
		dbRecommend = new RecommendedDBService(getActivity());
		dbCategory = new CategoryDBService(getActivity());
		carouselData = new ArrayList<CarouselData>();
		recommendData = new ArrayList<CarouselData>();
		adsData = new ArrayList<CarouselData>();
		storyDtos = new ArrayList<RecommendStoryDTO>();
		
		encCategory = new ArrayList<EncryptedCategoryDTO>();
		dbEncCategory = new EncryptedCategoryDBService(getActivity());
		dbAuthCategory = new AuthCategoryDBService(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
	
	/**
	 * 设置目录ID
	 * @param categoryId
	 */
	public void setCategoryId(String categoryId){
		this.categoryId = categoryId;
	}
	
	/**
	 * 刷新界面      无菊花
	 */
	public void loadCategoryFromLocal(){
		// The top level falls back to the app id as the cache key, the same key
		// loadCategoryFromService writes with.
		String cId = categoryId;
		if (categoryId == null) {
			cId = AppSystem.getInstance().getAppId();
		}
		List<MediaCategoryDTO> cateList = dbCategory.getCategorys(ILoginService.getIntance().getLastUserId(),cId,false);
		// With an empty cache nothing is notified and mCategory keeps its old contents, so the
		// screen changes only after a server load.
		if (cateList != null && cateList.size() > 0) {			
			//推荐帖
			if (TextUtils.isEmpty(categoryId)) {
				loadRecommendStorys();				
			}
			getAdvertiseFromLocal();
			
			mCategory.clear();
			mCategory.addAll(cateList);
			notifyCategoryDataChanged(mCategory);		//添加目录
		}
	}
	
	
	/**
	 * loadRecommendStorys   加载默认推荐帖
	 */
	private void loadRecommendStorys(){
		recommendData.clear();
		storyDtos.clear();
		//加载默认推荐帖
		List<TurnCategoryStoryDTO> dtos = dbRecommend.queryRecommendedStorys(getOperateId());
		if (dtos != null && dtos.size() > 0) {
			for (TurnCategoryStoryDTO story : dtos) {
				RecommendStoryDTO dto = story.getRecommendDto();
				CarouselData data = new CarouselData();
				data.setDataType(CarouselData.CarouselDataType.recommendStory);
				data.setStoryDto(dto);
				recommendData.add(data);
				storyDtos.add(dto);
			}
		}
	}
	
	/**
	 * 获取目录
	 */
	public void loadCategoryFromService(final boolean isRefresh){
		
		if(!NetworkUtils.isNetworkAvaliable(getActivity())) 
		{
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			notifyCategoryDataChanged(mCategory);
			refreshListViewStateChange(false);
		}
		else{
		
			refreshListViewStateChange(true);
			// Cached ads for this scope are wiped before the request, so the getAdvertiseFromLocal
			// call after success finds none until getAdvertiseFromService commits new data.
			ADSpUtil.getInstance(getActivity()).clearADDataWithId(getOperateId());
			GetCategoriesAPINew api;
			if (TextUtils.isEmpty(categoryId)) {
				CacheRefreshManager.getInstance().refresh_Category();
				api = new GetCategoriesAPINew(AppSystem.getInstance().getAppId());
			}else{
				CacheRefreshManager.getInstance().refresh_SecondCategory(categoryId);
				api = new GetCategoriesAPINew(AppSystem.getInstance().getAppId(),categoryId);
			}  
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() { 
				@Override
				public void onRemoteApiFinish(BasicResponse response,
						String displayErrMessage) {
					// A failed or missing response leaves every list and table untouched and only
					// shows the server's message while the fragment is still attached.
					if (response != null && response.getStatus()) {
					    GetCategoriesAPINew.GetCategoriesResponse resp = (GetCategoriesAPINew.GetCategoriesResponse) response;
					    CategoryDTONew dto = resp.getDto();
					    if (dto != null) {
							List<MediaCategoryDTO> list = dto.getCategoryList();
							List<RecommendStoryResponseDTO> recDtos = dto.getRecommendedStoryList();
							
							//加密目录
							List<EncryptedCategoryDTO> encrypteds = dto.getEncryptedCategoryDir();
							List<String> authList = dto.getCategoryIdListNotForUser();
							
							// All in-memory lists are cleared before the tables are rewritten, so
							// the screen reflects only this response.
							mCategory.clear();
							recommendData.clear();
							storyDtos.clear();
							encCategory.clear();
							
							//删除本地目录
							String cId = categoryId;
							if (categoryId == null) {
								cId = AppSystem.getInstance().getAppId();
							}
							// Stored categories for this user and scope are deleted even when the
							// response list is null or empty, which leaves the cache empty in that
							// case.
							dbCategory.deleteCategory(ILoginService.getIntance().getLastUserId(),cId);
							if (list != null && list.size() > 0) {
								for (MediaCategoryDTO category : list) {
									// Categories with a story count of 0 are dropped from both the
									// display list and the cache; for example, counts 3, 0 and 7
									// keep two entries.
									if (category.getStoryCount() != 0) {
										mCategory.add(category);
									}
								}
								dbCategory.insertCategorys(mCategory,ILoginService.getIntance().getLastUserId(),cId);
							}
							
							
							//推荐帖
							//首页时，才要下载推荐帖
							if (TextUtils.isEmpty(categoryId)) {
								
								//删除默认推荐帖
								dbRecommend.delRecommendStorys(ILoginService.getIntance().getLastUserId());
								// If none came back, the stored rows are already deleted and
								// recommendData and storyDtos stay cleared because
								// loadRecommendStorys is not called.
								if (recDtos != null && recDtos.size() > 0) {																		
									//插入默认推荐帖																	
									dbRecommend.insertRecommendStorys(ILoginService.getIntance().getLastUserId(),recDtos);
									
									loadRecommendStorys();
								}
								
								//如果下拉刷新时，要把原来为打开加密目录的状态带到新获取的加密目录中。
								if (isRefresh) {
									// On pull-to-refresh, the saved isOpen value of each encrypted
									// category with a matching key is copied onto the new entry
									// before the table is replaced, so categories the user opened
									// stay open. On a plain load every entry keeps the server's
									// value.
									EncryptedCategoryDBService dbService = new EncryptedCategoryDBService(getActivity());
									HashMap<String, EncryptedCategoryDTO> encMap = dbService.getEncryptedCategorys(ILoginService.getIntance().getLastUserId());
									if (encMap != null && encrypteds != null && encrypteds.size() > 0) {
										for (EncryptedCategoryDTO eDto : encrypteds) {
											if (encMap.containsKey(eDto.getKey())) {
												eDto.setIsOpen(encMap.get(eDto.getKey()).getIsOpen());
											}
										}
									}
								}
							
								
								//加密目录
								dbEncCategory.deleteEncryptedCategorys();
								// Both this table and the withheld-category table below are
								// emptied even when the server sends nothing.
								// CategoryEncryptedDialog and CategoryAuthManage are
								// re-initialised after their tables are rewritten.
								if (encrypteds != null && encrypteds.size() > 0) {
									dbEncCategory.insertEncryptedCategorys(encrypteds, ILoginService.getIntance().getLastUserId());
								}
								CategoryEncryptedDialog.getInstance(getActivity()).initEncryptedCategorys();
								
								
								//屏蔽目录
								dbAuthCategory.deleteAuthCategorys();
								if (authList != null && authList.size() > 0) {
									dbAuthCategory.insertAuthCategorys(authList, ILoginService.getIntance().getLastUserId());
								}
								CategoryAuthManage.getInstance(getActivity()).initAuthCategorys();
							}
							// Order matters: categories are pushed first, then the carousel is
							// rebuilt from local ads, which are empty after the wipe above, and
							// recommended stories, and finally a network ad load refills the ads
							// asynchronously.
							PayManager.getInstance().refreshCache();
							notifyCategoryDataChanged(mCategory);
							getAdvertiseFromLocal();
							getAdvertiseFromService();	//从网络获取
						} else {
							// A successful response with no payload changes nothing and only
							// re-sends the current list.
							notifyCategoryDataChanged(mCategory);
						}
						
					} else {
						Context context = getActivity();
						if (context != null && !TextUtils.isEmpty(displayErrMessage)) {
							Toast.makeText(context, displayErrMessage, Toast.LENGTH_SHORT).show();
						}
						
					}
					
					// The loading state ends in every callback case, success or failure.
					refreshListViewStateChange(false);
				}
			}); 
			BBStoryRestClient.execute(api);
			
		}
	}
	
	
	/**
	 * getAdvertiseFromLocal   获取广告数据
	 */
	private void getAdvertiseFromLocal(){
		// Parses the ad JSON cached under getOperateId into advertise carousel items and always
		// ends by merging them with recommendData; empty or unparsable JSON just yields no ads.
		adsData.clear();
		List<CarouselData> datas = new ArrayList<CarouselData>();
		String json = ADSpUtil.getInstance(getActivity()).getADDataWithStoryId(getOperateId());
		if (!TextUtils.isEmpty(json)) {
			List<AdvertiseResponseDTO> adslist = GsonUtil.parseList(json, AdvertiseResponseDTO.class);
			if (adslist != null && adslist.size() > 0) {
				for (AdvertiseResponseDTO dto : adslist) {
					CarouselData data = new CarouselData();
					data.setDataType(CarouselData.CarouselDataType.advertise);
					data.setAdvertiseDto(dto);
					datas.add(data);
				}
			}
		}
		
		if (datas != null && datas.size() > 0) {
			adsData.addAll(datas);
		}
		
		organzeCarouselDatas();
	}
	
	
	/**
	 * 获取广告  非ui  回调成功后刷新界面
	 */
	public void getAdvertiseFromService(){
		// On success the raw JSON is cached for this scope on the UI thread, and the ads are then
		// rebuilt from ADsArrangementManager.getTurnADs rather than from that JSON. Failure leaves
		// the current ads as they are.
		LoadADsTask task = new LoadADsTask();
		task.setTurnADsLoad(new ITurnADsLoad() {
			
			@Override
			public void LoadADsSuccess(final String resJson) {
				final Activity activity = getActivity();
				// getActivity returns null once the fragment is detached, so the result is
				// discarded then.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ADSpUtil.getInstance(activity).commitADData(getOperateId(), resJson);
						
						List<AdvertiseResponseDTO> dtos = ADsArrangementManager.getInstance().getTurnADs();
						adsData.clear();
						if (dtos != null && dtos.size() > 0) {
							for (AdvertiseResponseDTO aDto : dtos) {
								CarouselData data = new CarouselData();
								data.setDataType(CarouselData.CarouselDataType.advertise);
								data.setAdvertiseDto(aDto);
								adsData.add(data);
							}
						}
						
						organzeCarouselDatas();
					}
				});
				
			}
			
			@Override
			public void LoadADsFailed() {
				
			}
		});
		ADManager.getInstance(getActivity()).execLoadADsTask(task);
	}
	
	/**
	 * getOperateId   获取操作ID
	 */
	private String getOperateId(){
		// Key for cached ads and recommended stories: the user id alone at the top level or for
		// "newest", otherwise categoryId + "_" + user id. For example, category "c1" and user "u9"
		// give "c1_u9", and a null user id gives "c1_null".
		String id = ILoginService.getIntance().getLastUserId();
		if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("newest")) {
			id = categoryId + "_" + id;
		}
		return id;
	}
	
	// 合并推荐帖与广告为轮播数据
	private void organzeCarouselDatas(){
		// Recommendations always come before ads: 2 recommended stories and 3 ads give five items,
		// with the ads at positions 2 to 4. The same carouselData list object is passed on every
		// call.
		carouselData.clear();
		carouselData.addAll(recommendData);
		carouselData.addAll(adsData);
		notifyAdsAndRecommendDataChanged(carouselData,storyDtos);
	}
	
	/**
	 * Receives the internal mCategory list itself, so a subclass that keeps the reference sees
	 * later loads clear and refill it.
	 */
	public abstract void notifyCategoryDataChanged(List<MediaCategoryDTO> categorys);
	public abstract void notifyAdsAndRecommendDataChanged(List<CarouselData> carouselData, List<RecommendStoryDTO> storys);
	/**
	 * Called with true when a server request starts and with false when it ends or the network is
	 * unavailable.
	 */
	public abstract void refreshListViewStateChange(boolean isLoading);
}
