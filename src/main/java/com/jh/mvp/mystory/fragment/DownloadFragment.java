/*
 * Shows the logged-in user's downloaded and still-downloading stories, read from a local download
 * database, with unfinished entries listed before finished ones. The list loads once in
 * onCreateView. A static flag is set in onPause and cleared by each reload, so onResume reloads
 * only after the fragment has been paused. A long press stores the chosen story in a field that
 * the operation dialog, the move dialog and the delete confirmation all read. Deleting removes the
 * story from the database, the download cache and the list. A tap hands the story to the shared
 * play controller and opens the audio or video screen.
 */
package com.jh.mvp.mystory.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.jh.common.download.DownloadDBCache;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.filetransfer.Constants;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.view.StoryMoveDialog;
import com.jh.mvp.common.view.StoryOperateDialog;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.mystory.adapter.MyDownloadStoryAdapter;
import com.jh.mvp.mystory.db.DownloadDBService;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;
import com.jh.mvp.video.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 我下载的故事列表
 *
 */
public class DownloadFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private MyDownloadStoryAdapter mAdapter;
    private List<MyDowloadStoryDTO> mDownloadList;

    private StoryOperateDialog mStoryDialog;
    private MyDowloadStoryDTO myOperateStory;
    private TextView mEmtpyView;
    private StoryMoveDialog moveDialog;
    private DownloadDBService db;
    /**
     * Being static, this flag is shared by every instance of this fragment; true means the next
     * onResume reloads from the database.
     */
    private static boolean reFreshing=true;
    @Override
    public String getNavigationTag() {
        return "tag0_my_story";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one list instance is handed to the adapter in onCreateView, and later reloads
        // refill it in place so the adapter keeps showing it.
        mDownloadList = new ArrayList<MyDowloadStoryDTO>();
        db = new DownloadDBService(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_download, null);
        mListView = (ListView) view.findViewById(R.id.story_list);
        mEmtpyView=(TextView)view.findViewById(R.id.empty);
        mAdapter = new MyDownloadStoryAdapter(getActivity(), mDownloadList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setEmptyView(mEmtpyView);
        // This initial load clears reFreshing, so the onResume that follows creation does not
        // query a second time.
        getDownloadlist();
        return view;
    }

    /**
     * Rebuilds the list from two queries keyed by the last user id, unfinished first and null
     * results skipped; with 2 unfinished and 3 finished stories, indexes 0 to 1 are unfinished and
     * 2 to 4 are finished.
     */
    private void getDownloadlist(){
    	reFreshing=false;
    	mDownloadList.clear();
    	List<MyDowloadStoryDTO> unDownloadedList = db.queryUnDownloadStorys(ILoginService.getIntance().getLastUserId());
    	List<MyDowloadStoryDTO> queryDownloadedStorys = db.queryDownloadedStorys(ILoginService.getIntance().getLastUserId());
    	if(unDownloadedList!=null){
    		mDownloadList.addAll(unDownloadedList);
    	}
    	if(queryDownloadedStorys!=null){
    		mDownloadList.addAll(queryDownloadedStorys);
    	}
    	mAdapter.notifyDataSetChanged();
    }
    private void notifyDataSetChanged(){
		// The isAdded check lets dialog callbacks call this after the fragment has left its
		// activity without touching the adapter.
		if(this.isAdded()){
			mAdapter.notifyDataSetChanged();
		}
    }
    
    
    @Override
    public void onResume() {
    	// This is true only after onPause, so coming back from another screen re-reads download
    	// states that may have changed meanwhile.
    	if(reFreshing){
    		getDownloadlist();
    	}
    	super.onResume();
    }
    @Override
    public void onPause() {
    	reFreshing=true;
    	super.onPause();
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows hold no story; returning false reports the long press as not handled.
        if (position < mListView.getHeaderViewsCount()) {
            return false;
        }

        // Converts the list position to a data index; with one header, position 3 maps to index 2.
        position -= mListView.getHeaderViewsCount();
        myOperateStory = mDownloadList.get(position);
        
        
        // The dialog is reused across long presses; its callbacks read myOperateStory, so they act
        // on the story pressed last.
        if (mStoryDialog == null) {
        	mStoryDialog = new StoryOperateDialog(getActivity());
        }
        mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

            @Override
            public void cancle() {
            	mStoryDialog.dismiss();
            }

            @Override
            public void delete() {
                // Only opens the confirmation; nothing is deleted unless the user confirms there.
                showDeleteDialog();
                mStoryDialog.dismiss();
            }

            @Override
            public void edit() {
            }

            @Override
            public void share() {
            }

			@Override
			public void addTo() {
				AddToOtherPlayList();
                mStoryDialog.dismiss();
			}
        });

        Window window = mStoryDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_enterandout);
        mStoryDialog.show();

        return true;
    }
    /**
     * The move dialog is also reused; it receives the current story and is refreshed before each
     * show.
     */
    private void AddToOtherPlayList(){
    	 if (moveDialog == null) {
 	    	moveDialog = new StoryMoveDialog(getActivity());
         }
    	moveDialog.setStoryExpandDTO(myOperateStory);
    	moveDialog.forseRefresh();
    	moveDialog.show();
    }
    /**
     * 显示删除对话框
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_story);
        builder.setMessage(R.string.delete_story_msg);
        builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMyStory();
            }
        });
        builder.show();
    }
    /**
     * 删除下载的故事
     */
    private void deleteMyStory() {
        String userId = ILoginService.getIntance().getLastUserId();
        // Any status other than STATUS_SUCCESS counts as unfinished, so the row is removed from
        // the unfinished table.
        if(myOperateStory.getDownloadStatus()!=DownloadDBService.STATUS_SUCCESS){
        	db.deleteUnDownloadStory(userId, myOperateStory.getId());
        }else{
        	db.deleteDownloadedStory(userId, myOperateStory.getId());
        }
        // The cache entry is keyed by the full download URL. The URL is rebuilt here from the
        // media URL: video always uses the video base, and for other media the com.jh.bbstory
        // package uses the public prefix while other packages use the audio prefix.
        DownloadDBCache instance = DownloadDBCache.getInstance(AppSystem.getInstance().getContext());
        String httpUrl ;
        if(myOperateStory.getMediaType() == StoryUtil.MediaType.video.value()){
        	httpUrl = Constants.VIDEO_DOWNLOAD_BASE_URL+myOperateStory.getMediaUrl();
        }else if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
        	httpUrl = Constants.PUBLIC_DOWNLOAD_URL_PREFIX+myOperateStory.getMediaUrl();
        }else{
        	httpUrl = Constants.AUDIO_DOWNLOAD_URL_PREFIX+myOperateStory.getMediaUrl();
        }
        instance.deleteTable(httpUrl);
        // Removes the story picked on long press, so the list no longer shows it even though the
        // database is not re-queried.
        mDownloadList.remove(myOperateStory);
        notifyDataSetChanged();
        Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
        if (position < mListView.getHeaderViewsCount()) {
            return ;
        }

        int index = position - mListView.getHeaderViewsCount();
        MyDowloadStoryDTO dto = (MyDowloadStoryDTO)mDownloadList.get(index);
        
        PlayControllerDTO playDto  = new PlayControllerDTO();
        playDto.setId(dto.getId());
        playDto.setMediaFileName(null);
        playDto.setMediaType(dto.getMediaType());
        playDto.setMediaUrl(dto.getMediaUrl());
        playDto.setName(dto.getName());
        playDto.setCategoryId(dto.getCategoryId());
        
        // The download playlist type is set before play so the controller plays from the
        // downloaded list.
        PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.downloadPlaylist, null, null, 0);
        PlayController.getInstance().play(playDto, false);
        if(playDto.getMediaType()==StoryUtil.MediaType.audio.value()){
        	AudioPlayActivity.startActivity(getActivity());
        }else if(playDto.getMediaType()==StoryUtil.MediaType.video.value()){
        	// A video that has not finished downloading shows a notice instead of opening the
        	// video screen, though play has already been requested above.
        	if(!mAdapter.isDownloaded(position)){
        		Utils.showToast(getActivity(), R.string.video_downloading_cannot_play);
    			return;
    		}
        	VideoActivity.startActivity(getActivity(), playDto,VideoActivity.VideoPlayMode.DOWNLOAD);
        }
        
    }
    
    @Override
    public void onDestroyView() {
        // The adapter's listener is released with the view; a fresh adapter is made in the next
        // onCreateView.
        mAdapter.cancelListener();
        super.onDestroyView();
    }

}
