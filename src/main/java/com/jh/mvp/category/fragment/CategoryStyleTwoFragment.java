/*
 * Shows one category level as a pull-to-refresh list built from three lists: carousel items,
 * categories and recommended stories. The lists are allocated in onCreate and given to the adapter
 * in onCreateView, which then loads from the local cache. It also starts a service load if the
 * cache manager says the data is stale and the network is available. Later the notify callbacks
 * refill those lists in place and call the adapter's matching refresh method. A pull-down reloads
 * categories and advertisements, and refreshListViewStateChange shows or ends the refresh
 * indicator.
 */
package com.jh.mvp.category.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jh.mvp.R;
import com.jh.mvp.category.adapter.CategoryStyleTwoAdapter;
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

public class CategoryStyleTwoFragment extends CategoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private RefreshableListView mCategoryListView;
	private CategoryStyleTwoAdapter mCategoryAdapter;
	private List<MediaCategoryDTO> mCategorys;
	private List<CarouselData> carouselDatas;
	private List<RecommendStoryDTO> mRemmends;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCategorys = new ArrayList<MediaCategoryDTO>();
		carouselDatas = new ArrayList<CarouselData>();
		mRemmends = new ArrayList<RecommendStoryDTO>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View storeView = inflater.inflate(R.layout.categorystyletwolayout, null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(storeView);
		

		mCategoryListView = (RefreshableListView) storeView.findViewById(R.id.list_category_two);
		mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mCategoryListView.setOnRefreshListener(this);
		ListView category = mCategoryListView.getRefreshableView();
		// The adapter receives the three lists that the notify methods later clear and refill.
		mCategoryAdapter = new CategoryStyleTwoAdapter(carouselDatas, mCategorys, mRemmends, getActivity(),categoryId);
		category.setAdapter(mCategoryAdapter);
		loadCategoryFromLocal();

		// An empty categoryId checks staleness for the top level; a non-empty one checks it for
		// that second-level id.
		boolean isNeedRefresh;
		// 判断是否需要开启刷新
		if (TextUtils.isEmpty(categoryId)) {
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_Category();
		} else {
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_secondCategory(categoryId);
		}

		if (isNeedRefresh && NetworkUtils.isNetworkAvaliable(getActivity())) {
			// The automatic load passes false; the pull-down handler passes true.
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadCategoryFromService(true);
		getAdvertiseFromService();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void notifyCategoryDataChanged(List<MediaCategoryDTO> dtos) {
		mCategorys.clear();
		mCategorys.addAll(dtos);
		// Category changes go through refreshCategorys, while carousel and recommendation changes
		// go through refreshCarouselDatas.
		mCategoryAdapter.refreshCategorys();
	}

	@Override
	public void notifyAdsAndRecommendDataChanged(List<CarouselData> dtos, List<RecommendStoryDTO> remmends) {
		carouselDatas.clear();
		// Only carousel entries that carry an advertise DTO are kept, so a null or empty dtos
		// leaves the list empty. For example, three entries with one missing its advertise DTO
		// leave two.
		if(dtos!=null&&dtos.size()>0){
			for(CarouselData dto:dtos ){
				if(dto.getAdvertiseDto()!=null){
					carouselDatas.add(dto);
				}
			}
		}
		
		// Recommended stories are replaced in place before the adapter is told to redraw the
		// carousel part.
		mRemmends.clear();
		mRemmends.addAll(remmends);
		mCategoryAdapter.refreshCarouselDatas();
	}
	@Override
	public void refreshListViewStateChange(boolean start) {
		if (start) {
			// mCategoryListView is set only in onCreateView, so the check skips calls made before
			// the view exists.
			if (mCategoryListView != null) {
				mCategoryListView.setRefreshing();
			}
		} else {
			if (mCategoryListView != null) {
				mCategoryListView.onRefreshComplete();
			}
		}

	}
}
