/*
 * Hosts a two-tab pager. The first tab is a category fragment whose class depends on the
 * layoutType value in the app's assets, and the second is a newest-stories list. Both fragments
 * are created with Fragment.instantiate and handed to the slide view with the child fragment
 * manager, so they live inside this fragment. A search icon opens the search screen, and onResume
 * re-applies the newest list's settings.
 */
package com.jh.mvp.category.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.SearchActivity;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.fragment.StoryBaseFragment;
import com.jh.mvp.story.fragment.StoryStyleOneFragment;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.view.pagerslide.PagerSlideData;
import com.jh.mvp.view.pagerslide.PagerSlideView;

import java.util.ArrayList;
import java.util.List;

public class StoryStoreFragment extends BaseCollectFragment implements View.OnClickListener {
	private PagerSlideView myslidingview;
	private List<PagerSlideData> pages;
	private StoryBaseFragment newestFragment;
	private ImageView story_store_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_story_store, null);
		myslidingview = (PagerSlideView) view.findViewById(R.id.myslidingview);
		story_store_search=(ImageView)view.findViewById(R.id.story_store_search);
		story_store_search.setOnClickListener(this);
		pages = new ArrayList<PagerSlideData>();
		PagerSlideData page = new PagerSlideData();
		page.setPagerTitle("分类");
		// layoutType must be a decimal integer in appId.xml; otherwise Integer.parseInt throws
		// NumberFormatException.
		int layoutTypeInt = Integer.parseInt(AppSystem.getInstance().readXMLFromAssets("appId.xml", "layoutType"));

		String fragmentTempStyle = CategoryStyleOneFragment.class.getName();

		// A value of 1 selects style six and 3 selects style three. Every other value, 4 included,
		// selects style one.
		if (layoutTypeInt == 1) {
			fragmentTempStyle = CategoryStyleSixFragment.class.getName();
		} else if (layoutTypeInt == 3) {
			fragmentTempStyle = CategoryStyleThreeFragment.class.getName();
		} else if (layoutTypeInt == 4) {
			fragmentTempStyle = CategoryStyleOneFragment.class.getName();
		} else {
			fragmentTempStyle = CategoryStyleOneFragment.class.getName();
		}

		Fragment storeFragment = Fragment.instantiate(getActivity(), fragmentTempStyle);
		page.setPager(storeFragment);
		pages.add(page);

		PagerSlideData page1 = new PagerSlideData();
		page1.setPagerTitle("最新");
		// The cast to StoryBaseFragment gives access to setStoryListInfo and setNeedAddAdvertise.
		newestFragment = (StoryBaseFragment) Fragment.instantiate(getActivity(), StoryStyleOneFragment.class.getName());
		// Sets the list id and title, sorts by submittime, and ties the list to the newest
		// playlist type; the last argument is null.
		newestFragment.setStoryListInfo("newest", "最新", StoryUtil.StorySortID.submittime.value(),
				PlayListUtil.PlayListType.newestPlaylist, null);
		newestFragment.setNeedAddAdvertise(false);
		page1.setPager(newestFragment);
		pages.add(page1);

		myslidingview.setData(pages, getChildFragmentManager());

		// When the top-level category data is stale, the pager is moved to the category tab at
		// index 0.
		if (CacheRefreshManager.getInstance().needRefresh_Category()) {
			if (myslidingview != null) {
				myslidingview.setCurrentPager(0);
			}
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same list settings are applied again on every resume; newestFragment stays null
		// until onCreateView has run.
		if (newestFragment != null) {
			newestFragment.setStoryListInfo("newest", "最新", StoryUtil.StorySortID.submittime.value(),
					PlayListUtil.PlayListType.newestPlaylist, null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Only the search icon is registered with this listener.
		if(v.getId()==R.id.story_store_search){
			SearchActivity.startActivity(getActivity());
		}
	}
}
