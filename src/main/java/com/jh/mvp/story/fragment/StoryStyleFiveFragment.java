/*
 * Shows stories and a carousel in a pull-to-refresh list through StoryStyleFiveAdapter. onCreate
 * makes the story and carousel lists, and onCreateView hands those same objects to the adapter, so
 * it must run after onCreate. Later data arrives through the base-class callbacks, which refill
 * the lists in place and redraw rather than replace them. Taps come back through the adapter's
 * ClickDeal callbacks and go to the praise, collect, download and item handlers. Those handlers
 * change the story in memory and redraw at once, and actionFinish redraws again when the server
 * action succeeds.
 */
package com.jh.mvp.story.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.jh.mvp.R;
import com.jh.mvp.category.util.CategoryStyleManage;
import com.jh.mvp.common.filetransfer.DownloadStoryDTO;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.story.adapter.StoryStyleFiveAdapter;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.ArrayList;
import java.util.List;

/**
 * 样式5
 */
public class StoryStyleFiveFragment extends StoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,StoryOperateUtils.StoryActionCallback{
	private RefreshableListView refreshListView;
	/**
	 * The adapter holds this same list object, so it is only ever cleared and refilled, never
	 * reassigned.
	 */
	private List<CategoryStoryDTO> mStorys;
	/**
	 * Also shared with the adapter, and passed to it again on each carousel update.
	 */
	private List<CarouselData> carouselDatas;
	private StoryStyleFiveAdapter mAdapter;
	/**
	 * Passed to the adapter and reloaded after each download starts.
	 */
	private DownloadDataObserver downLoadData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStorys = new ArrayList<CategoryStoryDTO>();
		carouselDatas = new ArrayList<CarouselData>();
		downLoadData = DownloadDataObserver.getInst(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with a null parent, so layout parameters on the root element of the
		// XML are not applied against the container.
		View view = inflater.inflate(R.layout.storystylefivelayout, null);
		CategoryStyleManage.getInstance().setAppBackgroudToView(view);
		refreshListView = (RefreshableListView)view.findViewById(R.id.storystylefive_refresh);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setShowIndicator(false);
		ListView listView = refreshListView.getRefreshableView();
		// The adapter gets the lists made in onCreate. If onCreate had not run first, these would
		// be null.
		mAdapter = new StoryStyleFiveAdapter(getActivity(),mStorys, carouselDatas,downLoadData);
		mAdapter.setClickDeal(new StoryStyleFiveAdapter.ClickDeal() {
			
			@Override
			public void showBigPhotoClickListener(CategoryStoryDTO story) {
				showBigPhoto(story);
				
				
			}
			
			@Override
			public void onPraiseClickListener(CategoryStoryDTO story) {
				praiseStory(story);
				
			}
			
			@Override
			public void onPlayClickListener(CategoryStoryDTO story) {
				playStory(story);
				
			}
			
			@Override
			public void onDowloadClickListener(CategoryStoryDTO story) {
				downloadtory(story);
				
			}
			
			@Override
			public void onCollectClickListener(CategoryStoryDTO story) {
				collectStory(story);
			}

			@Override
			public void itemClick(CategoryStoryDTO story) {
				itemClickDeal(story);
			}
		});
		mAdapter.setIsNewest(IsNewest());
		listView.setAdapter(mAdapter);
		// Cached stories are loaded before any network request, so the list is not empty while a
		// fetch runs.
		getStorysFromLocal();
		// In play-list mode both pull gestures are switched off and no server request is made.
		// Otherwise both are enabled, and an initial fetch runs only if isNeedRefresh() allows it.
		if(isPlayList){
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}else{
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			if(isNeedRefresh()){
				getStorysFromServices(false);
			}
		}
		return view;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getStorysFromServices(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up passes true and pull-down passes false, which tells the two gestures apart for
		// the fetch.
		getStorysFromServices(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the local data on every resume, so changes made while the fragment was hidden
		// show up.
		getStorysFromLocal();
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void notifyStoryDataChanged(List<CategoryStoryDTO> dtos) {
		// The list is cleared first, so a null or empty input leaves it empty rather than keeping
		// the old rows.
		mStorys.clear();
		if(null != dtos && dtos.size() > 0){
			mStorys.addAll(dtos);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsDataChanged(List<CarouselData> dtos) {
		carouselDatas.clear();
		// There is no null check here, so dtos must be non-null. ArrayList.addAll throws
		// NullPointerException on null.
		carouselDatas.addAll(dtos);
		mAdapter.setCarouselDatas(carouselDatas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean start) {
		if(start){
			// refreshListView is null until onCreateView has run, so a state change that comes
			// earlier is ignored.
			if(refreshListView != null){
				refreshListView.setRefreshing();
			}
		}else{
			if(refreshListView != null){
				refreshListView.onRefreshComplete();
			}
		}
	}
	
	private void playStory(CategoryStoryDTO story){
				// Play does the same thing as tapping the item.
				itemClickDeal(story);
	}
	
	private void praiseStory(CategoryStoryDTO story){
		// With no network, only a toast is shown, and neither the story nor the list changes.
		if(!NetworkUtils.isNetworkAvaliable(getActivity())){
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
		}else{
			// The request gets the flag and count from before the local update. For example, a
			// count of 9 is sent as 9, then the story shows 10 at once.
			StoryOperateUtils.likedStory(getActivity(), story.getId(), story.isHasPraised(), story.getPraiseCount(), this);
			story.setHasPraised(true);
			story.setPraiseCount(story.getPraiseCount()+1);
			story.setLikeStr(StoryUtil.getPraiseCountStr(story.getPraiseCount()));
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void collectStory(CategoryStoryDTO story){
		if(!NetworkUtils.isNetworkAvaliable(getActivity())){
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
		}else{
			// Works like praise: the request sees the old flag and count, then the count is raised
			// by one and its text is rebuilt.
			StoryOperateUtils.favoriteStory(getActivity(), story.getId(), story.isHasCollected(), story.getCollectCount(), this);
			story.setHasCollected(true);
			story.setCollectCount(story.getCollectCount()+1);
			story.setCollectStr(StoryUtil.getCollectCountStr(story.getCollectCount()));
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void downloadtory(final CategoryStoryDTO story){
		// The download runs only when the dialog reports success. The "download_story" tag is
		// checked again so that callbacks for other transfers are ignored.
		NetValidDialog.netValid(getActivity(),"download_story", new NetValidDialog.NetValid() {
			@Override
			public void netValid(String transfer,boolean successed) {
				if("download_story".equals(transfer)){
					if(successed){
						// Only the id, media type and media URL are copied into the download
						// request.
						DownloadStoryDTO dto = new DownloadStoryDTO();
						dto.setId(story.getId());
						dto.setMediaType(story.getMediaType());
						dto.setMediaUrl(story.getMediaUrl());
						// The count passed is the value before the local increment.
						StoryOperateUtils.downloadStory(getActivity(), dto, story.getDownloadCount(), StoryStyleFiveFragment.this);
						story.setDownloadCount(story.getDownloadCount()+1);
						story.setDowloadStr(StoryUtil.getDownloadCountStr(story.getDownloadCount()));
						// Reloads the download records so the adapter can show this story's new
						// download state.
						downLoadData.loadDBdata();
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void showBigPhoto(CategoryStoryDTO story){
	}

	@Override
	public void actionFinish(boolean successed,StoryOperateUtils.StoryOperateType operateType) {
		// Redraws only on success. A failed action leaves the flags and counts that were already
		// changed in memory as they are.
		if(successed){
			mAdapter.notifyDataSetChanged();
		}
		
	}
}
