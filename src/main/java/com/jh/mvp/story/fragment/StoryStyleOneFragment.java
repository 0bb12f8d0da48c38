/*
 * Shows stories in a pull-to-refresh list that can have a carousel row above them, and opens a
 * story when its row is tapped. onCreate builds the story and carousel lists, and onCreateView
 * hands those same objects to the adapter, so onCreate must run first. The notify methods clear
 * and refill these lists in place, then redraw. Locally stored stories are always loaded. A server
 * fetch happens only when the screen is not a play list and isNeedRefresh() allows it. A tapped
 * story first passes a category authorisation check and a decryption dialog before itemClickDeal
 * handles it.
 */
package com.jh.mvp.story.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.story.adapter.StoryStyleOneAdapter;
import com.jh.mvp.story.entity.CategoryStoryDTO;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事列表布局1
 * 
 */
public class StoryStyleOneFragment extends StoryBaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	/**
	 * The pull-to-refresh wrapper; the inner ListView holds the adapter and receives the item
	 * clicks.
	 */
	private RefreshableListView refreshListView;

	/**
	 * Shared by reference with the adapter and refilled in place, never reassigned after onCreate,
	 * so the adapter always sees the current stories.
	 */
	private List<CategoryStoryDTO> mStorys;

	private List<CarouselData> carouselDatas;

	private StoryStyleOneAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both lists must exist before onCreateView passes them to the adapter.
		mStorys = new ArrayList<CategoryStoryDTO>();

		carouselDatas = new ArrayList<CarouselData>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.storystyleonelayout, null);
		refreshListView = (RefreshableListView) view.findViewById(R.id.list_newest);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setShowIndicator(false);

		ListView listView = refreshListView.getRefreshableView();
		mAdapter = new StoryStyleOneAdapter(getActivity(), mStorys, carouselDatas);
		listView.setAdapter(mAdapter);

		// 监听列表项点击事件
		listView.setOnItemClickListener(this);

		// Both branches load local stories first; only the mode and the optional server refresh
		// differ.
		if (isPlayList) {
			// 表示当前界面为播放列表界面
			// 禁用上下拉刷新功能
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			getStorysFromLocal();
		} else {
			// 表示当前界面不为播放列表界面
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			getStorysFromLocal();
			if (this.isNeedRefresh()) {
				// 重新获取服务端的数据
				getStorysFromServices(false);
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		// Play lists never refetch on resume; other lists refetch only when isNeedRefresh()
		// returns true.
		if (!isPlayList && this.isNeedRefresh()) {
			// 重新获取服务端的数据
			getStorysFromServices(false);
		}
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新，重新请求服务，获取列表数据
		getStorysFromServices(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉刷新，获取更多
		getStorysFromServices(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with one header and the carousel showing, position 2 gives 2 - 1 - 1 = 0, the
		// first story, while position 1 gives -1 and is ignored.
		int myPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
		if (mAdapter.showTurnADs()) {
			// 表示当前有轮播广告
			// 需要考虑广告对于列表资源的索引影响
			myPosition -= 1;
		}
		// Clicks whose index falls outside mStorys, e.g. on the header or carousel row itself,
		// are ignored.
		if (myPosition < 0 || myPosition >= mStorys.size()) {
			return;
		}
		// Declared final because the anonymous decryption callback below reads it.
		final CategoryStoryDTO s = mStorys.get(myPosition);

		boolean isAuthStatus = CategoryAuthManage.getInstance(this.getActivity()).getCategoryAuthStatus(
		        s.getCategoryId());
		// When the category's auth status is true, the story is not opened: a logged-in user gets
		// a no-authority toast and anyone else is sent to login.
		if (isAuthStatus) {
			if (ILoginService.getIntance().isUserLogin()) {
				Toast.makeText(getActivity(), R.string.no_authority_look, Toast.LENGTH_SHORT).show();
			} else {
				// 跳转 登录界面
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		} else {
			// Otherwise the story is opened only after the dialog reports onOk; onError leaves
			// everything as it is.
			CategoryEncryptedDialog.getInstance(getActivity()).categoryDecryption(getActivity(), s.getCategoryId(),
			        new CategoryEncryptedDialog.DecryptionCallBack() {
				        @Override
				        public void onOk() {
					        itemClickDeal(s);
				        }

				        @Override
				        public void onError() {
				        }
			        });
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void notifyStoryDataChanged(List<CategoryStoryDTO> dtos) {
		// Null or empty input leaves the list empty, and the adapter is still notified so the old
		// rows disappear.
		mStorys.clear();
		if (dtos != null && dtos.size() > 0) {
			mStorys.addAll(dtos);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyAdsDataChanged(List<CarouselData> dtos) {
		// dtos must not be null, because it is added without a check; the adapter is then handed
		// the same list object again before it redraws.
		carouselDatas.clear();
		carouselDatas.addAll(dtos);
		mAdapter.setCarouselDatas(carouselDatas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshListViewStateChange(boolean start) {
		if (start) {
			// refreshListView is set only in onCreateView, so calls made before the view exists do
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

}
