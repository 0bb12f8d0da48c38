/*
 * Shows categories in a pull-down-to-refresh list whose adapter receives three shared lists:
 * categories, carousel entries and recommended stories, plus categoryId. View creation loads local
 * data and adds a service load when the cache is stale and the device is online. Category updates
 * go through the adapter's refreshCategorys, and ad or recommendation updates go through
 * refreshCarouselDatas. Pulling down requests categories and ads again, and
 * refreshListViewStateChange drives the pull indicator.
 */
package com.jh.mvp.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jh.mvp.R;
import com.jh.mvp.category.adapter.CategoryStyleSixAdapter;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.category.util.CategoryStyleManage;
import com.jh.mvp.common.entity.RecommendStoryDTO;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.ArrayList;
import java.util.List;

public class CategoryStyleSixFragment extends CategoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private RefreshableListView mCategoryListView;
	private List<MediaCategoryDTO> mCategorys;
	/**
	 * Recommended stories, unlike the other styles, are kept and passed to the adapter here.
	 */
	private List<RecommendStoryDTO> mRemmends;
	/**
	 * Holds only carousel entries that carry an advertisement object, as filtered in
	 * notifyAdsAndRecommendDataChanged.
	 */
	private List<CarouselData> carouselDatas;
	private CategoryStyleSixAdapter mCategoryAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCategorys = new ArrayList<MediaCategoryDTO>();
		carouselDatas = new ArrayList<CarouselData>();
		mRemmends = new ArrayList<RecommendStoryDTO>();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View storeView = inflater.inflate(R.layout.categorystylesixlayout,
				null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(storeView);
		mCategoryListView =  (RefreshableListView) storeView
				.findViewById(R.id.list_category_six);
		mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mCategoryListView.setOnRefreshListener(this);
		ListView category = mCategoryListView.getRefreshableView();
		mCategoryAdapter = new CategoryStyleSixAdapter(carouselDatas, mCategorys,mRemmends,getActivity(),categoryId);
		category.setAdapter(mCategoryAdapter);
		// Local data is always loaded; the service load below is added only on a stale cache with
		// network.
		loadCategoryFromLocal();
		boolean isNeedRefresh = false;
		if(TextUtils.isEmpty(categoryId)){
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_Category();
		}else{
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_secondCategory(categoryId);
		}
		if (isNeedRefresh && NetworkUtils.isNetworkAvaliable(getActivity())) {
			loadCategoryFromService(false);
		}
		return storeView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
		loadCategoryFromService(true); 
		getAdvertiseFromService();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
		
	}

	@Override
	public void notifyCategoryDataChanged(List<MediaCategoryDTO> categorys) {
		mCategorys.clear();
		mCategorys.addAll(categorys);
		// Uses refreshCategorys rather than a plain notify after the list is refilled.
		mCategoryAdapter.refreshCategorys();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Asks the adapter to refresh its categories each time the fragment resumes, not only when
		// new data arrives.
		mCategoryAdapter.refreshCategorys();
	}

	@Override
	public void notifyAdsAndRecommendDataChanged(List<CarouselData> carouselDatas,List<RecommendStoryDTO> remmends) {
		this.carouselDatas.clear();
		// Entries without an advertisement object are dropped; for example, three entries where
		// one has a null ad give two carousel items. A null or empty input leaves the carousel
		// empty.
		if(carouselDatas != null && carouselDatas.size() > 0){
			for (CarouselData carouselData : carouselDatas) {
				if(carouselData.getAdvertiseDto() != null){
					this.carouselDatas.add(carouselData);
				}
			}
		}
		mRemmends.clear();
		// remmends must not be null, because addAll throws on null.
		mRemmends.addAll(remmends);
		mCategoryAdapter.refreshCarouselDatas();
	}

	@Override
	public void refreshListViewStateChange(boolean isRefresh) {
		if(isRefresh){
			// Guarded because the list view exists only after onCreateView.
			if(mCategoryListView != null){
				mCategoryListView.setRefreshing();
			}
		}else{
			if(mCategoryListView != null){
				mCategoryListView.onRefreshComplete();
			}
		}
	}
}
