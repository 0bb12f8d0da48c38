/*
 * Loads a story list from a per-user local database, refreshes that database from the server, and
 * supplies ad and recommendation carousel data alongside it, leaving the views to subclasses
 * through three abstract callbacks. Callers set the list with setStoryListInfo and
 * setPlayListInfo, and playListType then picks the database query, the server API and the
 * cache-refresh check. Every server load follows one path: mark the cache refreshed, request a
 * page, replace rows on refresh or append them on load more, then rebuild the list through
 * getStorysFromLocal and, on a first page, fetch ads. The story and carousel lists are single
 * instances that are cleared and refilled on each reload, and the last loaded story's id is the
 * cursor for the next page.
 */
package com.jh.mvp.story.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.ad.controller.ADManager;
import com.jh.mvp.ad.controller.ADSpUtil;
import com.jh.mvp.ad.controller.ADsArrangementManager;
import com.jh.mvp.ad.controller.ITurnADsLoad;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.ad.net.LoadADsTask;
import com.jh.mvp.category.db.RecommendedDBService;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.entity.RecommendStoryDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.my.net.GetReviewedStoriesAPI;
import com.jh.mvp.mystory.db.DownloadDBService;
import com.jh.mvp.mystory.db.MyCollectStorysDBService;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.jh.mvp.mystory.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.mystory.net.GetCustomPlayListAPI;
import com.jh.mvp.mystory.net.GetRecentListenedAPI;
import com.jh.mvp.mystory.net.GetStoryListAPI;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.pay.db.MyPayMediaDBService;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.db.CategoryStorysDBService;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;
import com.jh.mvp.view.carousel.CarouselData;
import com.jh.util.GsonUtil;
import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdsSubmitResultCallBackManager;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsSubmitCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @name StoryBaseFragment
 * @description 内容列表的基类
 */
public abstract class StoryBaseFragment extends BaseCollectFragment {

	/**
	 * Keys the database rows, the server request and the ad cache id; for custom playlists it is
	 * replaced by the id looked up from storyListName and then by the id the server returns after
	 * upload.
	 */
	protected String storyListId = "";// 列表id

	/**
	 * The one instance handed to notifyStoryDataChanged; it is cleared and refilled on each local
	 * reload, and its first or last element supplies the paging cursor for server requests.
	 */
	private List<CategoryStoryDTO> mStorys;// Story的集合

	/**
	 * Used only for custom playlists, to look up the local list id and to name the list when it is
	 * created on the server.
	 */
	private String storyListName = "";// 自建播放列表的名称

	/**
	 * Passed with storyListId to the category cache-refresh checks, so a category list is tracked
	 * per parent and child id pair.
	 */
	protected String parentCategoryId = "";// 头条id

	private CategoryStorysDBService categoryDb;// 数据库操作类

	private MyCollectStorysDBService collectDb;// 数据库操作类

	private MyCustomStorysDBService customDb;// 数据库操作类

	private MyRecentPlayStorysDSBService recentPlayDb;// 数据库操作类

	private DownloadDBService downloadDb;// 数据库操作类

	private MySpeakStorysDBService publishDb;// 数据库操作类

	private RecommendedDBService recomDb;// 数据库操作类
	
	private MyPayMediaDBService payDbService; // 付费抽离数据库

	/**
	 * Stored in the database as a string column and sent to the server as an int; the default
	 * sorts by submit time.
	 */
	private int storyListOrderId = StoryUtil.StorySortID.submittime.value();// 列表排序id

	/**
	 * When false, neither carousel ads nor recommended stories are loaded, on local reloads or
	 * after server refreshes.
	 */
	private boolean needAddAdvertise = true;// 是否需要添加广告位，默认添加

	/**
	 * Ads first, then recommendData appended; rebuilt by both the local and the server ad paths
	 * and always passed to notifyAdsDataChanged as this same instance.
	 */
	private List<CarouselData> adsData;// 广告位数据集合

	/**
	 * Filled only for the newest list; other lists keep whatever this holds, which starts empty.
	 */
	private List<CarouselData> recommendData;// 广告位轮播的推荐故事

	protected boolean isPlayList = false; // 是否是播放列表

	protected PlayListUtil.PlayListType playListType; // 播放列表类型
	
	/**
	 * Passed to every local query to filter rows by media type; the default loads all types.
	 */
	private StoryUtil.MediaType mediaType = StoryUtil.MediaType.all; // 默认加载全部数据
	//  1 代表付费精选列表进入
	private int comeFromPaySpecial = 0;

	/**
	 * storyListId value that marks the newest list; getOperateId drops it from the ad cache key.
	 */
	public static final String CATEGORY_NEST_ID = "newest"; // 最新故事的分类id

	/**
	 * Page size for every paged server request here.
	 */
	private static final int DEFAULT_STORY_COUNT = 20; // 每次加载故事的数量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lists and database services are created here, so every load method assumes onCreate
		// has run; each database service is bound to the host activity.
		super.onCreate(savedInstanceState);
		mStorys = new ArrayList<CategoryStoryDTO>();
		adsData = new ArrayList<CarouselData>();
		recommendData = new ArrayList<CarouselData>();
		categoryDb = new CategoryStorysDBService(getActivity());
		collectDb = new MyCollectStorysDBService(getActivity());
		customDb = new MyCustomStorysDBService(getActivity());
		recentPlayDb = new MyRecentPlayStorysDSBService(getActivity());
		downloadDb = new DownloadDBService(getActivity());
		publishDb = new MySpeakStorysDBService(getActivity());
		recomDb = new RecommendedDBService(getActivity());
		payDbService = new MyPayMediaDBService(getActivity());
		// Registers the ad submit callback once per fragment creation.
		this.initAdvertise();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Subclasses supply the view; this base creates none.
		return null;
	}

	/**
	 * 设置故事列表Id
	 * 
	 * @param storyListId
	 *            列表Id
	 * @param storyListOrderId
	 *            列表排序方式Id
	 */
	public void setStoryListInfo(String storyListId, String storyListName,
			int storyListOrderId, PlayListUtil.PlayListType playListType,
			String categoryId) {
		// Takes effect on the next load; nothing already shown is reloaded here.
		this.storyListId = storyListId;
		this.storyListName = storyListName;
		this.storyListOrderId = storyListOrderId;
		this.playListType = playListType;
		this.parentCategoryId = categoryId;
	}

	/**
	 * True only when storyListId equals CATEGORY_NEST_ID; an empty id gives false.
	 */
	protected boolean IsNewest() {
		return !TextUtils.isEmpty(this.storyListId)
				&& this.storyListId.equals(CATEGORY_NEST_ID);
	}

	/**
	 * 是否需要添加广告位
	 * 
	 * @param needAddAdvertise
	 *            true，添加
	 */
	public void setNeedAddAdvertise(boolean needAddAdvertise) {
		this.needAddAdvertise = needAddAdvertise;
	}

	/**
	 * 设置列表的信息
	 * 
	 * @param isAllListened
	 *            是否是播放列表
	 * @param mediaType
	 *            过滤的媒体类型
	 */
	public void setPlayListInfo(boolean isAllListened,
			StoryUtil.MediaType mediaType) {
		// Kept in isPlayList for subclasses; only mediaType affects the queries here.
		this.isPlayList = isAllListened;
		this.mediaType = mediaType;
	}

	public abstract void notifyStoryDataChanged(List<CategoryStoryDTO> list);

	public abstract void notifyAdsDataChanged(List<CarouselData> list);

	public abstract void refreshListViewStateChange(boolean isRefresh);

	/**
	 * 获取当前的列表是否需要刷新
	 * 
	 * @return true 需要刷新
	 */
	public boolean isNeedRefresh() {
		// Without a network this returns false, so an offline list keeps its cached rows instead
		// of trying a fetch.
		boolean needRefresh = false;
		if (NetworkUtils.isNetworkAvaliable(getActivity())) {
			// Each list type asks CacheRefreshManager with the key that the matching server load
			// marks through its refresh_ call, so the check and the mark have to use the same ids.
			if (PlayListUtil.PlayListType.newestPlaylist.equals(playListType)) {
				needRefresh = CacheRefreshManager.getInstance()
						.needRefresh_NewestStorys();
			} else if (PlayListUtil.PlayListType.categoryPlaylist
					.equals(playListType)) {
				needRefresh = CacheRefreshManager.getInstance()
						.needRefresh_CategoryStorys(parentCategoryId,
								storyListId);
			} else if (PlayListUtil.PlayListType.collectPlaylist
					.equals(playListType)) {
				needRefresh = CacheRefreshManager.getInstance()
						.needRefresh_MyCollectStorys();
			} else if (PlayListUtil.PlayListType.customPlaylist
					.equals(playListType)) {
				needRefresh = CacheRefreshManager.getInstance()
						.needRefresh_MyCustomStorys(storyListId);
			} else if (PlayListUtil.PlayListType.recentPlaylist
					.equals(playListType)) {
				needRefresh = CacheRefreshManager.getInstance()
						.needRefresh_MyRecentPlayStorys();
			} else if (PlayListUtil.PlayListType.publishPlaylist
					.equals(playListType)) {
				needRefresh = CacheRefreshManager.getInstance()
						.needRefresh__MyPublishStorys();
			} else if (PlayListUtil.PlayListType.downloadPlaylist
					.equals(playListType)) {
			} else if (PlayListUtil.PlayListType.myPaySpecialMedials.equals(playListType)) {
				needRefresh = CacheRefreshManager.getInstance()
						.needRefresh_MyPaySpecialStorys(storyListId);
			}
		}
		return needRefresh;
	}

	/**
	 * 排序后从本地读取数据
	 */
	public void getStorysFromLocalBySort() {
		// After a sort change, an empty local result triggers a first-page server fetch.
		getStorysFromLocal(true);
	}
	
	/**
	 * Plain reload; an empty result is shown as empty without reaching the server.
	 */
	public void getStorysFromLocal(){
		getStorysFromLocal(false);
	}

	/**
	 * 从本地读取指定列表里的故事
	 * 
	 * @param isSort
	 *            是否通过排序条件刷新列表
	 */
	private void getStorysFromLocal(boolean isSort) {
		List<CategoryStoryDTO> tempList = null;
		// Cleared before the query, so a type with no branch or an empty result shows an empty
		// list.
		mStorys.clear();
		// Newest, category and pay special lists all read the category table, keyed by storyListId
		// and the order id.
		if (PlayListUtil.PlayListType.newestPlaylist.equals(playListType)) {
			tempList = getCategoryStorysFromLocal();
		} else if (PlayListUtil.PlayListType.categoryPlaylist
				.equals(playListType)) {
			tempList = getCategoryStorysFromLocal();
		} else if (PlayListUtil.PlayListType.collectPlaylist
				.equals(playListType)) {
			tempList = getCollectStorysFromLocal();
		} else if (PlayListUtil.PlayListType.customPlaylist
				.equals(playListType)) {
			tempList = getCustomStorysFromLocal();
		} else if (PlayListUtil.PlayListType.recentPlaylist.equals(playListType)) {
			tempList = getRecentPlayStorysFromLocal();
		} else if (PlayListUtil.PlayListType.publishPlaylist
				.equals(playListType)) {
			tempList = getPublishPlayStorysFromLocal();
		} else if (PlayListUtil.PlayListType.downloadPlaylist
				.equals(playListType)) {
			tempList = getDowloadPlayStorysFromLocal();
		} else if(PlayListUtil.PlayListType.myPaySpecialMedials.equals(playListType)){
			tempList = getCategoryStorysFromLocal();
		} else if(PlayListUtil.PlayListType.myAuditPlaylist.equals(playListType)){
			tempList = getMyAuditStorysFromLocal();
		} else if(PlayListUtil.PlayListType.myPayMediaList.equals(playListType)){
			tempList = getMyPayMediasFromLocal();
		}
		// 有数据时先加载广告位（最新列表还加载推荐故事）
		if (tempList != null && tempList.size() > 0) {
			if (needAddAdvertise) {
				// Recommendations have to be read before getAdvertiseFromLocal, which appends
				// recommendData to the ads it builds.
				if (IsNewest()) {
					getRecommendFromLocal();
				}
				getAdvertiseFromLocal();
			}
			mStorys.addAll(tempList);
		}
		notifyStoryDataChanged(mStorys);
		// The fetch uses the category API whatever playListType is, and on success calls back into
		// this method through getStorysFromLocal().
		if (mStorys.size() == 0 && isSort) {
			getCategoryStorysFromNet(false);
		}
	}
	
	private List<CategoryStoryDTO> getMyPayMediasFromLocal(){
		// Pay media rows are read per user and media type only; storyListId plays no part.
		return payDbService.queryMyPayStorys(ILoginService.getIntance().getLastUserId(), mediaType);
	}
	
	private List<CategoryStoryDTO> getMyAuditStorysFromLocal(){
		// Returning null shows the audit list as empty and skips ad loading.
		return null;
	}

	/**
	 * 从本地读取某一列表的故事
	 * 
	 * @return 故事列表
	 */
	private List<CategoryStoryDTO> getCategoryStorysFromLocal() {
		// The order id goes in as a string, matching the form used when rows are inserted and
		// deleted, for example order 5 is stored and queried as "5".
		return categoryDb.queryCategoryStorys(ILoginService.getIntance()
				.getLastUserId(), storyListId, "" + storyListOrderId,
				mediaType);
	}

	/**
	 * 从本地读取收藏的故事
	 * 
	 * @return 故事列表
	 */
	private List<CategoryStoryDTO> getCollectStorysFromLocal() {
		return collectDb.queryMyCollectStorysNew(ILoginService.getIntance()
				.getLastUserId(), mediaType);
	}

	/**
	 * 从本地读取自定义播放列表的故事
	 * 
	 * @return 故事列表
	 */
	private List<CategoryStoryDTO> getCustomStorysFromLocal() {
		return customDb.queryMyCustomStorysNew(ILoginService.getIntance()
				.getLastUserId(), storyListId, mediaType);
	}

	/**
	 * 从本地读取最近播放故事
	 * 
	 * @return 故事列表
	 */
	private List<CategoryStoryDTO> getRecentPlayStorysFromLocal() {
		return recentPlayDb.queryMyRecentPlayStorysNew(ILoginService
				.getIntance().getLastUserId(), mediaType);
	}

	/**
	 * 从本地读取上传的播音故事
	 * 
	 * @return 故事列表
	 */
	private List<CategoryStoryDTO> getPublishPlayStorysFromLocal() {
		return publishDb.queryUploadedSpeakStorysNew(ILoginService
				.getIntance().getLastUserId(), mediaType);
	}

	/**
	 * 从本地读取已下载的故事
	 * 
	 * @return 故事列表
	 */
	private List<CategoryStoryDTO> getDowloadPlayStorysFromLocal() {
		return downloadDb.queryDownloadedStorysNew(ILoginService.getIntance()
				.getLastUserId(), mediaType);
	}

	/**
	 * 从网络请求数据
	 * 
	 * @param isLoadMore
	 *            是否是加载更多
	 */
	public void getStorysFromServices(boolean isLoadMore) {
		// Newest, category and pay special lists share the category API; the publish, download,
		// audit and pay media types send no request, and only the pay cache refresh below runs for
		// them.
		if (PlayListUtil.PlayListType.newestPlaylist.equals(playListType)) {
			getCategoryStorysFromNet(isLoadMore);// 分类或者新闻头条下的列表
		} else if (PlayListUtil.PlayListType.categoryPlaylist
				.equals(playListType)) {
			getCategoryStorysFromNet(isLoadMore);// 分类或者新闻头条下的列表
		} else if (PlayListUtil.PlayListType.collectPlaylist
				.equals(playListType)) {
			getCollectStorysFromNet(isLoadMore);// 获取收藏列表故事
		} else if (PlayListUtil.PlayListType.customPlaylist
				.equals(playListType)) {
			getCustomStorysFromNet(isLoadMore);// 获取自定义列表故事
		} else if (PlayListUtil.PlayListType.recentPlaylist.equals(playListType)) {
			getRecentPlayStorysFromNet(isLoadMore);// 获取最近播放列表故事
		} else if(PlayListUtil.PlayListType.myPaySpecialMedials.equals(playListType)){
			getCategoryStorysFromNet(isLoadMore);
		}
		// 刷新付费缓存
		PayManager.getInstance().refreshCache();
	}

	/**
	 * 从服务器读取某一列表的故事
	 * 
	 * @param isLoadMore
	 *            是否需要加载更多
	 */
	private void getCategoryStorysFromNet(final boolean isLoadMore) {
		// Offline, the user gets a toast and the pull-to-refresh state is reset so the view does
		// not stay in loading.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
			refreshListViewStateChange(false);
		} else {
			refreshListViewStateChange(true);
			// 清除本地广告
			ADSpUtil.getInstance(getActivity()).clearADDataWithId(
					getOperateId());
			// Stays null for the newest list, so the request names no category; category and pay
			// special lists send their own id.
			List<String> strs = null;
			// 标记刷新缓存
			if (playListType.equals(PlayListUtil.PlayListType.categoryPlaylist)) {
				strs = new ArrayList<String>();
				strs.add(this.storyListId);
				CacheRefreshManager.getInstance().refresh_CategoryStorys(
						parentCategoryId, storyListId);
			} else if (playListType
					.equals(PlayListUtil.PlayListType.newestPlaylist)) {
				CacheRefreshManager.getInstance().refresh_NewestStorys();
			} else if (playListType
					.equals(PlayListUtil.PlayListType.myPaySpecialMedials)) {
				strs = new ArrayList<String>();
				strs.add(storyListId);
				CacheRefreshManager.getInstance().refresh_MyPaySpecialStorys(storyListId);
			}

			boolean isAsc = false;// 是否递增
			// Order ids 5 and 12 request ascending order; every other id requests descending.
			if (this.storyListOrderId == 5
					|| this.storyListOrderId == 12) {
				isAsc = true;
			}
			GetStoryListAPI api;
			if (isLoadMore) {
				String lastId = "";
				// Load more sends the last shown story's id as the cursor; with an empty list it
				// sends "" and so asks for the first page.
				if (this.mStorys != null && this.mStorys.size() > 0) {
					lastId = this.mStorys.get(this.mStorys.size() - 1).getId();
				}
				api = new GetStoryListAPI(AppSystem.getInstance().getAppId(),
						this.storyListOrderId, isAsc, DEFAULT_STORY_COUNT,
						lastId, strs, null);
			} else {
				api = new GetStoryListAPI(AppSystem.getInstance().getAppId(),
						this.storyListOrderId, isAsc, DEFAULT_STORY_COUNT, "",
						strs, null);
			}
			new BBStoryHttpResponseHandler(api,
					new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(
								BasicResponse response, String displayErrMessage) {
							// The loading state is reset before the result is handled, on success
							// and on failure.
							refreshListViewStateChange(false);
							if (response != null && response.getStatus()) {
								GetStoryListAPI.GetStoryListResponse resp = (GetStoryListAPI.GetStoryListResponse) response;
								List<CategoryStoryResponseDTO> list = resp
										.getStoryList();
								// An empty page changes nothing, so on refresh the old cached rows
								// stay and the view is not reloaded.
								if (list != null && list.size() > 0) {
									// On refresh the rows for this user, list and order are
									// removed first, so the new first page replaces them; load
									// more appends.
									if (!isLoadMore) {
										categoryDb.deleteCategoryStorys(
												ILoginService.getIntance()
														.getLastUserId(),
												storyListId, ""
														+ storyListOrderId);
									}
									categoryDb.insertCategoryStorys(
											ILoginService.getIntance()
													.getLastUserId(),
											storyListId, ""+storyListOrderId, list);
									// 刷新付费精选列表
									PayManager.getInstance().refreshCache();
									// 从本地读取本列表数据
									getStorysFromLocal();
									// 加载广告
									if (!isLoadMore && needAddAdvertise) {
										getAdvertiseFromService();
									}
								}
							} else {
								// getActivity can be null once the fragment is detached, so the
								// error toast is skipped then, and also when the server sends no
								// message.
								Context context = getActivity();
								if (context != null && !TextUtils.isEmpty(displayErrMessage)) {
									Toast.makeText(context,displayErrMessage, Toast.LENGTH_SHORT)
										.show();
								}
							}
						}
					});
			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * 从服务器读取最近播放列表的故事
	 * 
	 * @param isLoadMore
	 *            是否需要加载更多
	 */
	private void getRecentPlayStorysFromNet(final boolean isLoadMore) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
			refreshListViewStateChange(false);
		} else {
			refreshListViewStateChange(true);
			// Refresh sends the first shown story's id and load more the last one; with an empty
			// list the id stays null.
			String lastId = null;
			if (this.mStorys != null && this.mStorys.size() > 0) {
				if (!isLoadMore) {// 刷新
					lastId = this.mStorys.get(0).getId();
				} else {// 加载更多
					lastId = this.mStorys.get(this.mStorys.size() - 1).getId();
				}
			}
			// 标记刷新缓存
			CacheRefreshManager.getInstance().refresh_MyRecentPlayStorys();

			GetRecentListenedAPI api = new GetRecentListenedAPI(AppSystem
					.getInstance().getAppId(), DEFAULT_STORY_COUNT, lastId);
			new BBStoryHttpResponseHandler(api,
					new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(
								BasicResponse response, String displayErrMessage) {
							// Failures are silent here: only the loading state is reset.
							refreshListViewStateChange(false);
							if (response != null && response.getStatus()) {
								GetRecentListenedAPI.GetRecentListenedResponse rep = (GetRecentListenedAPI.GetRecentListenedResponse) response;
								List<CategoryStoryResponseDTO> dtos = rep
										.getRecentListenedList();
								if (dtos != null && dtos.size() > 0) {
									// Refresh clears all of this user's recent play rows before
									// inserting the returned page.
									if (!isLoadMore) {
										recentPlayDb
												.deleteMyRecentPlayStorys(ILoginService
														.getIntance()
														.getLastUserId());
									}
									recentPlayDb.insertMyRecentPlayStorys(
											ILoginService.getIntance()
													.getLastUserId(), dtos);
									// 从本地读取本列表数据
									getStorysFromLocal();
									// 加载广告
									if (!isLoadMore && needAddAdvertise) {
										getAdvertiseFromService();
									}
								}
							}
						}
					});
			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * 从服务器读取收藏列表的故事
	 * 
	 * @param isLoadMore
	 *            是否需要加载更多
	 */
	private void getCollectStorysFromNet(final boolean isLoadMore) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
			refreshListViewStateChange(false);
		} else {
			refreshListViewStateChange(true);
			String lastId = null;
			if (this.mStorys != null && this.mStorys.size() > 0) {
				if (!isLoadMore) {// 刷新LIST取第一条
					lastId = this.mStorys.get(0).getId();
				} else {// 加载更多
					lastId = this.mStorys.get(this.mStorys.size() - 1).getId();
				}
			}
			// 标记刷新缓存
			CacheRefreshManager.getInstance().refresh_MyCollectStorys();
			// Captured before the request so the delete and insert in the callback use the user
			// who was current when it was sent.
			final String userId = ILoginService.getIntance().getLastUserId();
			GetReviewedStoriesAPI api = new GetReviewedStoriesAPI(AppSystem
					.getInstance().getAppId(), DEFAULT_STORY_COUNT, ILoginService
					.getIntance().getLastUserId(), 3, lastId);
			new BBStoryHttpResponseHandler(api,
					new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(
								BasicResponse response, String displayErrMessage) {
							// The cast runs before the null check; a null response casts to null
							// and falls through to the state reset.
							GetReviewedStoriesAPI.GetReviewedStoriesResponse res = (GetReviewedStoriesAPI.GetReviewedStoriesResponse) response;
							if (res != null && res.getStatus()) {
								List<CategoryStoryResponseDTO> dtos = res.getStoryList();
								if (dtos != null && dtos.size() > 0) {
									if (!isLoadMore) {
										// On refresh all of this user's collect rows are replaced
										// by the returned page.
										collectDb.deleteMyCollectStorys(userId);
									}
									collectDb.insertMyCollectStorys(userId, dtos);
									// 从本地读取本列表数据
									getStorysFromLocal();
									// 加载广告
									if (!isLoadMore && needAddAdvertise) {
										getAdvertiseFromService();
									}
								}
							}
							// Reset after handling the reply, so the loading state stays on until
							// the list has been reloaded.
							refreshListViewStateChange(false);
						}
					});
			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * 从服务器读取自定列表的故事
	 * 
	 * @param isLoadMore
	 *            是否需要加载更多
	 */
	private void getCustomStorysFromNet(final boolean isLoadMore) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
			refreshListViewStateChange(false);
		} else {
			refreshListViewStateChange(true);
			// 标记刷新缓存
			CacheRefreshManager.getInstance().refresh_MyCustomStorys(
					storyListId);
			final String userId = ILoginService.getIntance().getLastUserId();
			final MyDbService dbService = new MyDbService(getActivity());
			// Resolves the local id of the playlist from its name and stores it in the field, so
			// later queries and the ad key use that id.
			storyListId = dbService.getTypeIdByTypeName(userId, storyListName);
			final boolean isUpload = dbService.checkPlayListIsUpload(userId,
					storyListId);
			// An uploaded playlist is fetched from the server; one not yet uploaded is first
			// created there from its local stories.
			if(isUpload){
				GetCustomPlayListAPI api = new GetCustomPlayListAPI(AppSystem
						.getInstance().getAppId(), storyListId);
				new BBStoryHttpResponseHandler(api,
						new BasicResponse.APIFinishCallback() {
							@Override
							public void onRemoteApiFinish(
									BasicResponse response, String displayErrMessage) {
								if (response != null && response.getStatus()) {
									// On refresh the uploaded rows are deleted before the story
									// list is checked, so an empty reply leaves the list without
									// those rows while the view is not reloaded.
									if (!isLoadMore) {
										customDb.deleteUploadCustomStorys(userId,
												storyListId);
									}
									GetCustomPlayListAPI.GetCustomPlayListResponse resp = (GetCustomPlayListAPI.GetCustomPlayListResponse) response;
									List<CategoryStoryResponseDTO> dtos = resp
											.getCustomPlayList();
									// The whole playlist arrives in one reply, so isLoadMore only
									// decides whether old rows are cleared.
									if (dtos != null && dtos.size() > 0) {
										// 添加音频数据
										customDb.insertMyCustomStorys(userId,
												storyListId, dtos,true);
										// 从本地读取本列表数据
										getStorysFromLocal();
										// 加载广告
										if (!isLoadMore && needAddAdvertise) {
											getAdvertiseFromService();
										}
									}
								}
								refreshListViewStateChange(false);
							}
						});
				BBStoryRestClient.execute(api);
			}else{
				// The stories stored locally for this list are sent so the server playlist is
				// created with the same content.
				List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(ILoginService
						.getIntance().getLastUserId(), storyListId);
				final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), storyListName, storyListId,
						entities);
				new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
					
					@Override
						public void onRemoteApiFinish(
								BasicResponse response, String displayErrMessage) {
							if (response != null && response.getStatus()) {
								CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
								// Both the playlist type record and the story rows are moved from
								// the local id to the server play id, so later uploads of this
								// list take the isUpload branch.
								dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(), api.getOldPlayListId(), resp.getPlayId(), 1);
								MyCustomStorysDBService db = new MyCustomStorysDBService(getActivity());
								db.updateStoryPlayListId(ILoginService.getIntance().getLastUserId(), api.getOldPlayListId(), resp.getPlayId());
								// storyListId is switched to the server id before
								// getStorysFromLocal runs, so that reload queries with
								// the id the rows were moved to.
								storyListId = resp.getPlayId();
								getStorysFromLocal();
								// 加载广告
								if (!isLoadMore && needAddAdvertise) {
									getAdvertiseFromService();
								}
							}
							refreshListViewStateChange(false);
						}
					});
				BBStoryRestClient.execute(api);
			}
		}

	}

	/**
	 * 列表项点击事件
	 * 
	 * @param dto
	 *            被点击的故事
	 */
	public void itemClickDeal(final CategoryStoryDTO dto) {
		// A null item is ignored.
		if (dto != null) {
			// A true status blocks play: a logged-in user is told there is no authority, and
			// anyone else is sent to the login screen.
			boolean isAuthStatus = CategoryAuthManage.getInstance(
					getActivity()).getCategoryAuthStatus(dto.getCategoryId());
			if (isAuthStatus) {
				if (ILoginService.getIntance().isUserLogin()) {
					Toast.makeText(getActivity(), R.string.no_authority_look,
							Toast.LENGTH_SHORT).show();
				} else {
					getActivity().startActivity(
							new Intent(getActivity(), LoginActivity.class));
				}

			} else {
				// 解密内容
				// 分类解密
				CategoryEncryptedDialog.getInstance(getActivity()).categoryDecryption(getActivity(),
						dto.getCategoryId(),new CategoryEncryptedDialog.DecryptionCallBack() {
					
					@Override
					public void onOk() {
						// 付费逻辑
						PayManager.getInstance().storyPlayDeal(getActivity(),
								dto.getCategoryId(),dto.getName(),dto.getCoverUrl(),
								dto.getId(),dto.getMediaType(), new PayManager.PayVerify() {
							
							@Override
							public void sucess() {
								// Media type 0 opens the audio player and 1 the video player, both
								// after handing the item to PlayController; 2 opens the image-text
								// screen without PlayController, and any other type shows a
								// not-supported toast.
								if (dto.getMediaType() == 0) {
									PlayControllerDTO playDto = new PlayControllerDTO();
									playDto.setId(dto.getId());
									playDto.setMediaFileName(dto.getMediaFileName());
									playDto.setMediaType(dto.getMediaType());
									playDto.setMediaUrl(dto.getMediaUrl());
									playDto.setName(dto.getName());
									playDto.setCoverUrl(dto.getCoverUrl());
									playDto.setCategoryId(dto.getCategoryId());
									// The list context is set before play so PlayController knows
									// which list the item belongs to for the next and previous
									// tracks.
									PlayController.getInstance().setPlayListInfo(playListType,
											storyListId, storyListName, storyListOrderId);
									PlayController.getInstance().play(playDto, false);
									AudioPlayActivity.startActivity(getActivity());
								} else if (dto.getMediaType() == 1) {
									PlayControllerDTO playDto = new PlayControllerDTO();
									playDto.setId(dto.getId());
									playDto.setMediaFileName(dto.getMediaFileName());
									playDto.setMediaType(dto.getMediaType());
									playDto.setMediaUrl(dto.getMediaUrl());
									playDto.setName(dto.getName());
									playDto.setCoverUrl(dto.getCoverUrl());
									playDto.setCategoryId(dto.getCategoryId());
									PlayController.getInstance().setPlayListInfo(playListType,
											storyListId, storyListName, storyListOrderId);
									PlayController.getInstance().play(playDto, false);
									VideoActivity.startActivity(getActivity(),
											playDto, VideoActivity.VideoPlayMode.COMBINE);
								} else if (dto.getMediaType() == 2) {
									ImageTextShowActivity.startImageTextShowActivity(getActivity(), dto.getId());
								}else{
									Toast.makeText(getActivity(), R.string.not_support, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					@Override
					public void onError() {
						
					}
				});
			}
		}
	}

	/**
	 * 注册广告获取成功的回调接口
	 */
	private void initAdvertise() {
		AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(
				new IAdsSubmitCallBack() {
					@Override
					public void loadAdsSuccess(String adsSubmitRequestDTO) {
					}

					@Override
					public void loadAdsFailed(String errMsg) {
					}

					@Override
					public void loadAdsSuccessOO(AdsSubmitRequestDTO dto) {
						// Marks the ad as submitted for the current user with the key
						// "<adId>_<userId>"; nothing is recorded when the map has not been
						// created.
						if(dto != null && BBStoryMainActivity.advertiseMap != null){
							String userId = ILoginService.getIntance().getLastUserId();
							BBStoryMainActivity.advertiseMap.put(dto.getADId() + "_" + userId, true);
						}
					}
				});
	}

	/**
	 * 从本地读取广告位信息
	 */
	private void getAdvertiseFromLocal() {
		// Cleared first, so when no ad JSON is cached the carousel holds only the recommended
		// stories.
		this.adsData.clear();
		List<CarouselData> datas = new ArrayList<CarouselData>();
		// Ads are cached as a JSON list keyed by getOperateId, the same key the server path writes
		// and the category fetch clears.
		String json = ADSpUtil.getInstance(getActivity())
				.getADDataWithStoryId(getOperateId());
		if (!TextUtils.isEmpty(json)) {
			List<AdvertiseResponseDTO> adslist = GsonUtil.parseList(json,
					AdvertiseResponseDTO.class);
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
			this.adsData.addAll(datas);
		}
		// 添加推荐广告位
		this.adsData.addAll(this.recommendData);

		notifyAdsDataChanged(this.adsData);
	}

	/**
	 * 从服务器读取广告位信息
	 */
	private void getAdvertiseFromService() {
		LoadADsTask task = new LoadADsTask();
		task.setTurnADsLoad(new ITurnADsLoad() {
			@Override
			public void LoadADsSuccess(final String resJson) {
				// The loader's callback may run off the UI thread, so both the cache write and the
				// adapter update are posted to it. Nothing is done once the fragment is detached.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The raw reply is cached under this list's key for the next local reload.
						ADSpUtil.getInstance(activity).commitADData
						(getOperateId(), resJson);
						// The carousel is built from ADsArrangementManager's turn ads rather than
						// by parsing resJson here.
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
						// 添加推荐广告位
						adsData.addAll(recommendData);

						notifyAdsDataChanged(adsData);
					}
				});
			}

			@Override
			public void LoadADsFailed() {
			}
		});
		// Runs through ADManager, so the reply arrives asynchronously after the story list has
		// been reloaded.
		ADManager.getInstance(getActivity()).execLoadADsTask(task);

	}

	/**
	 * 获取智能推荐的故事
	 */
	private void getRecommendFromLocal() {
		this.recommendData.clear();
		// Recommendations are stored under the same per-user and per-list key as the ads.
		List<TurnCategoryStoryDTO> dtos = recomDb
				.queryRecommendedStorys(getOperateId());
		if (dtos != null && dtos.size() > 0) {
			for (TurnCategoryStoryDTO story : dtos) {
				// Each stored entry is unwrapped to its RecommendStoryDTO and tagged as a
				// recommendStory item so the carousel can tell it from ads.
				RecommendStoryDTO dto = story.getRecommendDto();
				CarouselData data = new CarouselData();
				data.setDataType(CarouselData.CarouselDataType.recommendStory);
				data.setStoryDto(dto);
				this.recommendData.add(data);
			}
		}
	}

	/**
	 * adv数据id
	 * 
	 * @return id
	 */
	private String getOperateId() {
		// Builds the ad and recommendation key: user "u1" on list "42" gives "42_u1", while the
		// newest list or an empty list id gives just "u1", so the newest list shares its key with
		// the user alone.
		String id = ILoginService.getIntance().getLastUserId();
		if (!TextUtils.isEmpty(storyListId)
				&& !storyListId.equals(CATEGORY_NEST_ID)) {
			id = storyListId + "_" + id;
		}
		return id;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	public int getComeFromPaySpecial() {
		return comeFromPaySpecial;
	}


	public void setComeFromPaySpecial(int comeFromPaySpecial) {
		this.comeFromPaySpecial = comeFromPaySpecial;
	}
}
