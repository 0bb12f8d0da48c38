/*
 * Shows the categories as a row of swipeable tabs instead of a list. onCreateView checks whether
 * the cached categories are stale and picks either a service load or a local load.
 * notifyCategoryDataChanged then swaps between the pager and an info area and rebuilds every page
 * through setPagerData. The first page is a fixed "newest" story list, followed by one page per
 * category. Tapping the info area puts it in a loading state and fetches from the service again,
 * and the search icon opens search.
 */
package com.jh.mvp.category.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.category.activity.SearchActivity;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.common.entity.RecommendStoryDTO;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.fragment.StoryBaseFragment;
import com.jh.mvp.story.fragment.StoryStyleFiveFragment;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.view.carousel.CarouselData;
import com.jh.mvp.view.pagerslide.PagerSlideData;
import com.jh.mvp.view.pagerslide.PagerSlideView;

import java.util.ArrayList;
import java.util.List;

public class CategoryStyleFiveFragment extends CategoryBaseFragment implements
		View.OnClickListener {
	/**
	 * Holds the pages built in setPagerData, which registers them through the child fragment
	 * manager.
	 */
	private PagerSlideView slideView;
	/**
	 * Created in onCreate and refilled in place by notifyCategoryDataChanged; setPagerData reads
	 * it to decide which tabs to create.
	 */
	private List<MediaCategoryDTO> mDatas;
	/**
	 * Shown when there are no categories or a reload is running, and also acts as the tap target
	 * for retrying.
	 */
	private LinearLayout infoLyaout;
	private ImageView infoImageView;
	private TextView infoTextView;
	private ProgressBar infoPBar;
	private ImageView story_store_search;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allocated in onCreate, which runs before onCreateView, so the list exists before the
		// load started there can deliver data.
		mDatas = new ArrayList<MediaCategoryDTO>();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.categorystylefivelayout, null);
		slideView = (PagerSlideView) view.findViewById(R.id.csfl_slideview);
		story_store_search = (ImageView) view.findViewById(R.id.csfl_search);
		story_store_search.setOnClickListener(this);
		infoLyaout = (LinearLayout) view.findViewById(R.id.csfl_info);
		infoLyaout.setOnClickListener(this);
		infoImageView = (ImageView) view.findViewById(R.id.csfl_empty_img);
		infoTextView = (TextView) view.findViewById(R.id.csfl_empty_txt);
		infoPBar = (ProgressBar) view.findViewById(R.id.csfl__pbar);
		boolean isNeedRefresh = false;
		// An empty categoryId means the top-level category list, which has its own staleness
		// check; otherwise the cache for that sub-category id is checked.
		if(TextUtils.isEmpty(categoryId)){
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_Category();
		}else{
			isNeedRefresh = CacheRefreshManager.getInstance().needRefresh_secondCategory(categoryId);
		}
		// Both conditions must hold to go to the service; with no network, the local copy is shown
		// even when it is stale.
		if (isNeedRefresh && NetworkUtils.isNetworkAvaliable(getActivity())) {
			loadCategoryFromService(false);
		} else {
			loadCategoryFromLocal();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void notifyCategoryDataChanged(List<MediaCategoryDTO> categorys) {
		// categorys must not be null, because addAll throws on null; an empty list leads to the
		// empty-state branch below.
		mDatas.clear();
		mDatas.addAll(categorys);
		if (mDatas.size() > 0) {
			infoLyaout.setVisibility(View.GONE);
			slideView.setVisibility(View.VISIBLE);
		} else {
			// Empty state: the pager is hidden, and inside the info area only the image shows,
			// with no text or progress bar.
			infoLyaout.setVisibility(View.VISIBLE);
			slideView.setVisibility(View.GONE);
			infoTextView.setVisibility(View.GONE);
			infoImageView.setVisibility(View.VISIBLE);
			infoPBar.setVisibility(View.GONE);
		}
		// Runs in both branches, so with no categories setData receives an empty page list.
		setPagerData();
	}

	/**
	 * This layout has no carousel, so ads and recommendations are ignored here.
	 */
	@Override
	public void notifyAdsAndRecommendDataChanged(List<CarouselData> carouselDatas,List<RecommendStoryDTO> remmends) {
		
	}

	/**
	 * This style has no pull-to-refresh list, so there is no refresh indicator to drive.
	 */
	@Override
	public void refreshListViewStateChange(boolean isRefresh) {

	}

	/**
	 * Builds one tab for "newest" and then one tab per category, in list order. For example, the
	 * categories [A (no children), B (has children)] give three tabs: "最新", then a story list for
	 * A, then a nested category list scoped to B's id.
	 */
	private void setPagerData() {
		// Fragment.instantiate needs the activity as its context, so nothing is built while the
		// fragment is detached.
		if (getActivity() != null) {
			ArrayList<PagerSlideData> pages = new ArrayList<PagerSlideData>();
			if (mDatas != null && mDatas.size() > 0) {
				PagerSlideData slideData = new PagerSlideData();
				slideData.setPagerTitle("最新");
				// The fixed first tab lists stories under the id "newest", sorted by submit time,
				// using the newest playlist type.
				StoryBaseFragment fragment = (StoryBaseFragment) Fragment
						.instantiate(getActivity(),
								StoryStyleFiveFragment.class.getName());
				fragment.setStoryListInfo("newest", "最新",
						StoryUtil.StorySortID.submittime.value(),
						PlayListUtil.PlayListType.newestPlaylist, null);
				fragment.setNeedAddAdvertise(true);
				slideData.setPager(fragment);
				pages.add(slideData);
				for (int i = 0; i < mDatas.size(); i++) {
					PagerSlideData fresh = new PagerSlideData();
					fresh.setPagerTitle(mDatas.get(i).getName());
					// A category with children opens a nested CategoryStyleSevenFragment limited
					// to that id, so tabs can lead into deeper category levels.
					if(mDatas.get(i).isHasChild()){
						CategoryBaseFragment cFragment = (CategoryBaseFragment) Fragment
								.instantiate(getActivity(),
										CategoryStyleSevenFragment.class.getName());
						cFragment.setCategoryId(mDatas.get(i).getId());
						fresh.setPager(cFragment);
					}else{
						StoryBaseFragment freshFragment = (StoryBaseFragment) Fragment
								.instantiate(getActivity(),
										StoryStyleFiveFragment.class.getName());
						// A leaf category gets a story list with that category's id and name,
						// default sort order and the category playlist type.
						freshFragment.setStoryListInfo(mDatas.get(i).getId(), mDatas.get(i)
								.getName(), StoryUtil.StorySortID.defaultOrder.value(),
								PlayListUtil.PlayListType.categoryPlaylist, null);
						freshFragment.setNeedAddAdvertise(true);
						fresh.setPager(freshFragment);
					}
					pages.add(fresh);
				}
			}
			// The pages are fragments nested inside this one, so the child manager is passed
			// rather than the activity's manager.
			slideView.setData(pages, getChildFragmentManager());
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.csfl_search) { // 搜索
			SearchActivity.startActivity(getActivity());
		} else if (arg0.getId() == R.id.csfl_info) { // 重新加载
			// Switches the info area from its empty look to a loading look, with text and progress
			// bar visible and the image hidden, before asking the service again.
			infoLyaout.setVisibility(View.VISIBLE);
			slideView.setVisibility(View.GONE);
			infoTextView.setVisibility(View.VISIBLE);
			infoImageView.setVisibility(View.GONE);
			infoPBar.setVisibility(View.VISIBLE);
			loadCategoryFromService(false);
		}
	}
}
