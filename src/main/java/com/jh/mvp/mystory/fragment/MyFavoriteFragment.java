/*
 * Shows the signed-in user's collected stories in a pull-to-refresh list. Rows are loaded from a
 * local database cache, and when CacheRefreshManager reports a refresh is due, also from a
 * reviewed-stories API whose results are written back to the database and re-read. Tapping a row
 * goes through PayManager before starting audio, video or image-text playback, chosen by media
 * type. Long-pressing opens an operation dialog that can delete the story or add it to another
 * playlist. A server delete is confirmed by a Handler message that removes the row from the list
 * and the database, and a static reFreshing flag decides whether onResume reloads the cache.
 */
package com.jh.mvp.mystory.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.StoryMoveDialog;
import com.jh.mvp.common.view.StoryOperateDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.my.net.GetReviewedStoriesAPI;
import com.jh.mvp.mystory.adapter.MyCollectStoryAdapter;
import com.jh.mvp.mystory.db.MyCollectStorysDBService;
import com.jh.mvp.mystory.net.DeleteMyCollectStoryAPI;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.video.VideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own refresh, click and long-click listener, so all list events come back to
 * the methods below.
 */
public class MyFavoriteFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "MyFavoriteFragment";
	/**
	 * Assigned in initCacheFavoriteStory, which onCreateView runs before any network callback or
	 * handler message can reach db.
	 */
	private MyCollectStorysDBService db;

	/**
	 * 界面
	 */
	private RefreshableListView mListViewControl;
	/**
	 * Inner list taken from the refresh control; the positions its listeners receive include
	 * header views, so handlers subtract getHeaderViewsCount().
	 */
	private ListView mListView;

	/**
	 * 空view
	 */
	private TextView mEmtpyView;

	/**
	 * 数据
	 */
	private List<CategoryStoryResponseDTO> mStoryList;

	/**
	 * PlayListId
	 */
	private String mPlaylistId;

	/**
	 * Adapter
	 */
	private MyCollectStoryAdapter mAdapter;

	/**
	 * 其他组件
	 */
	private StoryOperateDialog mStoryDialog;

	/**
	 * Created on the first "add to" action and reused afterwards.
	 */
	private StoryMoveDialog moveDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.getInst().logD(TAG, "onCreate");
		// The list is created once and shared by reference with the adapter, so later code changes
		// it in place (clear, addAll, remove) and calls notifyDataSetChanged instead of replacing
		// it.
		mStoryList = new ArrayList<CategoryStoryResponseDTO>();
		mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.getInst().logD(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_my_favorite, null);
		mListViewControl = (RefreshableListView) view.findViewById(R.id.pull_refresh_list);
		mListView = mListViewControl.getRefreshableView();
		// BOTH enables pull down, which reloads with type 0, and pull up, which pages with type 2.
		mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		mAdapter = new MyCollectStoryAdapter(getActivity(), mStoryList);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		mEmtpyView = (TextView) view.findViewById(R.id.empty);
		mListView.setEmptyView(mEmtpyView);
		// Cached rows are shown at once; the network fetch follows only when the refresh manager
		// says it is due.
		initCacheFavoriteStory();
		if (CacheRefreshManager.getInstance().needRefresh_MyCollectStorys()) {
			getDataFromService(0);
		}
		return view;
	}

	private void initCacheFavoriteStory() {
		// Clearing the flag means onResume skips the reload until the next onPause sets it again.
		reFreshing = false;
		db = new MyCollectStorysDBService(getActivity());
		List<CategoryStoryResponseDTO> dtos = db
				.queryMyCollectStorys(ILoginService.getIntance().getLastUserId());
		// A null or empty query leaves the current rows in place, so an emptied database does not
		// clear what is already shown.
		if (dtos != null && dtos.size() > 0) {
			mStoryList.clear();
			mStoryList.addAll(dtos);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @param type
	 *            0-初始化及下拉刷新；1-从首条开始；2-上拉加载
	 */
	private void getDataFromService(final int type) {
		if (NetworkUtils.isNetworkAvaliable(getActivity())) {
			// lastId stays null for type 0 or an empty list, so the request starts from the
			// beginning. For example, with type 2 and 40 rows, the id at index 39 becomes the
			// paging cursor.
			String lastId = null;
			CacheRefreshManager.getInstance().refresh_MyCollectStorys();
			mListViewControl.setRefreshing();
			if (mStoryList != null && mStoryList.size() > 0) {
				if (type == 1) {
					lastId = mStoryList.get(0).getId();
				} else if (type == 2) {
					lastId = mStoryList.get(mStoryList.size() - 1).getId();
				}
			}
			final String userId = ILoginService.getIntance().getLastUserId();
			GetReviewedStoriesAPI api = new GetReviewedStoriesAPI(AppSystem.getInstance().getAppId(),
					20, ILoginService.getIntance().getLastUserId(), 3, lastId);
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					GetReviewedStoriesAPI.GetReviewedStoriesResponse res = (GetReviewedStoriesAPI.GetReviewedStoriesResponse) response;
					List<CategoryStoryResponseDTO> dtos = null;
					// On a failed status or an empty page the list is left unchanged, but
					// onRefreshComplete below still stops the indicator.
					if (res != null && res.getStatus()) {
						dtos = res.getStoryList();
						if (dtos != null && dtos.size() > 0) {
							// Only a type 0 load wipes the user's cached rows, so a full refresh
							// replaces the cache while a type 2 page is added to it. In both cases
							// initCacheFavoriteStory then reloads the whole list from the
							// database.
							if (type == 0) { // 初始化时 如果有数据先删除本地仍有的数据
								db.deleteMyCollectStorys(userId);
							}
							db.insertMyCollectStorys(userId, dtos);
							initCacheFavoriteStory();
						}
					}
					mListViewControl.onRefreshComplete();
				}
			});
			BBStoryRestClient.execute(api);
		} else {
			// With no network, setRefreshing() is never called here, but a pull may already have
			// started the indicator, so it is completed.
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
					.show();
			mListViewControl.onRefreshComplete();
		}
	}

	@Override
	public void onPause() {
		// Marks that the cache should be re-read on the next resume, picking up database changes
		// made while this screen was paused.
		reFreshing = true;
		super.onPause();
	}

	/**
	 * Static, so one flag is shared by every instance of this fragment; it starts true.
	 */
	private static boolean reFreshing = true;

	@Override
	public void onResume() {
		if (reFreshing) {
			initCacheFavoriteStory();
		}
		super.onResume();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataFromService(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataFromService(2);
	}

	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on header views are ignored.
		if (position < mListView.getHeaderViewsCount()) {
			return;
		}
		// Converts the list position to a data index; with one header, position 3 maps to
		// mStoryList index 2.
		position = position - mListView.getHeaderViewsCount();
		final StoryExpandDTO dto = mStoryList.get(position);
		if (null != dto) {
			// The media branch runs only inside the PayVerify sucess callback, so playback starts
			// only if PayManager calls it.
			PayManager.getInstance().storyPlayDeal(getActivity(), dto.getCategoryId(), dto.getName(),
					dto.getCoverUrl(), dto.getId(), dto.getMediaType(), new PayManager.PayVerify() {

						@Override
						public void sucess() {
							// Types 0 and 1 build the same PlayControllerDTO and register the
							// collect playlist before playing. Type 0 then opens the audio screen,
							// type 1 opens the video screen in COMBINE mode, type 2 opens the
							// image-text screen, and any other type shows a not-supported toast.
							if (dto.getMediaType() == 0) {
								PlayControllerDTO playDto = new PlayControllerDTO();
								playDto.setId(dto.getId());
								playDto.setMediaFileName(null);
								playDto.setMediaType(dto.getMediaType());
								playDto.setMediaUrl(dto.getMediaUrl());
								playDto.setName(dto.getName());
								playDto.setCategoryId(dto.getCategoryId());
								PlayController.getInstance().setPlayListInfo(
										PlayListUtil.PlayListType.collectPlaylist, null, null, 0);
								PlayController.getInstance().play(playDto, false);
								AudioPlayActivity.startActivity(getActivity());
							} else if (dto.getMediaType() == 1) {
								PlayControllerDTO playDto = new PlayControllerDTO();
								playDto.setId(dto.getId());
								playDto.setMediaFileName(null);
								playDto.setMediaType(dto.getMediaType());
								playDto.setMediaUrl(dto.getMediaUrl());
								playDto.setName(dto.getName());
								playDto.setCategoryId(dto.getCategoryId());
								PlayController.getInstance().setPlayListInfo(
										PlayListUtil.PlayListType.collectPlaylist, null, null, 0);
								PlayController.getInstance().play(playDto, false);
								VideoActivity.startActivity(getActivity(), playDto,
										VideoActivity.VideoPlayMode.COMBINE);
							} else if (dto.getMediaType() == 2) {
								ImageTextShowActivity.startImageTextShowActivity(getActivity(),
										dto.getId());
							} else {
								Toast.makeText(getActivity(), R.string.not_support, Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}
	}

	/**
	 * Set on each long-press and read later by the delete and move actions, so those dialogs
	 * always act on the most recently long-pressed story.
	 */
	private CategoryStoryResponseDTO myOperateStory;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mListView.getHeaderViewsCount()) {
			// Returning false for a header leaves the long-press unconsumed.
			return false;
		}
		position = position - mListView.getHeaderViewsCount();
		myOperateStory = mStoryList.get(position);
		// The dialog and its callbacks are built once; the callbacks read myOperateStory when
		// clicked, so reusing the dialog still targets the current story.
		if (mStoryDialog == null) {
			mStoryDialog = new StoryOperateDialog(getActivity());
			mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

				@Override
				public void share() {
				}

				@Override
				public void edit() {
				}

				@Override
				public void delete() {
					showDeleteDialog();
					mStoryDialog.dismiss();
				}

				@Override
				public void cancle() {
					mStoryDialog.cancel();
				}

				@Override
				public void addTo() {
					AddToOtherPlayList();
					mStoryDialog.dismiss();
				}
			});
		}
		Window window = mStoryDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_bottom_enterandout);
		mStoryDialog.show();
		return true;
	}

	private void AddToOtherPlayList() {
		if (moveDialog == null) {
			moveDialog = new StoryMoveDialog(getActivity());
		}
		moveDialog.setStoryExpandDTO(myOperateStory);
		// Called on each show so the reused dialog reflects the story just set.
		moveDialog.forseRefresh();
		moveDialog.show();
	}

	/**
	 * 删除故事
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_story);
		builder.setMessage(R.string.delete_story_msg);
		/**
		 * 取消
		 */
		builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		/**
		 * 确定
		 */
		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMyStory();
			}
		});
		builder.show();
	}

	private void deleteMyStory() {
		deleteStoryFromServer(myOperateStory);
	}

	/**
	 * The server is asked first; the row and the local record are removed only after a successful
	 * response, through myHandler.
	 */
	private void deleteStoryFromServer(final StoryExpandDTO story) {
		DeleteMyCollectStoryAPI api = new DeleteMyCollectStoryAPI(story.getId());
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if (response != null && response.getStatus()) {
					Message msg = Message.obtain();
					msg.obj = story;
					msg.what = 100;
					// myHandler was created with the fragment, so message 100 is handled on that
					// thread's looper rather than in the network callback.
					myHandler.sendMessage(msg);
				} else {
					// The error toast is shown only while the fragment is still attached to an
					// activity.
					Context context = getActivity();
					if (context != null) {
						Toast.makeText(context, displayErrMessage, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		BBStoryRestClient.execute(api);
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				StoryExpandDTO story = (StoryExpandDTO) msg.obj;
				// remove(Object) matches by equals, so the row disappears only if the list still
				// holds an equal DTO.
				mStoryList.remove(story);
				mAdapter.notifyDataSetChanged();
				String userId = ILoginService.getIntance().getLastUserId();
				// Keeps the cache in step with the server, so the next reload from the database
				// does not bring the row back.
				db.deleteMyCollectStory(userId, story.getId());
				// Clears the collected flag on the DTO object itself, not only on the list.
				story.setHasCollected(false);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Only delegates to the base class; views and listeners are rebuilt in onCreateView.
		super.onDestroyView();
	}
}
