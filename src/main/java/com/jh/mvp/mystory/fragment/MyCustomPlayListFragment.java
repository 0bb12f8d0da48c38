/*
 * Shows the stories of one custom playlist, keeps them in a local database cache, syncs them with
 * the server, and lets the user play, delete or move a story. onCreate builds the shared story
 * list, the handler and the DB service. onCreateView reads the playlist id and name from the
 * activity intent, binds the list to the adapter, loads cached rows, and starts a server fetch if
 * CacheRefreshManager asks for one. Each network callback posts a message to MyHandler, which
 * rereads the database on the handler's thread. mStoryList is the one list the adapter holds, and
 * only initCacheCustomStoryList refills it.
 */
package com.jh.mvp.mystory.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.MyStoryListEditDialog;
import com.jh.mvp.common.view.StoryMoveDialog;
import com.jh.mvp.common.view.StoryOperateDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.mystory.adapter.MyCustomPlayStoryAdapter;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.jh.mvp.mystory.net.DeleteMyCustomListStoryAPI;
import com.jh.mvp.mystory.net.GetCustomPlayListAPI;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.video.VideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的自定义故事
 */
public class MyCustomPlayListFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * 更新数据
     */
    private static final int MSG_UPDATE = 1;

    /**
     * 同步数据
     */
    private static final int MSG_SYNC = 2;

    /**
     * 业务错误
     */
    private static final int MSG_ERROR = 3;

    /**
     * Posted after the server confirms a delete; the message's obj carries the deleted story so
     * the handler can remove its database row.
     */
    private static final int DELETE_SUS = 4;

    /**
     * Pull-to-refresh wrapper; mListView is the plain ListView inside it, which gets the adapter
     * and the click listeners.
     */
    private RefreshableListView mListViewControl;
    private ListView mListView;
    private Handler mHandler;
    private MyCustomPlayStoryAdapter mAdapter;
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<CategoryStoryResponseDTO> mStoryList;
    private Context mContext;
    /**
     * Redraws rows only, without reading the database; sent on play-state events so the adapter
     * can reflect the current story.
     */
    private static final int LISTUPDATE = 0;
    /**
     * Starts as the intent's id, but may be replaced by the id looked up from the playlist name,
     * or by the id the server returns after upload.
     */
    private String mPlaylistId;
    private String mPlaylistName;
    private TextView mEmtpyView;
    private PlayController.OnPlayStateListener mOnPlayStateListener;
    /**
     * Static, so one flag is shared by every instance of this fragment. onPause sets it and
     * initCacheCustomStoryList clears it, so onResume only reloads after a pause.
     */
    private static boolean reFreshing = true;
    /**
     * The story chosen by the last long press; the delete and move actions read this field when
     * they run.
     */
    private CategoryStoryResponseDTO myOperateStory;
    private StoryOperateDialog mStoryDialog;
    private MyStoryListEditDialog dialog;
    private StoryMoveDialog moveDialog;
    private MyCustomStorysDBService db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity intent supplies both values. finish only schedules the activity to close,
        // so the rest of this method still runs with an empty id.
        mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");
        mPlaylistName = getActivity().getIntent().getStringExtra("typeName");
        if (TextUtils.isEmpty(mPlaylistId)) {
            getActivity().finish();
        }
        View view = inflater.inflate(R.layout.fragment_my_customlist, null);
        mListViewControl = (RefreshableListView) view
                .findViewById(R.id.my_customlist_list);
        mListView = mListViewControl.getRefreshableView();
        mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);
        mListView = mListViewControl.getRefreshableView();
        mEmtpyView = (TextView) view.findViewById(R.id.empty);
        // onCreate normally creates the list first; this guard only covers the case where it did
        // not.
        if (mStoryList == null) {
            mStoryList = new ArrayList<CategoryStoryResponseDTO>();
        }
        // mContext was set in onCreate, which the fragment lifecycle runs before onCreateView.
        mAdapter = new MyCustomPlayStoryAdapter(mContext, mStoryList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mOnPlayStateListener = new PlayListen();
        // Registered here and removed in onDestroyView, so the listener lives exactly as long as
        // the view.
        PlayController.getInstance().addPlayStateListener(
                mOnPlayStateListener);
        mListView.setEmptyView(mEmtpyView);
        // Cached rows are shown at once; the network is only used when CacheRefreshManager reports
        // that this playlist needs a refresh. Loading here also clears reFreshing, so the first
        // onResume does not reload again.
        initCacheCustomStoryList();
        if (CacheRefreshManager.getInstance().needRefresh_MyCustomStorys(
                mPlaylistId)) {
            getCustomStoryListFromService(0);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mStoryList = new ArrayList<CategoryStoryResponseDTO>();
        mHandler = new MyHandler();
        db = new MyCustomStorysDBService(mContext);
    }

    /**
     * Player callbacks may come off the main thread, so each relevant event only posts LISTUPDATE
     * and the redraw happens on the handler's thread.
     */
    private class PlayListen implements PlayController.OnPlayStateListener {

        @Override
        public void onPlayStateChanged(MediaPlayerService.State state) {
            mHandler.sendEmptyMessage(LISTUPDATE);
        }

        @Override
        public void onProgressChanged(long duration, long position,
                                      int bufferPercent) {
        }

        @Override
        public void onPlayError(PlayControllerDTO story) {
        }

        @Override
        public void onPlayCompleted(PlayControllerDTO story) {
            mHandler.sendEmptyMessage(LISTUPDATE);
        }

        @Override
        public void onPlayStoryChanged(PlayControllerDTO story) {
            mHandler.sendEmptyMessage(LISTUPDATE);
        }
    }

    @Override
    public void onResume() {
        // True only after an onPause, so returning to this screen rereads the database and picks
        // up changes made while it was hidden.
        if (reFreshing) {
            initCacheCustomStoryList();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        reFreshing = true;
        super.onPause();
    }

    /**
     * 初始化缓存数据
     */
    private void initCacheCustomStoryList() {
        // Runs synchronously on the caller's thread. If the query returns null or no rows, the
        // list ends up empty and the ListView shows mEmtpyView.
        reFreshing = false;
        List<CategoryStoryResponseDTO> stories = db.queryMyCustomStorys(
                ILoginService.getIntance().getLastUserId(),
                mPlaylistId);
        mStoryList.clear();
        if (stories != null && stories.size() > 0) {
            mStoryList.addAll(stories);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取自定义列表
     */
    private void getCustomStoryListFromService(final int type) {
        // Shows the spinner first; each path below must end in onRefreshComplete, either directly
        // or through MSG_UPDATE.
        mListViewControl.setRefreshing();
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
                    Toast.LENGTH_SHORT).show();
            mListViewControl.onRefreshComplete();
        } else {
            // The refresh is recorded before the request is sent, so it counts whether or not the
            // request then succeeds.
            CacheRefreshManager.getInstance()
                    .refresh_MyCustomStorys(mPlaylistId);
            // With no id there is nothing to fetch, so MSG_UPDATE just reloads the cache and stops
            // the spinner.
            if (mPlaylistId == null || mPlaylistId.length() == 0) {
                mHandler.sendEmptyMessage(MSG_UPDATE);
            } else {
                final String userId = ILoginService.getIntance().getLastUserId();
                final MyDbService dbService = new MyDbService(mContext);
                // The id is re-resolved from the playlist name, because an upload may have changed
                // the id stored in the database since the intent was built.
                mPlaylistId = dbService.getTypeIdByTypeName(userId,
                        mPlaylistName);
                boolean isUpload = dbService.checkPlayListIsUpload(
                        userId, mPlaylistId);
                // An uploaded playlist is downloaded. One that has never been uploaded is first
                // created on the server from its local entries.
                if (isUpload) {
                    GetCustomPlayListAPI api = new GetCustomPlayListAPI(
                            AppSystem.getInstance().getAppId(), mPlaylistId);
                    new BBStoryHttpResponseHandler(
                            api, new BasicResponse.APIFinishCallback() {
                        @Override
                        public void onRemoteApiFinish(
                                BasicResponse response,
                                String displayErrMessage) {
                            if (response != null
                                    && response.getStatus()) {
                                // Type 0 (pull down or MSG_SYNC) deletes the uploaded rows before
                                // inserting, so stories removed on the server disappear. Any other
                                // type, such as MSG_SYNC from pull up, only adds rows.
                                if (type == 0) {
                                    db.deleteUploadCustomStorys(
                                            userId,
                                            mPlaylistId);
                                }
                                GetCustomPlayListAPI.GetCustomPlayListResponse resp = (GetCustomPlayListAPI.GetCustomPlayListResponse) response;
                                List<CategoryStoryResponseDTO> dtos = resp
                                        .getCustomPlayList();
                                if (dtos != null && dtos.size() > 0) {
                                    db.insertMyCustomStorys(
                                            userId,
                                            mPlaylistId,
                                            dtos,
                                            true);
                                }
                            }
                            // Posted on success and failure alike, so the spinner always stops and
                            // the list shows whatever the database now holds.
                            mHandler.sendEmptyMessage(MSG_UPDATE);
                        }
                    });
                    BBStoryRestClient.execute(api);
                } else {
                    List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(ILoginService.getIntance().getLastUserId(), mPlaylistId);
                    final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(
                            AppSystem.getInstance().getAppId(), mPlaylistName, mPlaylistId, entities);
                    new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                        @Override
                        public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                            if (response != null && response.getStatus()) {
                                CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
                                // The server assigns a new playlist id. The playlist's type row
                                // and every story row move from the old id to that id, and the
                                // field follows, so later fetches, deletes and plays use the
                                // server id.
                                dbService.updateMyStoryType(ILoginService.getIntance()
                                        .getLastUserId(), api.getOldPlayListId(), resp.getPlayId(), 1);
                                MyCustomStorysDBService db = new MyCustomStorysDBService(
                                        mContext);
                                db.updateStoryPlayListId(ILoginService.getIntance()
                                        .getLastUserId(), api.getOldPlayListId(), resp.getPlayId());
                                mPlaylistId = resp.getPlayId();
                            }
                            mHandler.sendEmptyMessage(MSG_UPDATE);
                        }
                    });
                    BBStoryRestClient.execute(api);
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A full refresh: uploaded rows are replaced by the server's list.
        getCustomStoryListFromService(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Passes MSG_SYNC (2) as the type, so fetched stories are inserted without first deleting
        // the cached uploaded rows.
        getCustomStoryListFromService(MSG_SYNC);
    }

    @Override
    public String getNavigationTag() {
        return "tag0_my_story";
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can arrive before the view has set the adapter; any message that comes
            // before then is dropped.
            if (mAdapter != null) {
                switch (msg.what) {
                    case LISTUPDATE:
                        mAdapter.notifyDataSetChanged();
                        break;
                    case MSG_ERROR:
                        Context context = getActivity();
                        if (context != null) {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.playlist_get_error_msg),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Network callbacks reload from the database here, then close the
                    // pull-to-refresh spinner.
                    case MSG_UPDATE:
                        initCacheCustomStoryList();
                        mListViewControl.onRefreshComplete();
                        break;
                    // Runs a full replace-style fetch, the same as pulling down.
                    case MSG_SYNC:
                        getCustomStoryListFromService(0);
                        break;
                    case DELETE_SUS:
                        // msg.obj was set from myOperateStory when the delete response arrived.
                        // The database row is removed only now, after the server has accepted the
                        // delete.
                        StoryExpandDTO story = (StoryExpandDTO) msg.obj;
                        db.deleteUploadCustomStory(ILoginService.getIntance()
                                .getLastUserId(), mPlaylistId, story.getId());
                        initCacheCustomStoryList();
                        // The fragment may be detached by the time the message is handled, so the
                        // toast is only shown while an activity is present.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clears queued messages and drops the player listener, so no callback reaches the adapter
        // or the refresh view after the view is gone.
        mHandler.removeMessages(MSG_SYNC);
        mHandler.removeMessages(LISTUPDATE);
        mHandler.removeMessages(MSG_UPDATE);
        mHandler.removeMessages(MSG_ERROR);
        PlayController.getInstance().removePlayStateListener(
                mOnPlayStateListener);
        super.onDestroyView();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Positions include header rows. For example, with one header a press on position 3 gives
        // index 2; presses on a header, or beyond the list, return false.
        if (position >= mListView.getHeaderViewsCount()) {
            int index = position - mListView.getHeaderViewsCount();
            if (index < mStoryList.size()) {
                myOperateStory = mStoryList.get(index);
                // The dialog and its callbacks are built once and reused. The callbacks read
                // myOperateStory only when a button is pressed, so each press acts on the latest
                // long-pressed story.
                if (mStoryDialog == null) {
                    mStoryDialog = new StoryOperateDialog(getActivity());
                    mStoryDialog
                            .setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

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
                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                return true;
            }
        }

        return false;
    }

    /**
     * 加入其他播放列表
     */
    private void AddToOtherPlayList() {
        // The move dialog is reused, but it is given the current story and playlist id every time
        // and refreshed before being shown.
        if (moveDialog == null) {
            moveDialog = new StoryMoveDialog(getActivity());
        }
        moveDialog
                .setStoryExpandDTO(myOperateStory);
        moveDialog.setCurPlayListId(mPlaylistId);
        moveDialog.forseRefresh();
        moveDialog.show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_story);
        builder.setMessage(R.string.delete_story_msg);
        builder.setNegativeButton(R.string.string_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.string_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete only starts when the user confirms; cancel just closes the
                        // dialog.
                        deleteStoryFromServer();
                    }
                });
        builder.show();
    }

    private void deleteStoryFromServer() {
        myOperateStory.getId();
        String userId = ILoginService.getIntance().getLastUserId();
        // A story that exists only as a local, un-uploaded row is deleted from the database
        // directly, with no network call.
        StoryExpandDTO dto = db.queryUnUploadCustomStory(userId, mPlaylistId, myOperateStory.getId());
        if (dto != null) {
            db.deleteUnUploadCustomStory(userId, mPlaylistId, myOperateStory.getId());
            initCacheCustomStoryList();
            Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
        } else {
            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
                        Toast.LENGTH_SHORT).show();
            } else {
                // The delete API takes a list of ids; here it always holds just the one selected
                // story.
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(myOperateStory.getId());
                DeleteMyCustomListStoryAPI api = new DeleteMyCustomListStoryAPI(mPlaylistId, ids);
                new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        // On success the handler does the database delete and reload on its own
                        // thread. msg.obj takes myOperateStory as it is when the response arrives.
                        // On failure the server's display message is shown, if an activity is
                        // still attached.
                        if (response != null && response.getStatus()) {
                            Message msg = Message.obtain();
                            msg.obj = myOperateStory;
                            msg.what = DELETE_SUS;
                            mHandler.sendMessage(msg);
                        } else {
                            Context context = getActivity();
                            if (context != null) {
                                Toast.makeText(context, displayErrMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                BBStoryRestClient.execute(api);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Same header offset as the long press. The row's story is handed to PayManager, which
        // calls sucess once the story may be played.
        if (position >= mListView.getHeaderViewsCount()) {
            final int myPosition = position - mListView.getHeaderViewsCount();
            final StoryExpandDTO dto = mStoryList.get(myPosition);
            if (dto != null) {
                PayManager.getInstance().storyPlayDeal(
                        getActivity(),
                        dto.getCategoryId(),
                        dto.getName(),
                        dto.getCoverUrl(),
                        dto.getId(),
                        dto.getMediaType(),
                        new PayManager.PayVerify() {
                            @Override
                            public void sucess() {
                                // Media type 0 plays audio: the controller is told the queue is
                                // this custom playlist, under the intent's typeName (or "" if
                                // there is no intent), and the audio player screen opens.
                                if (dto.getMediaType() == 0) {
                                    PlayControllerDTO playDto = new PlayControllerDTO();
                                    playDto.setId(dto.getId());
                                    playDto.setMediaFileName(null);
                                    playDto.setMediaType(dto
                                            .getMediaType());
                                    playDto.setMediaUrl(dto.getMediaUrl());
                                    playDto.setName(dto.getName());
                                    playDto.setCategoryId(dto
                                            .getCategoryId());
                                    String tName;
                                    if (getActivity().getIntent() == null) {
                                        tName = "";
                                    } else {
                                        tName = getActivity().getIntent().getStringExtra("typeName");
                                    }
                                    PlayController.getInstance().setPlayListInfo(
                                            PlayListUtil.PlayListType.customPlaylist,
                                            mPlaylistId,
                                            tName, 0);
                                    PlayController.getInstance().play(playDto,
                                            false);
                                    AudioPlayActivity.startActivity(mContext);
                                } else if (dto.getMediaType() == 1) {
                                    PlayControllerDTO playDto = new PlayControllerDTO();
                                    playDto.setId(dto.getId());
                                    playDto.setMediaFileName(null);
                                    playDto.setMediaType(dto
                                            .getMediaType());
                                    playDto.setMediaUrl(dto.getMediaUrl());
                                    playDto.setName(dto.getName());
                                    playDto.setCategoryId(dto
                                            .getCategoryId());
                                    String tName;
                                    if (getActivity().getIntent() == null) {
                                        tName = "";
                                    } else {
                                        tName = getActivity().getIntent().getStringExtra("typeName");
                                    }
                                    PlayController.getInstance().setPlayListInfo(
                                            PlayListUtil.PlayListType.customPlaylist,
                                            mPlaylistId,
                                            tName, 0);
                                    PlayController.getInstance().play(playDto,
                                            false);
                                    VideoActivity.startActivity(getActivity(),
                                            playDto, VideoActivity.VideoPlayMode.COMBINE);
                                } else if (dto.getMediaType() == 2) {
                                    ImageTextShowActivity
                                            .startImageTextShowActivity(
                                                    getActivity(), dto.getId());
                                } else {
                                    Toast.makeText(mContext, R.string.not_support,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }
    }

    public static void forceRefreshLocal() {

    }

    public static void forceRefresh() {

    }
}
