/*
 * Lists stories awaiting audit for the current app, fetched from the server ten at a time, and
 * opens each one in a viewer chosen by its media type. The first page is requested when the view
 * is created. Each pull-up asks for the page after the last story already held and appends the
 * result. Only a logged-in user with media-creation permission gets a request; other users, and
 * offline devices, see a toast and the refresh indicator is stopped. Tapping a story starts
 * playback for audio or video and passes a serializable copy of it under "auditStory" with comFrom
 * 2.
 */
package com.jh.mvp.mystory.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.my.entity.AuditStoryDTO;
import com.jh.mvp.my.entity.AuditStoryListsDTO;
import com.jh.mvp.my.net.GetAppAuditStoryListAPI;
import com.jh.mvp.mystory.adapter.MyAuditStoryAdapter;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.entity.AudioPlayStoryDTO;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.video.VideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我审核的故事
 *
 */
public class MyAuditFragment extends BaseFragment implements
PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener
{
    private static final String TAG = "MyAuditFragment";
    
	private ListView mListView;
	private MyAuditStoryAdapter mAdapter;
	private List<AuditStoryDTO> mAuditList;
	private TextView mEmtpyView;
	private StoryDBService sDBService;
	private RefreshableListView mListViewControl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.getInst().logD(TAG, "onCreate");
		// The fragment keeps this list, the adapter shows it, and fetched pages are appended to it
		// rather than replacing it.
		mAuditList = new ArrayList<AuditStoryDTO>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.getInst().logD(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_my_audit, null);
		mListViewControl = (RefreshableListView)view.findViewById(R.id.pull_refresh_list);
		mListView = mListViewControl.getRefreshableView();
		// Only pull-up refresh is enabled, matching the append-only paging below.
		mListViewControl.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		mAdapter = new MyAuditStoryAdapter(getActivity(), mAuditList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mEmtpyView=(TextView)view.findViewById(R.id.empty);
		mListView.setEmptyView(mEmtpyView);
		
		getDataFromService(0);
		return view;
	}
	
	/** 从云端获取故事列表 */
	private void getDataFromService(final int type){
		if (ILoginService.getIntance().isUserLogin() && BBStoryApplication
				.getInst().getUserInfo()
				.ismMVPCreateMediaPermission()) {
			if(!NetworkUtils.isNetworkAvaliable(getActivity())){
				 Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
				mListViewControl.onRefreshComplete();
				return;
			}
			// The indicator is shown here, and each path, including the response callback, ends
			// with onRefreshComplete.
			mListViewControl.setRefreshing();
			String LastStoryId = null;
			if(mAuditList!=null&&mAuditList.size()>0&&type==1){
				LastStoryId=mAuditList.get(mAuditList.size()-1).getId();
			}
			ILoginService.getIntance().getLastUserId();
			GetAppAuditStoryListAPI api = new GetAppAuditStoryListAPI(AppSystem
					.getInstance().getAppId(),LastStoryId, 10);
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
				
				@Override
				public void onRemoteApiFinish(BasicResponse basicReponse,
						String displayErrMessage) {
					GetAppAuditStoryListAPI.GetAppAuditStoryListResponse res = (GetAppAuditStoryListAPI.GetAppAuditStoryListResponse)basicReponse;
					// A null or failed response, or an empty page, leaves the list unchanged, but
					// the indicator is still cleared.
					if(res!=null&&res.getStatus()){
						AuditStoryListsDTO dto = res.getDto();
						List<AuditStoryDTO> list = dto.getStoryList();
						if(list!=null&&list.size()>0){
							mAuditList.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					}
					mListViewControl.onRefreshComplete();
				}
			});
			BBStoryRestClient.execute(api);
		}else{
			Toast.makeText(getActivity(), R.string.audit_empty, Toast.LENGTH_SHORT).show();
			mListViewControl.onRefreshComplete();
		}
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
	
	@Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up always asks for the next page after the stories already shown.
		getDataFromService(1);
		
	}
	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}
	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		if (position < mListView.getHeaderViewsCount())
		{
			return ;
		}

		// Skips header rows and converts the position to a data index, as in the list above.
		position -= mListView.getHeaderViewsCount();
		AuditStoryDTO story = mAuditList.get(position);
		if(story !=null){
			// Media type 0 opens the audio screen, 1 the video screen and 2 the image-text screen;
			// any other value does nothing.
			if(story.getMediaType() == 0){
				PlayControllerDTO dto  = new PlayControllerDTO();
				dto.setId(story.getId());
				dto.setMediaFileName(null);
				dto.setMediaType(story.getMediaType());
				dto.setMediaUrl(story.getMediaUrl());
				dto.setName(story.getName());
				dto.setAuditStory(true);
				dto.setCoverUrl(story.getCoverUrl());
				dto.setHtml(story.getHtml());
				PlayController.getInstance().play(dto, false);
				Intent intent = new Intent(getActivity(), AudioPlayActivity.class);
				// Every screen opened from here gets comFrom 2 together with the audit copy under
				// "auditStory".
				intent.putExtra("comFrom", 2);
				
				AudioPlayStoryDTO auditAudioDTO = changeToAudioPlayStoryDTO(story);
				Bundle bundle = new Bundle();
				bundle.putSerializable("auditStory", auditAudioDTO);
				intent.putExtras(bundle); 
				this.getActivity().startActivity(intent);
			}else if(story.getMediaType() == 1){
				PlayControllerDTO dto  = new PlayControllerDTO();
		        dto.setId(story.getId());
		        dto.setMediaFileName(null);
		        dto.setMediaType(story.getMediaType());
		        dto.setMediaUrl(story.getMediaUrl());
		        dto.setName(story.getName());
				dto.setAuditStory(true);
				dto.setCoverUrl(story.getCoverUrl());
				dto.setHtml(story.getHtml());
				PlayController.getInstance().play(dto, false);
				
				// The video intent is built with the application context but started from this
				// activity, in SIMPLE mode, with the play DTO under "videoDTO".
				Context mContext = AppSystem.getInstance().getContext();
				Intent intent = new Intent(mContext,VideoActivity.class);
				intent.putExtra("PlayModeExtra", VideoActivity.VideoPlayMode.SIMPLE);
				intent.putExtra("videoDTO", dto);
				intent.putExtra("comFrom", 2);
				
				StoryExpandDTO auditVideoDTO = changeToStoryExpandDTO(story);
				Bundle bundle = new Bundle();
				bundle.putSerializable("auditStory", auditVideoDTO);
				intent.putExtras(bundle); 
				this.getActivity().startActivity(intent);
			}else if(story.getMediaType() == 2){
				// Image-text stories start no playback; only the story id and the audit copy are
				// passed.
				Context mContext = AppSystem.getInstance().getContext();
				Intent intent = new Intent(mContext,ImageTextShowActivity.class);
				
				intent.putExtra("storyID", story.getId());
				intent.putExtra("comFrom", 2);
				
				StoryExpandDTO auditImagewordsDTO = changeToStoryExpandDTO(story);
				Bundle bundle = new Bundle();
				bundle.putSerializable("auditStory", auditImagewordsDTO);
				intent.putExtras(bundle); 
				this.getActivity().startActivity(intent);
				
			}
		}
		
	}
	
	/**
	 * Copies the fields used by the video and image-text screens into a new object; fields not set
	 * here keep their defaults.
	 */
	public StoryExpandDTO changeToStoryExpandDTO(AuditStoryDTO story){
		StoryExpandDTO storyExpandDTO = new StoryExpandDTO();
		storyExpandDTO.setCategoryName(story.getCategoryName());
		storyExpandDTO.setCreatorNickName(story.getCreatorNickName());
		storyExpandDTO.setId(story.getId());
		storyExpandDTO.setMediaType(story.getMediaType());
		storyExpandDTO.setName(story.getName());
		storyExpandDTO.setStatus(story.getStatus());
		storyExpandDTO.setCoverUrl(story.getCoverUrl());
		storyExpandDTO.setMediaUrl(story.getMediaUrl());
		storyExpandDTO.setHtml(story.getHtml());
		return storyExpandDTO;
	}
	
	/**
	 * A smaller copy for the audio screen, without the category, creator or media type.
	 */
	public AudioPlayStoryDTO changeToAudioPlayStoryDTO(AuditStoryDTO story){
		AudioPlayStoryDTO auditAudioDTO = new AudioPlayStoryDTO();
		
		auditAudioDTO.setId(story.getId());
		auditAudioDTO.setName(story.getName());
		auditAudioDTO.setStatus(story.getStatus());
		auditAudioDTO.setCoverUrl(story.getCoverUrl());
		auditAudioDTO.setMediaUrl(story.getMediaUrl());
		auditAudioDTO.setHtml(story.getHtml());
		
		return auditAudioDTO;
	}
}
