/*
 * Shows the categories under one categoryId as a pull-down-to-refresh list, using
 * CategoryStyleSevenAdapter on the same layout and list id as style one. CategoryStyleFiveFragment
 * creates this fragment as a tab for categories that have children and sets categoryId first, so
 * the sub-category cache check applies. Local data loads first, and a service load follows if the
 * cache is stale and the network is available. The notify callbacks refill the shared lists and
 * redraw the adapter, and a pull-down requests categories and ads again.
 */
package com.jh.mvp.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jh.mvp.R;
import com.jh.mvp.category.adapter.CategoryStyleSevenAdapter;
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

public class CategoryStyleSevenFragment extends CategoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private RefreshableListView mCategoryListView;
	/**
	 * The adapter is built over this list, and the callbacks update it in place with clear and
	 * addAll.
	 */
	private List<MediaCategoryDTO> mCategorys;
	/**
	 * Carousel entries handed to the adapter and refilled whenever ad data arrives.
	 */
	private List<CarouselData> carouselDatas;
	private CategoryStyleSevenAdapter mCategoryAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCategorys = new ArrayList<MediaCategoryDTO>();
		carouselDatas = new ArrayList<CarouselData>();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the style-one layout and its list id; only the adapter differs.
		View storeView = inflater.inflate(R.layout.categorystyleonelayout,
				null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(storeView);
		mCategoryListView =  (RefreshableListView) storeView
				.findViewById(R.id.list_category);
		mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mCategoryListView.setOnRefreshListener(this);
		ListView category = mCategoryListView.getRefreshableView();
		mCategoryAdapter = new CategoryStyleSevenAdapter(carouselDatas, mCategorys,getActivity(),categoryId);
		category.setAdapter(mCategoryAdapter);
		// Runs before the staleness check, so cached data is requested even when a service load
		// also starts.
		loadCategoryFromLocal();
		boolean isNeedRefresh = false;
		// When embedded by style five, categoryId is already set, so the per-id cache check is the
		// one taken.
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
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
		// A pull requests categories, with true rather than the startup false, and advertisements.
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
		// The list is replaced in place before the redraw; an empty input gives no category rows.
		mCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsAndRecommendDataChanged(List<CarouselData> carouselDatas,List<RecommendStoryDTO> remmends) {
		this.carouselDatas.clear();
		this.carouselDatas.addAll(carouselDatas);
		mCategoryAdapter.setCarouselDatas(this.carouselDatas);
		mCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean isRefresh) {
		if(isRefresh){
			// mCategoryListView is null before onCreateView runs, so an early call does nothing.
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
