/*
 * Shows stories in a pull-to-refresh list with an optional carousel row, and adds per-row actions
 * for praise, play, download, collect and big photo. The adapter reports each row action through a
 * ClickDeal callback that forwards to a private method here. Praise, collect and download update
 * the story's counters and labels right after the request is sent, without waiting for a reply.
 * The fragment also implements StoryActionCallback and redraws when an operation reports success.
 * On resume it reloads only local data, and a server fetch happens only in onCreateView or on a
 * pull.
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
import com.jh.mvp.story.adapter.StoryStyleThreeAdapter;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事列表布局3
 * 
 */
public class StoryStyleThreeFragment extends StoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener, StoryOperateUtils.StoryActionCallback {

	/**
	 * The pull-to-refresh wrapper; its inner ListView holds the adapter.
	 */
	private RefreshableListView refreshListView;

	/**
	 * Shared by reference with the adapter; notifyStoryDataChanged refills it in place, so the
	 * adapter never needs a new list.
	 */
	private List<CategoryStoryDTO> mStorys;

	private List<CarouselData> carouselDatas;

	private StoryStyleThreeAdapter mAdapter;

	// 获取本地下载数据的方法
	private DownloadDataObserver downLoadData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStorys = new ArrayList<CategoryStoryDTO>();
		carouselDatas = new ArrayList<CarouselData>();
		// 初始化实例
		downLoadData = DownloadDataObserver.getInst(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.storystylethreelayout, null);
		refreshListView = (RefreshableListView) view.findViewById(R.id.storystylethree_refresh);
		// Set here and then set again below once isPlayList is checked, after local data has
		// loaded.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setShowIndicator(false);

		ListView listView = refreshListView.getRefreshableView();

		mAdapter = new StoryStyleThreeAdapter(getActivity(), mStorys, carouselDatas, downLoadData);
		// Each row button on the adapter is routed to the matching private handler in this
		// fragment.
		mAdapter.setClickDeal(new StoryStyleThreeAdapter.ClickDeal() {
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

		// 监听列表项点击
		listView.setOnItemClickListener(this);
		// 加载本地数据
		getStorysFromLocal();
		// Play lists disable both pull directions; other lists allow both and fetch from the
		// server only when isNeedRefresh() returns true.
		if (isPlayList) {
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			if (this.isNeedRefresh()) {
				getStorysFromServices(false);
			}
		}
		return view;
	}

	private void showBigPhoto(final CategoryStoryDTO story) {
		// TOD大图显示故事图片
	}

	private void praiseStory(final CategoryStoryDTO story) {
		// With no network, only a toast is shown and the story stays unchanged.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
		} else {
			// 开始点赞
			StoryOperateUtils.likedStory(getActivity(), story.getId(), story.isHasPraised(), story.getPraiseCount(), this);
			// 界面更新
			story.setHasPraised(true);
			// The request above receives the old flag and count because it runs before this
			// increment; for example, 9 is sent and 10 is shown.
			story.setPraiseCount(story.getPraiseCount() + 1);
			story.setLikeStr(StoryUtil.getPraiseCountStr(story.getPraiseCount()));
			mAdapter.notifyDataSetChanged();
		}
	}

	private void playStory(final CategoryStoryDTO story) {
		// 播放故事
		this.itemClickDeal(story);
	}

	private void downloadtory(final CategoryStoryDTO story) {
		// The tag "download_story" is passed in and checked again in the callback, so only this
		// request's result starts a download.
		NetValidDialog.netValid(getActivity(), "download_story", new NetValidDialog.NetValid() {
			@Override
			public void netValid(String transfer, boolean successed) {
				if ("download_story".equals(transfer)) {
					if (successed) {
						// 状态验证成功，可以下载
						DownloadStoryDTO dto = new DownloadStoryDTO();
						// The download record carries only the id, media type and media URL of the
						// story.
						dto.setId(story.getId());
						dto.setMediaType(story.getMediaType());
						dto.setMediaUrl(story.getMediaUrl());
						// The count passed in is the value before the increment below.
						StoryOperateUtils.downloadStory(getActivity(), dto, story.getDownloadCount(),
						        StoryStyleThreeFragment.this);
						// 界面更新
						story.setDownloadCount(story.getDownloadCount() + 1);
						story.setDowloadStr(StoryUtil.getDownloadCountStr(story.getDownloadCount()));
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void collectStory(final CategoryStoryDTO story) {
		// With no network, only a toast is shown; otherwise the old collected flag and count are
		// sent before the local copy is bumped by one.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
		} else {
			StoryOperateUtils.favoriteStory(getActivity(), story.getId(), story.isHasCollected(), story.getCollectCount(), this);
			// 界面更新
			story.setHasCollected(true);
			story.setCollectCount(story.getCollectCount() + 1);
			story.setCollectStr(StoryUtil.getCollectCountStr(story.getCollectCount()));
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 重新加载data
		getStorysFromLocal();
		// mAdapter is set only in onCreateView, so this guards a resume when no view was built.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新，从最新处开始加载数据
		getStorysFromServices(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉刷新，加载更多数据
		getStorysFromServices(true);
	}

	@Override
	public void notifyStoryDataChanged(List<CategoryStoryDTO> dtos) {
		// Null or empty input leaves the list empty, and the adapter is still notified so the rows
		// clear.
		mStorys.clear();
		if (dtos != null && dtos.size() > 0) {
			mStorys.addAll(dtos);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsDataChanged(List<CarouselData> dtos) {
		// dtos must not be null, because it is added without a check.
		carouselDatas.clear();
		carouselDatas.addAll(dtos);
		mAdapter.setCarouselDatas(carouselDatas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean start) {
		if (start) {
			// refreshListView exists only after onCreateView, so earlier calls do nothing.
			if (refreshListView != null) {
				refreshListView.setRefreshing();
			}
		} else {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows and the carousel row come before the stories, so both are subtracted; a
		// click on either gives an index outside the stories and is ignored.
		int myPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
		// Example: with no headers and the carousel showing, position 0 becomes -1 and is ignored,
		// and position 1 maps to the first story.
		if (mAdapter.showTurnADs()) {
			// 表示当前有轮播广告
			// 需要考虑广告对于列表资源的索引影响
			myPosition -= 1;
		}
		if (myPosition < 0 || myPosition >= mStorys.size()) {
			return;
		}
		CategoryStoryDTO s = mStorys.get(myPosition);
		// 列表项点击事件处理
		itemClickDeal(s);
	}

	@Override
	public void actionFinish(boolean successed, StoryOperateUtils.StoryOperateType operateType) {
		// Any operation type triggers the same redraw; nothing happens on failure.
		if (successed) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
