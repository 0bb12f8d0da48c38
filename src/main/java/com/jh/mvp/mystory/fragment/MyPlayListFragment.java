/*
 * Shows the signed-in user's recently played stories from a local database and lets the user
 * refresh, page, play or move them. Pull gestures call getDataFromService, whose callback writes
 * the server rows into MyRecentPlayStorysDSBService; initCacheFavoriteStory then reads them back
 * into mStoryList, the same list the adapter draws. Play-state callbacks and other events reach
 * the list through MyHandler messages. The static reFreshing flag is set on pause and cleared by
 * each reload, so a resumed fragment re-reads the database once. The db field is first assigned by
 * initCacheFavoriteStory, which onCreateView runs before any server request.
 */
package com.jh.mvp.mystory.fragment;

import android.content.Context;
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
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.mystory.adapter.MyRecentPlayStoryAdapter;
import com.jh.mvp.mystory.db.DownloadDBService;
import com.jh.mvp.mystory.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.mystory.net.GetRecentListenedAPI;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 播放列表
 * @ClassName  MyPlayListFragment  
 */
public class MyPlayListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
															AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	private static final String TAG = "MyPlayListFragment";
	
	/**
	 * These codes serve both as handler messages and as request types for getDataFromService:
	 * LISTUPDATE replaces the cached rows, MSG_SYNC pages after the last row and MSG_UPDATE starts
	 * from the first row.
	 */
	private static final int LISTUPDATE = 0;
	private static final int MSG_UPDATE = 1;
	private static final int MSG_SYNC = 2;
	private static final int MSG_ERROR = 3;
	private static final int DELETE_SUS = 4;
	
	private MyRecentPlayStoryAdapter mAdapter;
	/**
	 * The adapter is given this same list, so it is changed in place with clear, addAll and remove
	 * rather than replaced.
	 */
	private List<CategoryStoryResponseDTO> mStoryList;
	private RefreshableListView mListViewControl;
	private ListView mListView;
	private MyRecentPlayStorysDSBService db;
	private TextView mEmtpyView;
	private boolean mLoading;

	private PlayController.OnPlayStateListener mOnPlayStateListener;

	private Handler mHandler;
	private String mPlaylistId;
	/**
	 * Static, so every instance shares it; it starts true, onPause sets it true and each cache
	 * reload sets it false.
	 */
	private static boolean reFreshing = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStoryList = new ArrayList<CategoryStoryResponseDTO>();
		mHandler = new MyHandler();
		mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");
		forceRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_playlist, null);
		mListViewControl = (RefreshableListView) view
				.findViewById(R.id.pull_refresh_list);
		mListView = mListViewControl.getRefreshableView();
		// BOTH enables pull-down, which does a full reload, and pull-up, which fetches the next
		// page.
		mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		
		mEmtpyView = (TextView) view
				.findViewById(R.id.empty);
		mEmtpyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initCacheFavoriteStory();			
			}
		});
		mAdapter = new MyRecentPlayStoryAdapter(getActivity(), mStoryList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mOnPlayStateListener = new PlayListen();
		PlayController.getInstance().addPlayStateListener(mOnPlayStateListener);
		// The empty view shows while the adapter has no rows; tapping it re-reads the database.
		mListView.setEmptyView(mEmtpyView);
		// Cached rows show first; the server fetch runs only when the refresh manager reports it
		// due.
		initCacheFavoriteStory();

		if (CacheRefreshManager.getInstance().needRefresh_MyRecentPlayStorys()) {
			getDataFromService(LISTUPDATE);
		}
		return view;
	}


	@Override
	public void onResume() {
		if(reFreshing) {
			initCacheFavoriteStory();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		reFreshing = true;
		super.onPause();
	}

	private void initCacheFavoriteStory() {
		// Cleared here so onResume skips the reload until the next pause.
		reFreshing = false;
		db = new MyRecentPlayStorysDSBService(getActivity());
		List<CategoryStoryResponseDTO> dtos  = db.queryMyRecentPlayStorys(ILoginService
				.getIntance().getLastUserId());
		// A null or empty query leaves the rows already shown in place.
		if (dtos != null && dtos.size() > 0) {
			mStoryList.clear();
			mStoryList.addAll(dtos);
			notifyDataChanged();
		}
	}

	private HashMap<String, String> getDowloadStorys() {
		HashMap<String, String> map = new HashMap<String, String>();
		DownloadDBService dbService = new DownloadDBService(
				getActivity());
		List<MyDowloadStoryDTO> dtos = dbService
				.queryDownloadedStorys(ILoginService.getIntance()
						.getLastUserId());
		if (dtos != null && dtos.size() > 0) {
			for (MyDowloadStoryDTO dto : dtos) {
				map.put(dto.getId(), dto.getId());
			}
		}
		return map;
	}

	private void notifyDataChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}		
	}

	private void getDataFromService(final int type) {
		// With no network only a toast is shown, and any refresh indicator already started by a
		// pull gesture is completed.
		if(!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			mListViewControl.onRefreshComplete();
		} else {
			CacheRefreshManager.getInstance().refresh_MyRecentPlayStorys();
			mListViewControl.setRefreshing();
			// lastId stays null for LISTUPDATE or an empty list, so the request starts from the
			// top. With ids A, B, C, MSG_SYNC sends "C" and MSG_UPDATE sends "A".
			String lastId = null;
			if (mStoryList != null && mStoryList.size() > 0) {
				if (type == MSG_UPDATE) {
					lastId = mStoryList.get(0).getId();
				} else if (type == MSG_SYNC) {
					lastId = mStoryList.get(mStoryList.size() - 1).getId();
				}
			}
			final String userId = ILoginService.getIntance().getLastUserId();
			GetRecentListenedAPI api = new GetRecentListenedAPI(
					AppSystem.getInstance().getAppId(), 20, lastId);
			BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api,
					new BasicResponse.APIFinishCallback() {

						@Override
						public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
							// The indicator is completed before the status is checked, so it also
							// stops on a failed response.
							if(mListViewControl != null) {
								mListViewControl.onRefreshComplete();
							}
							if (response != null && response.getStatus()) {
								GetRecentListenedAPI.GetRecentListenedResponse rep = (GetRecentListenedAPI.GetRecentListenedResponse) response;
								List<CategoryStoryResponseDTO> dtos = rep
										.getRecentListenedList();
								if (dtos != null && dtos.size() > 0) {
									// Only a full reload deletes the user's rows first; a sync
									// inserts next to the existing ones. An empty response changes
									// nothing, so the cache is not cleared.
									if (type == LISTUPDATE) {
										db.deleteMyRecentPlayStorys(userId);
									}
									db.insertMyRecentPlayStorys(userId, dtos);
									// The list is rebuilt from the database rather than from dtos,
									// so it shows the stored rows, appended pages included.
									initCacheFavoriteStory();
								}
							}
						}
					});
			BBStoryRestClient.execute(api);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataFromService(LISTUPDATE);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataFromService(MSG_SYNC);
	}
	
	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}

	@Override
	public void onDestroyView() {
		// Pending messages are dropped and the listener removed so that neither the handler nor
		// the PlayController singleton calls into this fragment after its view is gone.
		mHandler.removeMessages(MSG_SYNC);
		mHandler.removeMessages(LISTUPDATE);
		mHandler.removeMessages(MSG_UPDATE);
		mHandler.removeMessages(MSG_ERROR);
		PlayController.getInstance().removePlayStateListener(mOnPlayStateListener);
		super.onDestroyView();
	}

	/**
	 * Each callback that updates the list only posts LISTUPDATE; MyHandler was created in
	 * onCreate, so the adapter redraw runs on the main thread.
	 */
	private class PlayListen implements PlayController.OnPlayStateListener {

		@Override
		public void onProgressChanged(long progress, long total,
				int percent) {
		}

		@Override
		public void onPlayStateChanged(MediaPlayerService.State state) {
			mHandler.sendEmptyMessage(LISTUPDATE);
						
		}

		@Override
		public void onPlayCompleted(PlayControllerDTO story) {
			mHandler.sendEmptyMessage(LISTUPDATE);			
		}

		@Override
		public void onPlayError(PlayControllerDTO story) {
		}

		@Override
		public void onPlayStoryChanged(PlayControllerDTO story) {
			mHandler.sendEmptyMessage(LISTUPDATE);

		}

	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// mAdapter is null until onCreateView runs, so messages that arrive earlier are
			// ignored.
			if(mAdapter == null ) {
				return;
			}
			
			switch (msg.what) {
			case MSG_UPDATE: 
				LogUtils.getInst().logV(TAG,"MSG_UPDATE");
				initCacheFavoriteStory();
				mListViewControl.onRefreshComplete();
				break;
			case LISTUPDATE:
				notifyDataChanged();
                break;
			case MSG_SYNC:
				// A MSG_SYNC message requests a full reload, not the next page.
				int type = LISTUPDATE;
				getDataFromService(type);
				break;
			case MSG_ERROR:
				Context context = getActivity();
				if (context != null) {
					Toast.makeText(context, context.getString(R.string.playlist_get_error_msg), Toast.LENGTH_SHORT).show();
				}
				break;
            case DELETE_SUS :

            	// Removes the long-pressed story, first from the database for the current user and
            	// then from the shown list.
            	db.deleteMyRecentPlayStory(ILoginService.getIntance()
						.getLastUserId(), myOperateStory.getId());
                Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                mStoryList.remove(myOperateStory);
                notifyDataChanged();
                break;
			
			}
		}
	
	}

	private static boolean isNeedRefreshLocal = false;

	public static void forceRefresh() {
	}

	public static void forceRefreshLocal() {
		isNeedRefreshLocal = true;
	}

    private StoryOperateDialog mStoryDialog;
    private StoryMoveDialog moveDialog;
    /**
     * Set by each long press; the dialog's addTo and the DELETE_SUS message read it later.
     */
    private CategoryStoryResponseDTO myOperateStory;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows take the first positions. With one header, position 3 maps to list index 2.
		if (position < mListView.getHeaderViewsCount())
			return false;
		int myPosition = position - mListView.getHeaderViewsCount();
		myOperateStory=mStoryList.get(myPosition);
		// The dialog is built once, with its delete button hidden. Its callbacks read
		// myOperateStory when clicked, so a reused dialog acts on the latest long-pressed story.
		if (mStoryDialog == null) {
			mStoryDialog = new StoryOperateDialog(getActivity());
			mStoryDialog.controlDeleteButtonShow(false);
			mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

				@Override
				public void share() {
                }

				@Override
				public void edit() {
					
				}

				@Override
				public void delete() {
                }

				@Override
				public void cancle() {
					mStoryDialog.dismiss();
				}

				@Override
				public void addTo() {
					AddToOtherPlayList();
					mStoryDialog.dismiss();
				}
			});
		}
		// Bottom gravity and the slide animation are applied before every show.
		Window window = mStoryDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_bottom_enterandout);
		mStoryDialog.show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < mListView.getHeaderViewsCount())
			return;
		int myPosition = position - mListView.getHeaderViewsCount();
		// The cast requires each list entry to be a StoryExpandDTO.
		StoryExpandDTO dto = (StoryExpandDTO) mStoryList.get(myPosition);
		if (dto != null) {
			PlayControllerDTO playDto = new PlayControllerDTO();
			playDto.setId(dto.getId());
			playDto.setMediaFileName(null);
			playDto.setMediaType(dto.getMediaType());
			playDto.setMediaUrl(dto.getMediaUrl());
			playDto.setName(dto.getName());
			playDto.setCategoryId(dto.getCategoryId());
			// The recent-play list type is registered with the controller before play starts.
			PlayController.getInstance().setPlayListInfo(
					PlayListUtil.PlayListType.recentPlaylist, null, null, 0);
			PlayController.getInstance().play(playDto, false);
			// Video stories open VideoActivity in COMBINE mode; every other media type opens the
			// audio player.
			if (playDto.getMediaType() == StoryUtil.MediaType.video.value()) {
				VideoActivity.startActivity(getActivity(), playDto,
						VideoActivity.VideoPlayMode.COMBINE);
			} else {
				AudioPlayActivity.startActivity(getActivity());
			}
		}
	}

	/**
	 * Add storys to a playlist(s), which are selected by user.
	 */


    private void AddToOtherPlayList() {
        // The move dialog is created once, then given the current story and refreshed before each
        // show.
        if (moveDialog == null){
            moveDialog = new StoryMoveDialog(getActivity());
        }
        moveDialog.setStoryExpandDTO(myOperateStory);
        moveDialog.forseRefresh();
        moveDialog.show();
	}


}
