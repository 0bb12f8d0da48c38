/*
 * Lets the user pick one of their own playlists, or create a new one, and adds the current story
 * to it. The choices come from the local database: each non-system playlist with an id, except the
 * current one, followed by one trailing entry for adding a new list; the adapter reports taps
 * through select and addNew. On OK the story is written locally first and then sent to the server,
 * either by creating the playlist with its stories or by appending to one already uploaded, and
 * the local row is removed if the request fails. Set the story with setStoryExpandDTO before OK is
 * pressed.
 */
package com.jh.mvp.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.my.adapter.StoryMoveDialogAdapter;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.AppendStoryEntriesToList;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.entity.PlayListSelectDTO;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.AddStoryToExtPlayListAPI;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.jh.mvp.story.entity.CategoryStoryResponseDTO;
import com.jh.mvp.video.util.Utils;
import com.pelmedor.gold.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class StoryMoveDialog extends Dialog implements android.view.View.OnClickListener {
    private Button buttonOK;
    private Button buttonCancle;
    private ListView listView;
    private MyCustomStorysDBService dbService;
    private StoryMoveDialogAdapter adapter;
    private List<PlayListSelectDTO> dtos;
    private Activity mContext;
    /**
     * Index in dtos of the selected playlist, or -1 when none; every refresh resets it because
     * indexes from the old list do not match the new one.
     */
    private int oldPos = -1;
    /**
     * Story to add; read when OK is pressed.
     */
    private CategoryStoryResponseDTO mDto;
    private MyDbService mDbService;
    /**
     * Playlist the story already belongs to; getCustomPlayListFromDB leaves it out of the choices.
     */
    private String curPlayListId;

    public StoryMoveDialog(Activity context) {
        this(context, R.style.dialog_style);
    }

    public StoryMoveDialog(Activity context, int theme) {
        super(context, theme);
        setCancelable(true);
        mContext = context;
        dbService = new MyCustomStorysDBService(mContext);
        mDbService = new MyDbService(mContext);

        setContentView(R.layout.dialog_story_move);
        listView = (ListView) findViewById(R.id.story_move_listview);
        buttonOK = (Button) findViewById(R.id.story_move_ok);
        buttonCancle = (Button) findViewById(R.id.story_move_cancle);

        Display display = mContext.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams param = getWindow().getAttributes();
        // Height is two thirds of the display, e.g. 1920 pixels gives 1280; the width is not
        // changed here.
        param.height = display.getHeight() * 2 / 3;
        param.gravity = Gravity.CENTER;

        getWindow().setAttributes(param);

        dtos = new ArrayList<PlayListSelectDTO>();
        adapter = new StoryMoveDialogAdapter(context, dtos);
        adapter.setStoryMoveDeal(new StoryMoveDialogAdapter.StoryMoveDeal() {

            @Override
            public void select(int pos) {
                // Single choice: the previous row is cleared before the new one is marked, and the
                // size check skips an old index that no longer fits the list.
                if (oldPos != -1 && oldPos < dtos.size()) {
                    dtos.get(oldPos).setSelected(false);
                }
                dtos.get(pos).setSelected(true);
                oldPos = pos;

                adapter.notifyDataSetChanged();
            }

            @Override
            public void addNew() {
                // Opens the name dialog and closes this one; addMyStoryType refreshes this
                // dialog's list when it finishes.
                AddNewPlayList();
                dismiss();
            }
        });
        listView.setAdapter(adapter);
        // Loads choices now, while curPlayListId is still null, so no playlist is excluded until a
        // later refresh.
        forseRefresh();
        buttonCancle.setOnClickListener(this);
        buttonOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.story_move_ok) {
            // Nothing selected yet: warn and keep the dialog open.
            if (oldPos == -1) {
                Toast.makeText(mContext, R.string.playlist_noselect, Toast.LENGTH_SHORT).show();
            } else {
                // Dismisses right away without waiting for the server reply.
                addStoryToCustomPlayList();
                dismiss();
            }
        } else if (arg0.getId() == R.id.story_move_cancle) {
            dismiss();

        }
    }

    /**
     * Adds mDto to the selected playlist. A story already stored there for this user is refused
     * with a toast, using the picture wording when the media type is 2. The story is inserted
     * locally before any request, and with no network nothing more happens, so the local row
     * stays. With a network, the playlist's upload check decides which request is sent.
     */
    private void addStoryToCustomPlayList() {
        final String userId = ILoginService.getIntance().getLastUserId();
        final String playListId = dtos.get(oldPos).getPlaylistId();
        CategoryStoryResponseDTO dto = dbService.queryMyCustomStory(userId, mDto.getId(), playListId);
        if (dto != null) {
            if (mDto != null && mDto.getMediaType() == 2) {
                Toast.makeText(mContext, R.string.add_story_picture_exit, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.add_story_exit, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        dbService.insertMyCustomStory(userId, playListId, mDto, false);
        if (NetworkUtils.isNetworkAvaliable(mContext)) {
            ViewUtil.showProgressView(mContext, R.string.add_story_custom_playlist);
            // 判断是不是要上传我的故事列表
            final MyDbService db = new MyDbService(mContext);
            // A playlist not yet on the server is created together with the story entries read for
            // it, which are queried after the insert above.
            boolean isadded = db.checkPlayListIsUpload(userId, playListId);
            if (!isadded) {
                // 新建列表
                List<UpdateStoryEntity> updateStoryEntities = db.getUpdateStoryEntities(userId, playListId);
                final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), dtos.get(oldPos).getPlaylistName(), playListId, updateStoryEntities);
                new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {


                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        // A null response or a false status both delete the unsent story row,
                        // undoing the local insert.
                        if (response != null) {
                            CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
                            // On success the server playlist id replaces the local one in both the
                            // playlist table and the story rows, so later lookups use the server
                            // id.
                            if (resp.getStatus()) {

                                // 新类型的信息能上传成功。修改信息
                                db.updateMyStoryType(userId, api.getOldPlayListId(), resp.getPlayId(), 1);
                                dbService.updateStoryPlayListId(userId, api.getOldPlayListId(), resp.getPlayId());
                                Toast.makeText(mContext, R.string.add_story_success, Toast.LENGTH_SHORT).show();

                            } else {
                                // 失败, 表示新队列创建失败了
                                dbService.deleteUnUploadCustomStory(userId, playListId, mDto.getId());
                                Toast.makeText(mContext, R.string.add_story_fail, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 请求接口异常
                            dbService.deleteUnUploadCustomStory(userId, playListId, mDto.getId());
                            Toast.makeText(mContext, R.string.add_story_fail, Toast.LENGTH_SHORT).show();
                        }
                        // The progress view is hidden on every outcome of this callback.
                        ViewUtil.dimissProgressView(mContext);
                    }
                });
                BBStoryRestClient.execute(api);
            } else {
                // Playlist already on the server: append only this story, with order 0.
                List<AppendStoryEntriesToList> entriesToLists = new ArrayList<AppendStoryEntriesToList>();
                AppendStoryEntriesToList entriesToList = new AppendStoryEntriesToList();
                entriesToList.setOrder(0);
                entriesToList.setStoryId(mDto.getId());
                entriesToLists.add(entriesToList);
                AddStoryToExtPlayListAPI api = new AddStoryToExtPlayListAPI(AppSystem.getInstance().getAppId(), playListId, entriesToLists);
                new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        // Success marks the local row as uploaded; failure deletes it, so a
                        // rejected story is not left in the local list.
                        if (response != null && response.getStatus()) {
                            dbService.updateStoryUploadStatus(userId, playListId, mDto.getId(), true);
                            if (mDto != null && mDto.getMediaType() == 2) {
                                Toast.makeText(mContext, R.string.add_story_picture_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, R.string.add_story_success, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            dbService.deleteUnUploadCustomStory(userId, playListId, mDto.getId());
                            if (mDto != null && mDto.getMediaType() == 2) {
                                Toast.makeText(mContext, R.string.add_story_picture_fail, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, R.string.add_story_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                        ViewUtil.dimissProgressView(mContext);
                    }
                });
                BBStoryRestClient.execute(api);
            }
        }
    }

    /**
     * Reloads the choices and clears the selection; getCustomPlayListFromDB always returns at
     * least the trailing add-new entry, so the list is replaced on every call.
     */
    public void forseRefresh() {
        oldPos = -1;
        List<PlayListSelectDTO> ds = getCustomPlayListFromDB();
        if (ds != null && ds.size() > 0) {
            dtos.clear();
            dtos.addAll(ds);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A playlist is kept when isSystem is 0, its id is non-empty and it differs from
     * curPlayListId; a null or empty curPlayListId excludes nothing. One entry with the playlist
     * flag false is always appended last.
     */
    private List<PlayListSelectDTO> getCustomPlayListFromDB() {
        List<PlayListSelectDTO> dtos = new ArrayList<PlayListSelectDTO>();
        MyDbService dbService = new MyDbService(mContext);
        List<ExtPlayList> storyTypes = dbService.getMyStoryTypes(ILoginService.getIntance().getLastUserId());
        if (storyTypes != null && storyTypes.size() > 0) {
            for (ExtPlayList extPlayList : storyTypes) {
                if (extPlayList.getIsSystem() == 0
                        && !TextUtils.isEmpty(extPlayList.getId()) && (TextUtils.isEmpty(curPlayListId) || !curPlayListId.equals(extPlayList.getId()))) {
                    PlayListSelectDTO dto = new PlayListSelectDTO();
                    dto.setPlayList(true);
                    dto.setPlaylistId(extPlayList.getId());
                    dto.setPlaylistName(extPlayList.getName());
                    dtos.add(dto);
                }
            }
        }
        PlayListSelectDTO dto = new PlayListSelectDTO();
        dto.setPlayList(false);
        dtos.add(dto);
        return dtos;
    }

    /**
     * Shows the name dialog, sized and centred below. OK refuses blank names and names already
     * listed; a valid name is stored locally under a time-based id and then sent to the server.
     */
    private void AddNewPlayList() {
        final MyStoryTypeCreateDialog dialog = new MyStoryTypeCreateDialog(mContext);
        dialog.setCancleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOKClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank or whitespace-only names are refused and the name dialog stays open.
                if (TextUtils.isEmpty(dialog.getNewName())
                        || TextUtils.isEmpty(dialog.getNewName().trim())) {
                    Utils.showToast(mContext, R.string.create_extplaylist_name_empty);
                    return;
                }
                // Compared without trimming, so " a" and "a" count as different; the trailing
                // entry's missing name never matches a non-blank name.
                for (PlayListSelectDTO dto : dtos) {
                    // 如果有重复的，直接提示不能创建
                    if (TextUtils.equals(dto.getPlaylistName(), dialog.getNewName())) {
                        Utils.showToast(mContext, R.string.create_extplaylist_exist);
                        return;
                    }
                }
                long curTime = System.currentTimeMillis();
                // Local id built from the current millisecond count, replaced by the server id
                // once creation succeeds.
                final String createId = "MyCreate" + curTime;
                ExtPlayList ext = new ExtPlayList();
                ext.setCount(0);
                ext.setId(createId);
                ext.setIsSystem(0);
                ext.setIsUpload(0);
                ext.setName(dialog.getNewName());
                // Inserted before any request, so with no network the new playlist still appears
                // after the refresh.
                mDbService.insertMyStoryType(ext, ILoginService.getIntance().getLastUserId());
                addMyStoryType(dialog.getNewName(), createId);
                dialog.dismiss();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        int w = (int) mContext.getResources().getDimension(R.dimen.padding_large);
        // Width is the screen width minus padding_large on each side, e.g. 1080 - 2 * 32 = 1016
        // pixels.
        wmlp.width = screenWidth - w * 2;
        dialog.getWindow().setAttributes(wmlp);
        dialog.show();
    }

    /**
     * Creates the playlist on the server with no stories. Success swaps the local id for the
     * server id; failure deletes the local row and shows a toast. Each branch refreshes the list,
     * and offline the local row is kept.
     */
    private void addMyStoryType(String typeName, final String typeId) {
        if (NetworkUtils.isNetworkAvaliable(mContext)) {
            ViewUtil.showProgressView(mContext, R.string.playlist_add_new);
            CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), typeName, typeId, null);
            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    if (response != null && response.getStatus()) {
                        CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
                        // 新类型的信息能上传成功。修改信息
                        mDbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(), typeId, resp.getPlayId(), 1);

                        forseRefresh();
                    } else {
                        // 失败, 表示新队列创建失败了
                        mDbService.deleteMyStoryType(typeId, ILoginService.getIntance().getLastUserId());
                        Utils.showToast(mContext, R.string.create_extplaylist_error);
                        forseRefresh();
                    }
                    ViewUtil.dimissProgressView(mContext);
                }
            });
            BBStoryRestClient.execute(api);
        } else {
            forseRefresh();
        }
    }

    public void setStoryExpandDTO(CategoryStoryResponseDTO dto) {
        mDto = dto;
    }

    public void setCurPlayListId(String curPlayListId) {
        this.curPlayListId = curPlayListId;
    }

}
