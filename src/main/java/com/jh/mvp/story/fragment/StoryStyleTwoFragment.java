/*
 * Shows stories in a pull-to-refresh list with an optional carousel row, and adds per-row actions
 * for big photo, praise, play, download and collect. The adapter also receives the pay-special
 * flag from getComeFromPaySpecial(). Row actions come in through a ClickDeal callback, and
 * counters and labels are updated right after each request is sent. A successful
 * StoryActionCallback result triggers a redraw. Each resume reloads local stories and, on a list
 * that is not a play list, may also refetch from the server. After a download, the shared download
 * observer reloads its database data so the adapter shows the new download state.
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
import com.jh.mvp.category.activity.BigPhotoActivity;
import com.jh.mvp.common.filetransfer.DownloadStoryDTO;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.story.adapter.StoryStyleTwoAdapter;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事列表布局2
 * 
 */
public class StoryStyleTwoFragment extends StoryBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener, StoryOperateUtils.StoryActionCallback {

	private RefreshableListView refreshListView;

	/**
	 * Shared by reference with the adapter and refilled in place by notifyStoryDataChanged.
	 */
	private List<CategoryStoryDTO> mStorys;

	private List<CarouselData> carouselDatas;

	private StoryStyleTwoAdapter mAdapter;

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
		View view = inflater.inflate(R.layout.storystyletwolayout, null);
		refreshListView = (RefreshableListView) view.findViewById(R.id.storystyletwo_refresh);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setShowIndicator(false);

		ListView listView = refreshListView.getRefreshableView();

		// getComeFromPaySpecial() is read once, when the adapter is built; later changes do not
		// reach the adapter.
		mAdapter = new StoryStyleTwoAdapter(getActivity(), mStorys, carouselDatas, downLoadData, getComeFromPaySpecial());
		mAdapter.setClickDeal(new StoryStyleTwoAdapter.ClickDeal() {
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
		// Play lists disable pulling in both directions; other lists allow both and fetch from the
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows precede the data, and one more row when the carousel is showing; clicks on
		// those rows, and on the footer, are ignored.
		int myPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
		// Example: with one header and the carousel showing, position 2 maps to story 0; positions
		// 0 and 1 map below zero and are ignored.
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
	public void onResume() {
		super.onResume();
		// 重新加载data
		getStorysFromLocal();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Unlike the first-shown creation path alone, every resume can also trigger a server
		// refresh, guarded by the same play-list and isNeedRefresh() checks.
		if (!isPlayList) {
			// 表示当前列表非播放列表，从网络加载数据
			if (this.isNeedRefresh()) {
				// 表示需要重新加载网络数据
				getStorysFromServices(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
			// refreshListView exists only after onCreateView, so calls made before that do
			// nothing.
			if (refreshListView != null) {
				refreshListView.setRefreshing();
			}
		} else {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
		}
	}

	private void playStory(final CategoryStoryDTO story) {
		// 播放故事
		this.itemClickDeal(story);
	}

	private void praiseStory(final CategoryStoryDTO story) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
		} else {
			// 开始点赞
			StoryOperateUtils.likedStory(getActivity(), story.getId(), story.isHasPraised(), story.getPraiseCount(), this);
			// 界面更新
			story.setHasPraised(true);
			story.setPraiseCount(story.getPraiseCount() + 1);
			story.setLikeStr(StoryUtil.getPraiseCountStr(story.getPraiseCount()));
			mAdapter.notifyDataSetChanged();
		}
	}

	private void collectStory(final CategoryStoryDTO story) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
		} else {
			// Same pattern as praise: the request gets the values from before the local increment.
			StoryOperateUtils.favoriteStory(getActivity(), story.getId(), story.isHasCollected(), story.getCollectCount(), this);
			// 界面更新
			story.setHasCollected(true);
			story.setCollectCount(story.getCollectCount() + 1);
			story.setCollectStr(StoryUtil.getCollectCountStr(story.getCollectCount()));
			mAdapter.notifyDataSetChanged();
		}
	}

	private void downloadtory(final CategoryStoryDTO story) {
		NetValidDialog.netValid(getActivity(), "download_story", new NetValidDialog.NetValid() {
			@Override
			public void netValid(String transfer, boolean successed) {
				// Only the result tagged "download_story" acts, and only when the dialog reports
				// success.
				if ("download_story".equals(transfer)) {
					if (successed) {
						// 状态验证成功，可以下载
						DownloadStoryDTO dto = new DownloadStoryDTO();
						dto.setId(story.getId());
						dto.setMediaType(story.getMediaType());
						dto.setMediaUrl(story.getMediaUrl());
						StoryOperateUtils.downloadStory(getActivity(), dto, story.getDownloadCount(),
						        StoryStyleTwoFragment.this);
						// 界面更新
						story.setDownloadCount(story.getDownloadCount() + 1);
						story.setDowloadStr(StoryUtil.getDownloadCountStr(story.getDownloadCount()));
						// Reloads the observer shared with the adapter before the redraw, so the
						// row can show the new download state.
						downLoadData.loadDBdata();
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	private void showBigPhoto(final CategoryStoryDTO story) {
		// 大图显示故事图片
		BigPhotoActivity.startBigPhotoActivity(getActivity(), story.getCoverUrl());
	}

	@Override
	public void actionFinish(boolean successed, StoryOperateUtils.StoryOperateType operateType) {
		// Every operation type causes the same redraw; nothing happens when the operation fails.
		if (successed) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
