/*
 * Shows one category level as a pull-to-refresh list whose adapter mixes carousel items with
 * category entries. onCreate allocates the two backing lists. onCreateView passes them to the
 * adapter, fills from the local cache, and starts a service load when the cache manager reports
 * stale data and the network is up. A pull-down reloads both the categories and the
 * advertisements. Results come back through the notify callbacks, which refill the same lists in
 * place and redraw the adapter, while refreshListViewStateChange drives the refresh indicator.
 */
package com.jh.mvp.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jh.mvp.R;
import com.jh.mvp.category.adapter.CategoryStyleThreeAdapter;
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

public class CategoryStyleThreeFragment extends CategoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private RefreshableListView mCategoryListView;
	private CategoryStyleThreeAdapter mCategoryAdapter;
	private List<MediaCategoryDTO> mCategorys;
	private List<CarouselData> carouselDatas;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate so the lists exist before onCreateView builds the adapter, and the
		// notify callbacks never meet a null list.
		mCategorys = new ArrayList<MediaCategoryDTO>();
		carouselDatas = new ArrayList<CarouselData>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View storeView = inflater.inflate(R.layout.categroystylethreelayout, null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(storeView);

		mCategoryListView = (RefreshableListView) storeView
				.findViewById(R.id.list_category_three);
		mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mCategoryListView.setOnRefreshListener(this);
		ListView category = mCategoryListView.getRefreshableView();

		// categoryId is inherited; the adapter gets the same list objects that the notify methods
		// later clear and refill.
		mCategoryAdapter = new CategoryStyleThreeAdapter(carouselDatas, mCategorys,getActivity(),categoryId);

		category.setAdapter(mCategoryAdapter);

		loadCategoryFromLocal();

		// An empty categoryId means the top level and uses needRefresh_Category; otherwise the
		// staleness check is keyed by that id.
		boolean isNeedRefresh;
		// 判断是否需要开启刷新
		if (TextUtils.isEmpty(categoryId)) {
			isNeedRefresh = CacheRefreshManager.getInstance()
					.needRefresh_Category();
		} else {
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_secondCategory(categoryId);
		}

		// This automatic load passes false, while a pull-down passes true.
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
	public void onResume() {
		super.onResume();
	}

	@Override
	public void notifyCategoryDataChanged(List<MediaCategoryDTO> dtos) {
		mCategorys.clear();
		mCategorys.addAll(dtos);
		mCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsAndRecommendDataChanged(List<CarouselData> dtos, List<RecommendStoryDTO> remmends) {
		
		// The recommendation list is ignored in this style; only carousel items are stored and
		// handed to the adapter.
		carouselDatas.clear();
		carouselDatas.addAll(dtos);
		mCategoryAdapter.setCarouselDatas(carouselDatas);
		mCategoryAdapter.notifyDataSetChanged();
	}
	@Override
	public void refreshListViewStateChange(boolean start) {
		if (start) {
			// mCategoryListView is assigned only in onCreateView, so a call made before the view
			// exists does nothing.
			if (mCategoryListView != null) {
				mCategoryListView.setRefreshing();
			}
		} else {
			if (mCategoryListView != null) {
				mCategoryListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadCategoryFromService(true);
		getAdvertiseFromService();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
