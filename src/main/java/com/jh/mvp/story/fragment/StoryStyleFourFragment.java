/*
 * Shows stories and a carousel in a pull-to-refresh list through StoryStyleFourAdapter. onCreate
 * makes the story and carousel lists, and onCreateView gives those same objects to the adapter, so
 * base-class data callbacks refill them in place and redraw. Unlike the adapter buttons, which
 * report through ClickDeal, a tap on a row arrives through the ListView's item listener. That
 * listener maps the list position back to an index in mStorys. Praise and collect change a story's
 * flag and count only the first time, and download changes the count each time. actionFinish
 * redraws when the server action succeeds.
 */
package com.jh.mvp.story.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jh.mvp.R;
import com.jh.mvp.common.filetransfer.DownloadStoryDTO;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.story.adapter.StoryStyleFourAdapter;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.ArrayList;
import java.util.List;

/**
 * 样式4
 */
public class StoryStyleFourFragment extends StoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener,StoryOperateUtils.StoryActionCallback{
	private RefreshableListView refreshListView;
	/**
	 * The same list object is shared with the adapter and is only cleared and refilled, never
	 * reassigned.
	 */
	private List<CategoryStoryDTO> mStorys;
	private StoryStyleFourAdapter mAdapter;
	/**
	 * Shared with the adapter as well, and passed to it again through setCarouselDatas on each
	 * carousel update.
	 */
	private List<CarouselData> carouselDatas;
	/**
	 * Obtained once per fragment and passed to the adapter when it is built.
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
		// The view is inflated with a null parent, so the root element's layout parameters are not
		// applied against the container.
		View view = inflater.inflate(R.layout.storystylefourlayout, null);
		refreshListView = (RefreshableListView)view.findViewById(R.id.storystylefour_refresh);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setShowIndicator(false);
		ListView listView = refreshListView.getRefreshableView();
		// The adapter gets the lists made in onCreate, so onCreate must have run first.
		mAdapter = new StoryStyleFourAdapter(getActivity(),mStorys,carouselDatas,downLoadData);
		mAdapter.setClickDeal(new StoryStyleFourAdapter.ClickDeal() {
			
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
		});
		listView.setAdapter(mAdapter);
		// Row taps come through onItemClick below, while the adapter's buttons report through
		// ClickDeal.
		listView.setOnItemClickListener(this);
		// Cached stories are shown before any network request starts.
		getStorysFromLocal();
		// In play-list mode pulling is switched off and nothing is fetched. Otherwise both pull
		// directions work, and an initial fetch happens only when isNeedRefresh() allows it.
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Maps the list position to a story index. For example, with one header view and the
		// carousel showing, position 3 becomes 3 - 1 = 2, then 2 - 1 = 1, which is the second
		// story.
		int myPosition = arg2 - refreshListView.getRefreshableView().getHeaderViewsCount();
		// When the carousel is shown it takes the first adapter row, so one more place is taken
		// off.
		if(mAdapter.showTurnADs()){
			myPosition = myPosition - 1;
		}
		// A tap on the header or carousel gives a negative index, which is ignored.
		if(myPosition < 0){
			return;
		}
		// Only the lower bound is checked. An index at or past mStorys.size() makes get throw
		// IndexOutOfBoundsException.
		CategoryStoryDTO s = mStorys.get(myPosition);
		itemClickDeal(s);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the local data on every resume, so changes made while the fragment was hidden
		// appear.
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
		// Cleared first, so a null or empty input leaves the list empty instead of keeping the old
		// rows.
		mStorys.clear();
    	if(null != dtos && dtos.size() > 0){
    		mStorys.addAll(dtos);
    	}
    	mAdapter.notifyDataSetChanged();
    }

	@Override
	public void notifyAdsDataChanged(List<CarouselData> dtos) {
		carouselDatas.clear();
		// dtos must be non-null, because ArrayList.addAll throws NullPointerException on null.
		carouselDatas.addAll(dtos);
		mAdapter.setCarouselDatas(carouselDatas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean start) {
		if(start){
			// refreshListView is null before onCreateView, so state changes that arrive earlier
			// are ignored.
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
				// Play does the same thing as a row tap.
				itemClickDeal(story);
	}
	
	private void praiseStory(CategoryStoryDTO story){
		// With no network, only a toast is shown, and nothing changes.
		if(!NetworkUtils.isNetworkAvaliable(getActivity())){
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
		}else{
			// The request gets the old flag and count. For a story already praised, the list is
			// still redrawn but its count stays the same.
			StoryOperateUtils.likedStory(getActivity(), story.getId(), story.isHasPraised(), story.getPraiseCount(), this);
			// likedStory sends nothing for a story already praised, so the flag and count change
			// only on a first praise.
			if(!story.isHasPraised()){
				story.setHasPraised(true);
				story.setPraiseCount(story.getPraiseCount()+1);
				story.setLikeStr(StoryUtil.getPraiseCountStr(story.getPraiseCount()));
			}
			// Redraws even when nothing changed locally.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void collectStory(CategoryStoryDTO story){
		if(!NetworkUtils.isNetworkAvaliable(getActivity())){
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
		}else{
			// The request gets the collect flag and count from before any local change.
			StoryOperateUtils.favoriteStory(getActivity(), story.getId(), story.isHasCollected(), story.getCollectCount(), this);
			// As with praise, only a first collect changes the flag and count.
			if(!story.isHasCollected()){
				story.setHasCollected(true);
				story.setCollectCount(story.getCollectCount()+1);
				story.setCollectStr(StoryUtil.getCollectCountStr(story.getCollectCount()));
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void downloadtory(final CategoryStoryDTO story){
		// The download runs only when the dialog reports success for the "download_story" tag,
		// which is checked again so that other transfers are ignored.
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
						// The count passed is the value before the local increment. It rises on
						// every download, with no first-time check like the one praise and collect
						// have.
						StoryOperateUtils.downloadStory(getActivity(), dto, story.getDownloadCount(), StoryStyleFourFragment.this);
						story.setDownloadCount(story.getDownloadCount()+1);
						story.setDowloadStr(StoryUtil.getDownloadCountStr(story.getDownloadCount()));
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
		// Redraws only on success. After a failure, the counts and flags already changed in memory
		// stay as they are.
		if(successed){
			mAdapter.notifyDataSetChanged();
		}
		
	}
}
