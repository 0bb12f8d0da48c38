/*
 * Shows the signed-in user's own stories in a pull-to-refresh list. The list merges stories not
 * yet uploaded with uploaded ones cached in a local database, and initCacheData rebuilds the list
 * from those tables. Pull-down asks the server for the first page sorted by submit time and
 * replaces the uploaded cache; pull-up asks for the next page; both end by calling initCacheData
 * again. Taps play or open a story after a pay check. Long-presses open an edit, delete and
 * add-to-playlist dialog. The adapter's buttons pause, resume or retry uploads. Network callbacks
 * and database observers post codes to MyHandler, which applies the resulting list changes.
 */
package com.jh.mvp.mystory.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.category.db.RecommendedDBService;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.StoryMoveDialog;
import com.jh.mvp.common.view.StoryOperateDialog;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.entity.StoryCreateDTO;
import com.jh.mvp.my.entity.StoryUploadStatus;
import com.jh.mvp.my.net.CreateStoryAPI;
import com.jh.mvp.mystory.adapter.MySpeakStoryAdapter;
import com.jh.mvp.mystory.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.mystory.net.DeleteMyRecordStoryAPI;
import com.jh.mvp.mystory.net.GetStoryListAPI;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.record.activity.RecordAudioActivity;
import com.jh.mvp.record.activity.RecordTextActivity;
import com.jh.mvp.record.activity.RecordVideoActivity;
import com.jh.mvp.record.view.RichEditText;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;
import com.jh.mvp.video.util.Utils;
import com.jh.mvp.videorecoder.VideoPlayActivity;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh, item-click and long-click listener. mUploadList is the adapter's
 * backing list and is cleared and refilled in place, so the adapter always holds the same instance
 * and only needs notifyDataSetChanged.
 */
public class MyStoryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	private static final String TAG = "MyStoryFragment";
	private RefreshableListView mListViewControl;
	private TextView mEmtpyView;
	private ListView mListView;
	private MySpeakStoryAdapter mAdapter;
	private MySpeakStorysDBService dbSpeak;
	private ImageDBService dbImage;
	/**
	 * Static, so the value is shared by every instance of this fragment. forceRefresh sets it, and
	 * every finished server request clears it.
	 */
	private static boolean isNeedRefresh = false;
	/**
	 * Static and shared. onPause sets it and initCacheData clears it. onResume reloads only while
	 * it is true, so a resume right after onCreateView, which already loaded the cache, skips the
	 * reload.
	 */
	private static boolean reFreshing = true;
	/**
	 * Keyed by story id and handed to the adapter together with mUploadList. initCacheData
	 * replaces entries but never clears the map, so ids that drop out of the list keep their old
	 * entry.
	 */
	private HashMap<String,MyUploadStoryDTO> mUploadHashMaps;
	private List<MyUploadStoryDTO> mUploadList;
	private Map<String, Boolean> mPlayList;
	private String mPlaylistId;//播放列表ID
	private boolean mLoading;
	/**
	 * Counts create requests toward REQUEST_COUNT. With the limit at 1 and one request in flight,
	 * the count is 1 when a failure arrives, so the error toast shows and the count goes back to 0
	 * instead of the request being posted again.
	 */
	private int mRequestCount = 0;
	private static final int REQUEST_COUNT = 1;
	private TextView mTotalView;
	private View mAddTotalButton;
	private BroadcastReceiver mBroadcastReceiver; 
	/**
	 * Created in onCreate without an explicit Looper, so it runs messages on the thread that
	 * created the fragment, which is where the list and views are touched.
	 */
	private Handler mHandler ;
	/**
	 * The story last long-pressed. The dialog callbacks and deleteMyStory read this field when
	 * they run, so it must be set by onItemLongClick first.
	 */
	private MyUploadStoryDTO myOperateStory;
	private StoryOperateDialog mStoryDialog;
	private StoryMoveDialog moveDialog;
	
	/**
	 * Message codes handled by MyHandler. Both create-error codes lead to
	 * createStoryVersionToserver, and MSG_SYNC_WAITING drives the five-second poll started in
	 * onResume.
	 */
	private static final int CREATE_STORY_VERSION_SUCESS = 2;
	private static final int CREATE_STORY_ERROR = 3;
	private static final int CREATE_STORY_VERSION_ERROR = 4;
	private static final int DELETE_STORY_VERSION_SUCESS = 5;
	private static final int DELETE_STORY_SUCESS = 6;
	private static final int PLAYLISTUPDATE = 7;
	private static final int MSG_SYNC = 8;
	private static final int MSG_GET_NET = 9;
	private static final int MSG_SYNC_WAITING = 10;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbSpeak = new MySpeakStorysDBService(getActivity());
		dbImage = new ImageDBService(getActivity());
		mHandler = new MyHandler();
		mPlayList = new HashMap<String, Boolean>();
		mUploadList = new ArrayList<MyUploadStoryDTO>();
		mUploadHashMaps = new HashMap<String, MyUploadStoryDTO>();
		// The playlist id comes from the host activity's intent, so it is null when the activity
		// was started without that extra.
		mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");
		// Marks the shared refresh flag as soon as any instance is created.
		forceRefresh();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_my_story, null);
		mListViewControl = (RefreshableListView)view.findViewById(R.id.pull_refresh_list);
		mListView = mListViewControl.getRefreshableView();
		
		// BOTH turns on pull-down, which reloads the first page, and pull-up, which loads more.
		mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		
		mEmtpyView = (TextView)view.findViewById(R.id.empty);
		mEmtpyView.setText(R.string.talk_story_empty);
		
		mListView.setEmptyView(mEmtpyView);
		
		// The adapter gets the same list and map objects this fragment edits, so changes show
		// after a notify without rebuilding the adapter.
		mAdapter = new MySpeakStoryAdapter(getActivity(), mUploadList , mUploadHashMaps);
		mAdapter.setClickDeal(new MySpeakStoryAdapter.ClickDeal() {

			@Override
			public void progress(MyUploadStoryDTO myUpload, String tag) {
				// Routes by told status. Default, pending and upload-error states are checked and
				// then resumed. Running is paused and shown as pending. Create errors are posted
				// to the handler to be retried.
				switch (myUpload.getToldStatus()) {
				case StoryUploadStatus.STATUS_DEFAULT:
					checkNameAndType(myUpload,tag);
					break;
				case StoryUploadStatus.STATUS_RUNNING:
					// The status is changed locally right after pausing, so the next tap on this
					// row takes the pending branch and resumes the upload.
					TransferManager.getInstance(getActivity()).pauseUpload(tag);
					myUpload.setToldStatus(StoryUploadStatus.STATUS_PENDING);
					mAdapter.notifyDataSetChanged();
					break;
				case StoryUploadStatus.STATUS_PENDING:
					checkNameAndType(myUpload,tag);
					break;
				case StoryUploadStatus.STATUS_UPLOAD_ERROR:
					checkNameAndType(myUpload,tag);
					break;
				case StoryUploadStatus.STATUS_CREATE_STORY_ERROR:
					Message msgStory = Message.obtain();
					msgStory.what = CREATE_STORY_ERROR;
					msgStory.obj= myUpload;
					mHandler.sendMessage(msgStory);
					break;
				case StoryUploadStatus.STATUS_CREATE_STORY_VERSION_ERROR:
					// An empty media URL means the file has not reached the server, so the
					// transfer is resumed. Otherwise only the create step has to be repeated.
					if(TextUtils.isEmpty(myUpload.getMediaUrl())){
						TransferManager.getInstance(getActivity()).resumeUpload(tag);
					}else{
							Message msgStoryVersion = Message.obtain();
							msgStoryVersion.what = CREATE_STORY_VERSION_ERROR;
							msgStoryVersion.obj= myUpload;
							mHandler.sendMessage(msgStoryVersion);
						}
					break;	
				default:
					break;
				}
			}

			@Override
			public void action_upload(MyUploadStoryDTO myUpload){
				if(!ILoginService.getIntance().isUserLogin()){
					toLoginAcitity();
					return ;
				}
				if(myUpload.getStatus() < StoryUploadStatus.STATUS_UPLOAD_SUCCESS){
					uploadStory(myUpload);
				}else if(myUpload.getStatus() >= StoryUploadStatus.STATUS_UPLOAD_SUCCESS && myUpload.getStatus() < StoryUploadStatus.STATUS_CREATE_STORY_SUCCESS){
					mHandler.sendMessage(mHandler.obtainMessage(CREATE_STORY_ERROR, myUpload));
				}else if(myUpload.getStatus() >= StoryUploadStatus.STATUS_CREATE_STORY_SUCCESS && myUpload.getStatus() < StoryUploadStatus.STATUS_CREATE_STORY_VERSION_SUCCESS){
					mHandler.sendMessage(mHandler.obtainMessage(CREATE_STORY_VERSION_ERROR, myUpload));
				}
			}
			
			@Override
			public void refresh() {
				// Lets the adapter ask for a full reload from the database.
				initCacheData();
			}
		});
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		// The cached rows are shown at once. The server is asked only when CacheRefreshManager
		// reports the publish list as stale.
		initCacheData();
 		if(CacheRefreshManager.getInstance().needRefresh__MyPublishStorys()){
			getDataFromService(StoryUtil.StorySortID.submittime.value(), 20, null, null, true);
		}
 		
 		// The observer posts PLAYLISTUPDATE so database changes trigger a reload. onDestroyView
 		// unregisters it.
 		BBSDatabase.registPlayListObserve(mPlaylistObserver);
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only re-binds the existing rows; it does not reload data.
				if(mAdapter != null){
					notifyDataSetChanged();
				}
			}
		};
		return view;
	}
    /**
     * 获取缓存的数据
     */
    private void initCacheData() {
    	// Clears the resume flag so onResume skips the reload until the next onPause.
    	reFreshing = false;
    	mUploadList.clear();
        String userId = ILoginService.getIntance().getLastUserId();
        if(TextUtils.isEmpty(userId)){
			userId = ILoginService.getIntance().getLastUserId();
		}
        List<MyUploadStoryDTO> unDtos = dbSpeak.queryUnUploadSpeakStorys(userId);
        List<MyUploadStoryDTO> dtos = dbSpeak.queryUploadedSpeakStorys(userId);
		// Un-uploaded rows are added before uploaded ones. Pull-up relies on this order when it
		// looks for the first server id.
		if(unDtos!= null && unDtos.size() > 0){
			mUploadList.addAll(unDtos);
		}
		if(dtos!= null && dtos.size() > 0){
			mUploadList.addAll(dtos);
		}
		if(mUploadList.size() > 0){
			mListView.setVisibility(View.VISIBLE);
			// Local cover bytes are looked up only for un-uploaded rows. When there are none, the
			// adapter keeps whatever bytes it had before.
			if(unDtos!= null && unDtos.size() > 0){
				mAdapter.setLocalImageBytes(dbImage.getImageCache(unDtos));
			}
			for(MyUploadStoryDTO dto : mUploadList){
				if(mUploadHashMaps.containsKey(dto.getId())){
					mUploadHashMaps.remove(dto.getId());
				}
				mUploadHashMaps.put(dto.getId(), dto);
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
     * 从服务器获取数据
     * @param sortBy 排序
     * @param count 个数
     * @param lastId 最后ID
     * @param categoryIds 分类ID
     * @param isNew 是否第一页
     */
    private void getDataFromService(int sortBy, int count,
    		String lastId, List<String> categoryIds,boolean isNew) {
    	// Without a network it only shows a toast and stops the refresh animation, so the list
    	// keeps its cached rows.
    	if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
    		Toast.makeText(getActivity(),
    				R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
    				.show();
    		mListViewControl.onRefreshComplete();
    		return;
    	} else {
    		// The publish cache is marked as refreshed before the request is sent, so a request
    		// that fails also counts as a refresh for needRefresh__MyPublishStorys.
    		CacheRefreshManager.getInstance().refresh_PublishStorys();
    		mListViewControl.setRefreshing();

    		// The only creator id is the last signed-in user, so the request returns only that
    		// user's stories.
    		List<String> creatorIds = new ArrayList<String>();
			creatorIds
					.add(ILoginService.getIntance().getLastUserId());
    		GetStoryListAPI api = new GetStoryListAPI(
    				AppSystem.getInstance().getAppId(), sortBy,false, count, lastId,
					categoryIds, creatorIds);
    		
    		new BBStoryHttpResponseHandler(api,
    				new BasicResponse.APIFinishCallback() {
						
						@Override
						public void onRemoteApiFinish(BasicResponse response,
								String displayErrMessage) {
							if (response != null && response.getStatus()) {
								String userId = ILoginService.getIntance().getLastUserId();
								List<CategoryStoryResponseDTO> dtos = ((GetStoryListAPI.GetStoryListResponse) response).getStoryList();
		        				// Copies cover URLs from the recommended-story table onto the
		        				// returned stories before they are cached.
		        				updateRecommend(dtos);
		        				// On the first page, all uploaded rows for the user are deleted
		        				// before the new ones are inserted, so the cache then holds just
		        				// this page. Later pages are added on top.
		        				if(isNew){
		        					dbSpeak.deleteUploadedSpeakStorys(userId);
		        				}
		        				if(dtos != null && dtos.size() > 0){
		        					// Clears the adapter's local cover bytes and each returned
		        					// story's cached image, so the rows show the server covers.
		        					// initCacheData then sets local bytes again for un-uploaded
		        					// rows.
		        					mAdapter.setLocalImageBytes(null);
		        					for(StoryExpandDTO d : dtos){
		        						dbImage.deleteImageCache(d.getId());
		        					}
		        					dbSpeak.insertUploadedSpeakStorys(userId, dtos);
		        				}else if(isNew){
		        					 mListView.setVisibility(View.GONE);
		        				}
		        				initCacheData();
							}
							// Runs whether the request succeeded or failed, so the refresh
							// animation always stops and the shared flag is cleared.
							mLoading = false;
				    		isNeedRefresh = false;
				    		mListViewControl.onRefreshComplete();
 						}
					});
    		BBStoryRestClient.execute(api);
    	}
    }
    
	@Override
	public String getNavigationTag() {
		// The fixed navigation tag this fragment reports to BaseFragment.
		return "tag0_my_story";
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// Positions include list headers, so the header count is subtracted to get the index into
		// mUploadList. Taps on headers are ignored.
		if(position >= mListView.getHeaderViewsCount()){
			final int tempPosition = position - mListView.getHeaderViewsCount();
			final MyUploadStoryDTO dto = mUploadList.get(tempPosition);
			UserInfo user = BBStoryApplication.getInst().getUserInfo();
			if(dto != null ){
				if(user!=null){
					dto.setCreatorNickName(user.getmNickName());
				}
				String storyId = dto.getId();
				// Ids that start with ITOLD_ are local record ids. They are mapped to the server
				// story id stored for them, so playback and recent-play history use the server id.
				if(!TextUtils.isEmpty(dto.getId()) && dto.getId().startsWith("ITOLD_")){
					storyId = dbSpeak.getStroyIdByItoldId(dto.getId());
				}
				final PlayControllerDTO playDto = new PlayControllerDTO();
				playDto.setId(storyId);
				playDto.setMediaFileName(dto.getToldLocalAdudioUrl());
				playDto.setMediaType(dto.getMediaType());
				playDto.setMediaUrl(dto.getMediaUrl());
				playDto.setName(dto.getName());
				playDto.setCategoryId(dto.getCategoryId());
				// Playback runs only inside the success callback of the pay check. For stories
				// that need payment, nothing plays until that check passes.
				PayManager.getInstance().storyPlayDeal(getActivity(), dto.getCategoryId(), dto.getName(), dto.getCoverUrl(),dto.getId(), dto.getMediaType(), new PayManager.PayVerify(){
					@Override
					public void sucess() {
						// Media type 0 plays audio through the shared PlayController, using the
						// publish playlist. The story is recorded as recently played only when it
						// is not local.
						if(playDto.getMediaType() == 0){
							if(!mUploadList.get(tempPosition).isLocal()){
								MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(getActivity());
								db.insertMyRecentPlayStory(ILoginService.getIntance().getLastUserId(), playDto.getId());
							}
							PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.publishPlaylist,null,null,0);
				    		PlayController.getInstance().play(playDto,false);
				    		AudioPlayActivity.startActivity(getActivity());
						}else if(playDto.getMediaType() == StoryUtil.MediaType.video.value()){
							if(!mUploadList.get(tempPosition).isLocal()){
								MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(getActivity());
								db.insertMyRecentPlayStory(ILoginService.getIntance().getLastUserId(), playDto.getId());
							
								PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.publishPlaylist,null,null,0);
								PlayController.getInstance().play(playDto,false);
								VideoActivity.startActivity(getActivity(), playDto,VideoActivity.VideoPlayMode.SIMPLE);
							}else{
								String filePath = Utils.getMediaPath(dto.getMediaUrl(),dto.getToldLocalAdudioUrl());
								if(filePath != null && filePath.startsWith("file://")){
									VideoPlayActivity.startPlayerActivityByMyAdd(getActivity(), filePath);
								}
							}
						}else if(playDto.getMediaType() == 2){
							// 图文
							ImageTextShowActivity.startImageTextShowActivity(getActivity(), dto.getId());
						}else{
							Toast.makeText(getActivity(), R.string.not_support, Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
		}
	}
	@Override
	public void onResume(){
		// Reloads only after an onPause. If the logged-in user differs from the last user, it
		// shows the spinner and starts a check every five seconds, handled as MSG_SYNC_WAITING,
		// that waits until the two user ids match.
		if(reFreshing){
			initCacheData();
			String userId = ILoginService.getIntance().getLoginUserId();
			if(!TextUtils.isEmpty(userId) && !userId.equals(ILoginService.getIntance().getLastUserId())){
				mListViewControl.setRefreshing();
				Message msg = new Message();
				msg.what = MSG_SYNC_WAITING;
				mHandler.sendMessageDelayed(msg, 5000);
			}
		}
		super.onResume();
	}
	
	@Override
	public void onPause(){
		// Arms the reload that the next onResume performs.
		reFreshing = true;
		super.onPause();
	}
	@Override
	public void onDestroyView(){
		BBSDatabase.unregistPlayListObserve(mPlaylistObserver);
		// Writes error statuses for creates still in flight before the view goes away, so those
		// rows come back as retryable.
		resetStoryStatus();
		// Drops queued messages for these codes so their handlers do not run after the view is
		// destroyed.
		mHandler.removeMessages(PLAYLISTUPDATE);
		mHandler.removeMessages(MSG_GET_NET);
		mHandler.removeMessages(MSG_SYNC);
		mHandler.removeMessages(DELETE_STORY_SUCESS);
		mHandler.removeMessages(DELETE_STORY_VERSION_SUCESS);
		mHandler.removeMessages(CREATE_STORY_VERSION_ERROR);
		mHandler.removeMessages(CREATE_STORY_ERROR);
		mAdapter.cancelListener();
		super.onDestroyView();
	}
	
	public void uploadStory(final StoryExpandDTO story){
		// NetValidDialog reports back with the same transfer key. The callback checks that key
		// and, when the check passed and the user is logged in, fills in the creator fields.
		NetValidDialog.netValid(getActivity(), "upload_story", new NetValidDialog.NetValid() {
			@Override
			public void netValid(String transfer,boolean successed) {
				if("upload_story".equals(transfer)){
					if(successed && ILoginService.getIntance().isUserLogin()){
						String nickName = null;
						UserInfo user = BBStoryApplication.getInst().getUserInfo();
						if(user!=null){
							nickName = user.getmNickName();
						}
						// An empty nickname only shows a toast. A nickname that differs from the
						// story's replaces the story's creator nickname and creator id with the
						// current user's.
						if(TextUtils.isEmpty(nickName)){
							Toast.makeText(getActivity(), R.string.nick_name_check,Toast.LENGTH_SHORT).show();
						}else if(!nickName.equals(story.getCreatorNickName())){
							String userId = ILoginService.getIntance().getLastUserId();
							story.setCreatorNickName(nickName);
							story.setCreatorId(userId);
						}
					}
				}
			}
		});
	}
	private void toLoginAcitity(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
	}
	/**
	 * Fills the encourage_coin format string with the coin text and shows it as a long toast.
	 */
	private void showCoin(String coin){
		Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.encourage_coin), coin),
				Toast.LENGTH_LONG).show();
	}
    private void notifyDataSetChanged(){
    	// Network and handler callbacks can arrive after the fragment is detached. isAdded keeps
    	// the adapter from being notified then.
    	if(isAdded()){
    		mAdapter.notifyDataSetChanged();
    	}
    }
	/**
	 * 下拉
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// First page of 20 sorted by submit time. lastId is null and isNew is true, so the
		// uploaded cache is replaced.
		getDataFromService(StoryUtil.StorySortID.submittime.value(), 20, null, null, true);
	}

	/**
	 * 上拉
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// lastId becomes the first id in the list that does not start with ITOLD_. For example,
		// with [ITOLD_a, ITOLD_b, s9, s8] it is s9. If every row is local, it is the last row's
		// id; if the list is empty, it stays null.
		String lastId = null;
		if(mUploadList.size() > 0){
			for(int i = 0 ; i <  mUploadList.size() ; i++){
				lastId = mUploadList.get(i).getId();
				if(!lastId.startsWith("ITOLD_")){
					break;
				}
			}
		}
		getDataFromService(StoryUtil.StorySortID.submittime.value(), 20, lastId, null, false);
	}
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Returns before onCreateView has built the adapter, so early messages do nothing.
			if(mAdapter == null) {
				return ;
			}
			switch(msg.what) {
				case CREATE_STORY_VERSION_SUCESS:
					String coin = (String)msg.obj;
					if(!TextUtils.isEmpty(coin)){
						showCoin(coin);
					}
					break;
				case CREATE_STORY_ERROR:
					MyUploadStoryDTO storyError= (MyUploadStoryDTO)msg.obj;
					// Both create-error codes call the same method, which repeats the create step
					// on the server.
					createStoryVersionToserver(storyError);
					break;
				case CREATE_STORY_VERSION_ERROR:
					MyUploadStoryDTO storyversionError= (MyUploadStoryDTO)msg.obj;
					createStoryVersionToserver(storyversionError);
					break;
				case DELETE_STORY_VERSION_SUCESS:
					StoryExpandDTO storyversion  = (StoryExpandDTO)msg.obj;
					// Starts the server delete. Success comes back as DELETE_STORY_SUCESS.
					deleteStoryFromServer(storyversion);
					break;
				case DELETE_STORY_SUCESS:
					MyUploadStoryDTO story = (MyUploadStoryDTO)msg.obj;
					// Removes the row from the list, then deletes it from both the uploaded and
					// un-uploaded tables, because the story may be in either one.
					mUploadList.remove(story);
					notifyDataSetChanged();
					dbSpeak.deleteUploadedSpeakStory(ILoginService.getIntance().getLastUserId(), story.getId());
					dbSpeak.deleteUnUploadSpeakStory(ILoginService.getIntance().getLastUserId(),story.getId());
					Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
					break;
				case PLAYLISTUPDATE:
					initCacheData();
					break;
				case MSG_SYNC:
					initCacheData();
					break;
				case MSG_GET_NET:
					initCacheData();
					break;
				case MSG_SYNC_WAITING:
					String userId = ILoginService.getIntance().getLoginUserId();
					if(!TextUtils.isEmpty(userId) && !userId.equals(ILoginService.getIntance().getLastUserId())){
						// If the ids still differ, it removes any queued poll before posting the
						// next one, so only one poll is pending. Once they match, it stops the
						// spinner and reloads from the database.
						mHandler.removeMessages(MSG_SYNC_WAITING);
						Message msg1 = new Message();
						msg1.what = MSG_SYNC_WAITING;
						mHandler.sendMessageDelayed(msg1, 5000);
					}else{
						 mListViewControl.onRefreshComplete();
						mHandler.removeMessages(MSG_SYNC_WAITING);
						initCacheData();
					}
					break;
				default:
			}
		}
	}
	
	private void showDeleteDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_story);
		builder.setMessage(R.string.delete_story_msg);
		builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Only the OK button deletes. The story is taken from myOperateStory, not passed in.
		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMyStory();
			}
		});
		
		builder.show();
	}
	private void deleteMyStory() {
		String userId = ILoginService.getIntance().getLastUserId();
		// Looks up the story in both tables. If it is in neither, it is only removed from the
		// list.
		MyUploadStoryDTO unUpLoadDto = dbSpeak.queryUnUploadSpeakStory(userId, myOperateStory.getId());
		MyUploadStoryDTO upLoadDto = dbSpeak.queryUploadedSpeakStory(userId, myOperateStory.getId());
		if(unUpLoadDto == null && upLoadDto == null){
			mUploadList.remove(myOperateStory);
			notifyDataSetChanged();
		}else{
			// ITOLD_ stories exist only locally, so the delete cancels the transfer and removes
			// the un-uploaded row, looked up by told id. Other stories are deleted on the server,
			// and they leave the list only after the server confirms.
			if(myOperateStory.getId().startsWith("ITOLD_")){
				mUploadList.remove(myOperateStory);
				notifyDataSetChanged();
				TransferManager.getInstance(getActivity()).cancelUpload(myOperateStory.getId());
				dbSpeak.deleteUnUploadSpeakStory(ILoginService.getIntance().getLastUserId(), myOperateStory.getToldID());
			}else{
				deleteStoryFromServer(myOperateStory);
			}
		}
		// Resets the playlist with isNext false, so the current story is not skipped. Then it asks
		// MyPlayListFragment to refresh its local data.
		reSetPlayList(myOperateStory,false);
		MyPlayListFragment.forceRefreshLocal();
	}
	/**
	 * 重置播放列表
	 */
	private void reSetPlayList(MyUploadStoryDTO myOperateStory,boolean isNext) {
		// Moves to the next story only when isNext is true and the story being removed is the one
		// playing now. The playlist is reset in every case.
		if(PlayController.getInstance().getCurrentPlayStory() != null && myOperateStory.getId().equals(PlayController.getInstance().getCurrentPlayStory().getId()) && isNext){
			PlayController.getInstance().next(false);
		}
		PlayController.getInstance().resetPlayList();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returns false for headers and for positions past the end of the list, so those
		// long-presses are not consumed.
		if(position < mListView.getHeaderViewsCount()){
			return false;
		}else{
			int index = position - mListView.getHeaderViewsCount();
			if(index > mUploadList.size() - 1){
				return false;
			}
			myOperateStory = mUploadList.get(index) ;
			// Pauses the transfer for stories past the default status and below version-success,
			// so the upload does not go on while the dialog is open.
			if(myOperateStory.getStatus() > StoryUploadStatus.STATUS_DEFAULT && myOperateStory.getStatus() < StoryUploadStatus.STATUS_CREATE_STORY_VERSION_SUCCESS ){
				TransferManager.getInstance(getActivity()).pauseUpload(myOperateStory.getToldID());
			}
			// The dialog and its callbacks are built only once. Because the callbacks read
			// myOperateStory when they run, they act on whichever story was long-pressed last.
			if(mStoryDialog == null){
				mStoryDialog = new StoryOperateDialog(getActivity());
				mStoryDialog.controlEditButtonShow(true);
				mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal(){
					@Override
					public void share() {
						
					}

					@Override
					public void edit() {
						// Editing is refused when the story's HTML already has too many images for
						// RichEditText. Otherwise the list scrolls to the top and the editor for
						// media type 2, 0 or 1 opens.
						boolean canEditor = RichEditText.checkImgeNumber(myOperateStory.getHtml());
						if(!canEditor){
							Toast.makeText(getActivity(), R.string.pic_had_too_many, Toast.LENGTH_SHORT).show();
						}else{
							if(mAdapter.getCount() > 0){  
								mListView.setSelection(0);
							} 
							if(myOperateStory.getMediaType() == 2){
								Intent intent = new Intent(getActivity(), RecordTextActivity.class);
								intent.putExtra("moduleType", 20);
								intent.putExtra("localUrl", myOperateStory.getToldLocalAdudioUrl());
								intent.putExtra("seconds", myOperateStory.getSeconds());
								intent.putExtra("storyDTO", GsonUtil.format(myOperateStory));
								getActivity().startActivity(intent);
							}else if(myOperateStory.getMediaType() == 0 ){
								RecordAudioActivity.startRecordActivityByEdit(getActivity(),myOperateStory);
								
							}else if(myOperateStory.getMediaType() == 1){
								RecordVideoActivity.startRecordActivityByEdit(getActivity(),myOperateStory);
							}
						}
						
						mStoryDialog.dismiss();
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
			// Local stories are not on the server yet, so the add-to-playlist button is hidden for
			// them.
			if(myOperateStory.isLocal()){
				mStoryDialog.controlAddToButtonShow(false);
			}else{
				mStoryDialog.controlAddToButtonShow(true);
			}
			mStoryDialog.show();
			return true;
		}
	}
	private void AddToOtherPlayList(){
		// The move dialog is created once and reused. It gets the current story and is refreshed
		// before each show.
		if(moveDialog == null){
			moveDialog = new StoryMoveDialog(getActivity());
		}
		moveDialog.setStoryExpandDTO(myOperateStory);
		moveDialog.forseRefresh();
		moveDialog.show();
	}
	private void updateStoryStatus(String storyId,int status){
		ContentValues values = new ContentValues();
		values.put("Status",status);
		// Matches rows by the StoryId column. The other status updates in this class match by _id.
		dbSpeak.updateUnUploadSpeakStory(values , "StoryId=?", new String[]{storyId});
	}
	/**
	 * 把ITOLD转成Story
	 * @param story
	 */
	private void createStoryVersionToserver(final MyUploadStoryDTO story){
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
    		Toast.makeText(getActivity(),R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
    		return;
    	} else {
    		ContentValues values = new ContentValues();
    		values.put("Status", StoryUploadStatus.STATUS_CREATE_STORY_VERSION);
    		// The row is marked as in progress before the request, so resetStoryStatus can turn it
    		// into an error if the view is destroyed before the reply arrives.
    		dbSpeak.updateUnUploadSpeakStory(values, "_id =? ", new String[]{story.getId()});
    		mRequestCount++;
    		StoryCreateDTO createDTO = new StoryCreateDTO();
    		createDTO.setMediaUrl(story.getMediaUrl());
    		createDTO.setSeconds(story.getSeconds());
    		createDTO.setClientType(2);
    		createDTO.setName(story.getName());
    		createDTO.setCategoryId(story.getCategoryId());
    		createDTO.setMediaType(story.getMediaType());
    		createDTO.setAppId(AppSystem.getInstance().getAppId());
    		createDTO.setStatus("1");
    		createDTO.setMediaUrl(story.getMediaUrl());
    		createDTO.setCreatorId(story.getCreatorId());
    		createDTO.setHtml(story.getHtml());
    		createDTO.setSeriesId(story.getSeriesId());
    		CreateStoryAPI api = new CreateStoryAPI(createDTO);
    		new BBStoryHttpResponseHandler(api,
    				new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(BasicResponse response,
								String displayErrMessage) {
							if (response != null&& response.getStatus()) {
								Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
								CreateStoryAPI.CreateStoryResponse res = ((CreateStoryAPI.CreateStoryResponse) response);
								// Stores the server's new story id and the story fields on the
								// local row, then reloads so the row appears among the uploaded
								// stories.
								dbSpeak.uploadStorySucess(story.getId(), res.getStoryId(), story.getName(),
										story.getHtml(), story.getCategoryId(), story.getCategoryName());
								initCacheData();
							}else{
								// A failed create is stored as a version error, so progress()
								// offers the retry again later.
								updateStoryStatus(story.getId(),StoryUploadStatus.STATUS_CREATE_STORY_VERSION_ERROR);
								if (mRequestCount >= REQUEST_COUNT) {
									mRequestCount = 0;
									Context context = getActivity();
									if(context != null){
										Toast.makeText(context, displayErrMessage,Toast.LENGTH_SHORT).show();
									}
								}else {
									Message msg = Message.obtain();
									msg.what = CREATE_STORY_VERSION_ERROR;
									msg.obj = story;
									mHandler.sendMessage(msg);
								}
							}
							
						}
    		});
    		BBStoryRestClient.execute(api);
    	}
	}
	
	private void resetStoryStatus(){
		if(mUploadList != null){
			for(int i = 0 ; i < mUploadList.size();i++){
				final MyUploadStoryDTO upload = mUploadList.get(i);
				// Only the two in-progress create statuses are changed. Each becomes its matching
				// error status in the un-uploaded table, keyed by _id.
				if(upload.getStatus() == StoryUploadStatus.STATUS_CREATE_STORY){
					ContentValues values = new ContentValues();
					values.put("Status",StoryUploadStatus.STATUS_CREATE_STORY_ERROR);
					dbSpeak.updateUnUploadSpeakStory(values, "_id =? ", new String[]{upload.getId()});
				}else if (upload.getStatus() == StoryUploadStatus.STATUS_CREATE_STORY_VERSION){
					ContentValues values = new ContentValues();
					values.put("Status",StoryUploadStatus.STATUS_CREATE_STORY_VERSION_ERROR);
					dbSpeak.updateUnUploadSpeakStory(values, "_id =? ", new String[]{upload.getId()});
				}
			}
		}
	}
	private void deleteStoryFromServer(final StoryExpandDTO story){
		final DeleteMyRecordStoryAPI api = new DeleteMyRecordStoryAPI(story.getId());
		new BBStoryHttpResponseHandler(
				api, new BasicResponse.APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						// Success goes through the handler, which removes the row and its database
						// entries. Failure only shows the server message, if the fragment is still
						// attached.
						if (response != null && response.getStatus()) {
							Message msg = Message.obtain();
							msg.obj = story;
							msg.what = DELETE_STORY_SUCESS;
							mHandler.sendMessage(msg);
						}else{
							Context context =getActivity();
							if(context != null){
								Toast.makeText(context, displayErrMessage,
									Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		BBStoryRestClient.execute(api);
	}
	/**
	 * 上传前做基本的判断，是否为空
	 */
	private void checkNameAndType(MyUploadStoryDTO myUpload, String tag) {
		boolean isNameEmpty = false;
		boolean isCategoryEmpty = false;
		boolean isAudioEmpty = false;
		boolean isContentEmpty = false;
		boolean isCoverEmpty = false;
		// A name that starts with Record_ counts as empty, the same as no name at all.
		if(TextUtils.isEmpty(myUpload.getName()) || myUpload.getName().startsWith("Record_")){
			isNameEmpty = true;
		}
		if(TextUtils.isEmpty(myUpload.getCategoryId())){
			isCategoryEmpty = true;
		}
		if(TextUtils.isEmpty(myUpload.getMediaUrl()) &&TextUtils.isEmpty(myUpload.getToldLocalAdudioUrl())){
			isAudioEmpty = true;
		}
		if(TextUtils.isEmpty(myUpload.getHtml())){
			isContentEmpty = true;
		}
		if(TextUtils.isEmpty(myUpload.getToldLocalHealUrl())){
			isCoverEmpty = true;
		}
		// && binds tighter than ||, so this holds when the name is empty, or the category is
		// empty, or audio, content and cover are all empty together. For example, a named story
		// with a category but no audio still passes as long as it has content or a cover.
		if(isNameEmpty || isCategoryEmpty || isAudioEmpty && isContentEmpty && isCoverEmpty){
			// A story that fails the check is not uploaded. A toast explains why and the editor
			// for its media type opens. Media type 1 gets only the general toast.
			if(myUpload.getMediaType() == 2 ){
				String mes = null;
				if(isNameEmpty){
					mes = getString(R.string.save_story_error_picture_name);
				}else if(isCategoryEmpty){
					mes = getString(R.string.save_story_picture_error_nameorcategory);
				}else if(isContentEmpty && isCoverEmpty){
					mes = getString(R.string.save_story_error_head_or_content);
				}else{
					mes = getString(R.string.encourage_faild);
				}
				Toast.makeText(getActivity(), mes, Toast.LENGTH_SHORT).show();
				RecordTextActivity.startUploadPictureActivityByEdit(getActivity(), myUpload);
			}else if(myUpload.getMediaType() == 0 ){
				Toast.makeText(getActivity(), R.string.save_story_error_nameorcategory, Toast.LENGTH_SHORT).show();
				String mes = null;
				if(isNameEmpty){
					mes = getString(R.string.save_story_error_name);
				}else if(isCategoryEmpty){
					mes = getString(R.string.save_story_error_category);
				}else if(isAudioEmpty && isContentEmpty){
					mes = getString(R.string.save_story_error);
				}else{
					mes = getString(R.string.encourage_faild);
				}
				Toast.makeText(getActivity(), mes, Toast.LENGTH_SHORT).show();
				RecordAudioActivity.startRecordActivityByEdit(getActivity(),myUpload);
			}else if(myUpload.getMediaType() == 1){
				Toast.makeText(getActivity(), R.string.save_story_error_nameorcategory, Toast.LENGTH_SHORT).show();
				RecordVideoActivity.startRecordActivityByEdit(getActivity(),myUpload);
			}
		}else{
			// A passing story resumes its transfer. The row is marked running only if
			// TransferManager reports that the transfer started.
			boolean isStart = TransferManager.getInstance(getActivity()).resumeUpload(tag);
			if(isStart){
				myUpload.setStatus(StoryUploadStatus.STATUS_RUNNING);
				myUpload.setToldStatus(StoryUploadStatus.STATUS_RUNNING);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	private BBSDatabase.DBObserver mPlaylistObserver = new BBSDatabase.DBObserver() {
		
			@Override
			public void onChange() {
				// Observer callbacks may come from the database side, so the reload is posted to
				// the handler instead of being run here.
				mHandler.sendEmptyMessage(PLAYLISTUPDATE);
			}
	};
	public static void forceRefresh() {
		isNeedRefresh = true;
	}
	private List<CategoryStoryResponseDTO> updateRecommend(List<CategoryStoryResponseDTO> dtos) {
		
		// Compares every recommended entry with every returned story by id and copies each
		// non-null picture URL onto the matching story. It returns the same list it was given,
		// changed in place.
		RecommendedDBService dbRecommend = new RecommendedDBService(getActivity()); 
    	List<TurnCategoryStoryDTO> reCommendList = dbRecommend.queryRecommendedStorys(ILoginService.getIntance().getLastUserId());
    	if(dtos != null && reCommendList != null && reCommendList.size() > 0){
    		
    		for(TurnCategoryStoryDTO dto : reCommendList){
    			for(CategoryStoryResponseDTO story : dtos){
    				if(story.getId().equals(dto.getRecommendDto().getId())){
    					if(dto.getRecommendDto().getPicTrueUrl() != null){
    						story.setPicTrueUrl(dto.getRecommendDto().getPicTrueUrl());
    					}
    				}
    			}
    		}
    	}
		return dtos;
	}
	
}
