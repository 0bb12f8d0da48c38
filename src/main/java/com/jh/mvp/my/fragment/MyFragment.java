/*
 * Shows the signed-in user's avatar and nickname, a pull-to-refresh list of story categories and a
 * record button. Categories are always shown from the local database for the last user id:
 * initCacheStoryTypes reads them, appends an "add" row and refreshes the adapter, and
 * getStoryTypesFromService fetches the server list, stores it and re-reads the cache. Creating,
 * renaming and deleting custom categories write the database and call the server, then re-read the
 * cache; rename and delete reach mHandler as messages posted from the long-press sheet. The static
 * reFreshing flag is cleared by each cache read and set in onPause, and it decides whether
 * onResume reloads. The record button opens a dialog that starts recording or upload screens.
 */
package com.jh.mvp.my.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.BasicResponse.APIFinishCallback;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.MyStoryTypeCreateDialog;
import com.jh.mvp.common.view.MyStoryTypeEditDialog;
import com.jh.mvp.common.view.RecordTypeSelectDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.Mode;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.adapter.MyFragmentAdapter;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.my.net.DeleteExtPlaylistAPI;
import com.jh.mvp.my.net.GetExtPlaylistsAPI;
import com.jh.mvp.my.net.UpdateExtPlaylistAPI;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.jh.mvp.record.activity.LocalAudiosActivity;
import com.jh.mvp.record.activity.LocalVideosActivity;
import com.jh.mvp.record.activity.RecordAudioActivity;
import com.jh.mvp.record.activity.RecordTextActivity;
import com.jh.mvp.videorecoder.VideoCamera;
import com.pelmedor.gold.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面--我的故事
 */
public class MyFragment extends BaseFragment implements OnRefreshListener2<ListView>, OnItemClickListener, OnItemLongClickListener, OnClickListener {

    /**
     * Handler message that only redraws the list from the data it already holds.
     */
    private static final int MSG_ERROR = 0x1;

    /**
     * Local category cache; every call in this class passes ILoginService's last user id, so rows
     * of different users stay apart.
     */
    private MyDbService dbService;
    private MyFragmentAdapter mAdapter;
    private RefreshableListView mListViewControl;
    private ListView mListView;
    private TextView titleView;
    private Activity mContext;
    private Handler mHandler;
    private String errorMsg = null;

    /**
     * Rename and delete message codes; each message carries the tapped list position under the
     * bundle key "position", and the handler subtracts one from it to index myStoryList.
     */
    private static final int ITEM_NAME_UPDATE = 0x2;
    private static final int ITEM_NAME_DELETE = 0x3;

    /**
     * onActivityResult reloads the cache only for this request code together with RESULT_OK.
     */
    private static final int REQ_CODE_DETAIL = 100;

    /**
     * The same list instance is handed to MyFragmentAdapter, so it is always changed in place
     * (clear, addAll) and followed by notifyDataSetChanged, never replaced; its last element is
     * the synthetic "add" row.
     */
    private List<ExtPlayList> myStoryList;

    /**
     * 是否更新了故事列表
     */
    private boolean isUpdateStoryList;
    /**
     * 创建分类dialog
     */
    private MyStoryTypeCreateDialog createTypeDialog;
    /**
     * 修改故事分类dialog
     */
    private MyStoryTypeCreateDialog updateTypeDialog;

    /**
     * Header views, filled from UserInfo both in onCreateView and again in onResume when a reload
     * is due.
     */
    private ImageView headView;
    private TextView userNameView;
    private ImageView recordView;
    private TextView recordTitleView;

    // 保存视频和音频录音的允许的最小可用空间大小
    private long RECORD_AVALIABLE_BYTES = 100 * 1024 * 1024; // 默认100M

    /**
     * 判断是否重新加载界面
     */
    private static boolean reFreshing = true;

    /**
     * 选择上传或录制方式
     */
    private RecordTypeSelectDialog dialog;

    /**
     * Fixed tag that identifies this fragment as the "my" tab.
     */
    @Override
    public String getNavigationTag() {
        return "tag0_my";
    }

    /**
     * Order matters: the context is needed by MyDbService, the database service must exist before
     * old cache rows for the last user are dropped, and the handler is created here so it exists
     * before any dialog can post to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        dbService = new MyDbService(mContext);
        // Drops stale category cache for the last user id before anything reads it.
        dbService.deleteOldCache(ILoginService.getIntance().getLastUserId());
        // 每次启动是都去同步我的故事列表
        StoryOperateUtils.synOffLinExtPlayLists();

        // The Handler is built on the thread running onCreate, the main thread, so rename and
        // delete messages are handled on the UI thread where dialogs may be shown.
        initMyHandle();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and returned as the fragment view; only the centre title of
        // the shared top bar stays visible.
        View view = inflater.inflate(R.layout.fragment_my, null);
        view.findViewById(R.id.topnav_left_area).setVisibility(View.GONE);
        view.findViewById(R.id.topnav_right_area).setVisibility(View.GONE);
        view.findViewById(R.id.topnav_left_separator).setVisibility(View.GONE);
        view.findViewById(R.id.topnav_right_separator).setVisibility(View.GONE);
        view.findViewById(R.id.topnav_center_area).setVisibility(View.VISIBLE);

        headView = (ImageView) view.findViewById(R.id.my_fragment_heandphoto);
        userNameView = (TextView) view.findViewById(R.id.my_fragment_username);
        recordView = (ImageView) view.findViewById(R.id.my_fragment_record);
        recordTitleView = (TextView) view.findViewById(R.id.my_fragment_record_title);

        headView.setOnClickListener(this);
        recordView.setOnClickListener(this);

        // UserInfo can be null, for example before login, in which case avatar and nickname keep
        // their layout defaults; empty fields are skipped the same way.
        UserInfo mUser = BBStoryApplication.getInst().getUserInfo();
        if (mUser != null) {
            if (!TextUtils.isEmpty(mUser.getmHeadPicUrl())) {
                // The stored head picture value is formatted into the public original-image URL
                // pattern before loading.
                String photoUri = String.format(UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH, mUser.getmHeadPicUrl());
                PhotoManager.getInstance().loadPhoto(headView, photoUri, PhotoManager.DefaultPhotoType.categoryPhoto, PhotoManager.PhotoShapeType.fillet);
            }
            if (!TextUtils.isEmpty(mUser.getmNickName())) {
                userNameView.setText(mUser.getmNickName());
            }

        }

        titleView = (TextView) view.findViewById(R.id.topnav_center_area_txt);
        titleView.setText(getString(R.string.tab_my_ower));
        mListViewControl = (RefreshableListView) view.findViewById(R.id.tab_my_listview);
        mListView = mListViewControl.getRefreshableView();
        // Only the pull-down gesture is enabled, so refreshes come through onPullDownToRefresh.
        mListViewControl.setMode(Mode.PULL_DOWN_TO_REFRESH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);
        // Created here, before the adapter, because the adapter keeps this exact list.
        myStoryList = new ArrayList<ExtPlayList>();

        mAdapter = new MyFragmentAdapter(mContext, myStoryList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Cached categories are shown first so the list is filled at once; the server is asked
        // only when CacheRefreshManager reports that a refresh is due.
        initCacheStoryTypes();
        if (CacheRefreshManager.getInstance().needRefresh_My()) {
            getStoryTypesFromService();
        }
        return view;
    }

    /**
     * Creates the handler that turns long-press choices into the rename dialog or a delete call.
     */
    private void initMyHandle() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ERROR:
                        mAdapter.notifyDataSetChanged();
                        break;
                    // The rename dialog is built once on first use and then reused; its listeners
                    // read getOldName and getNewName from the dialog at click time.
                    case ITEM_NAME_UPDATE:
                        final int position = msg.getData().getInt("position");
                        if (updateTypeDialog == null) {
                            updateTypeDialog = new MyStoryTypeCreateDialog(mContext);

                            updateTypeDialog.setDialogTitle(getString(R.string.update_extplaylist_title));
                            updateTypeDialog.setDialogEditHit(getString(R.string.update_extplaylist_hint));

                            updateTypeDialog.setCancleClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    updateTypeDialog.dismiss();
                                }
                            });
                            updateTypeDialog.setOKClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The empty check looks at the untrimmed text.
                                    if (TextUtils.isEmpty(updateTypeDialog.getNewName())) {
                                        // 提示不能为空
                                        Toast.makeText(mContext, getString(R.string.update_extplaylist_name_empty), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // 和原来没有改变
                                        if (!TextUtils.isEmpty(updateTypeDialog.getOldName()) && updateTypeDialog.getOldName().equals(updateTypeDialog.getNewName().trim())) {
                                            // A name that, after trimming, equals the old one
                                            // changes nothing, so the dialog just closes without a
                                            // request.
                                            updateTypeDialog.dismiss();
                                        } else {
                                            // 判断是否和所有的故事类型名冲突
                                            for (ExtPlayList dto : myStoryList) {
                                                // Exact, case-sensitive match against every row,
                                                // including system rows and the "add" row; on a
                                                // clash the dialog stays open so the user can edit
                                                // the name.
                                                if (dto.getName().equals(updateTypeDialog.getNewName())) {
                                                    Toast.makeText(mContext, getString(R.string.update_extplaylist_exist), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            // 服务端更新故事分类
                                            updateMyStoryType(updateTypeDialog.getOldName(), updateTypeDialog.getNewName());
                                            // Both the rename request and the list fetch run
                                            // asynchronously and their completion order is not
                                            // fixed; each successful completion re-reads the
                                            // cache.
                                            isUpdateStoryList = true;
                                            getStoryTypesFromService();
                                            updateTypeDialog.dismiss();
                                        }
                                    }
                                }
                            });
                            // 设置dialog大小
                            WindowManager.LayoutParams wmlp;
                            DisplayMetrics dm;
                            dm = new DisplayMetrics();
                            // The dialog width is the screen width minus padding_large on each
                            // side, e.g. 1080 px screen and 32 px padding give 1080 - 64 = 1016
                            // px.
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int screenWidth = dm.widthPixels;
                            wmlp = updateTypeDialog.getWindow().getAttributes();
                            wmlp.gravity = Gravity.CENTER;
                            int w = (int) getResources().getDimension(R.dimen.padding_large);
                            wmlp.width = screenWidth - w * 2;
                            updateTypeDialog.getWindow().setAttributes(wmlp);
                        }
                        // List positions are one ahead of list indexes, so position 5 prefills the
                        // name at index 4, the first custom category after the four system rows.
                        updateTypeDialog.setEditText(myStoryList.get(position - 1).getName());
                        updateTypeDialog.show();
                        break;
                    case ITEM_NAME_DELETE:
                        // Same one-based offset as rename: position 5 deletes the category at
                        // index 4, identified by its id.
                        int pos = msg.getData().getInt("position");
                        // 删除分类
                        deleteMyStoryType(myStoryList.get(pos - 1).getId());
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Reloads only when reFreshing is true: onCreateView's cache read clears it, so the first
     * resume after view creation skips the reload, and every onPause sets it so later resumes
     * reload header and list.
     */
    @Override
    public void onResume() {
        if (reFreshing) {
            UserInfo mUser = BBStoryApplication.getInst().getUserInfo();
            if (mUser != null) {
                if (!TextUtils.isEmpty(mUser.getmHeadPicUrl())) {
                    String photoUri = String.format(UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH, mUser.getmHeadPicUrl());
                    PhotoManager.getInstance().loadPhoto(headView, photoUri, PhotoManager.DefaultPhotoType.categoryPhoto, PhotoManager.PhotoShapeType.fillet);
                }
                if (!TextUtils.isEmpty(mUser.getmNickName())) {
                    userNameView.setText(mUser.getmNickName());
                }

            }

            initCacheStoryTypes();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Marks the next onResume as needing a reload; the flag is static and therefore shared by
        // every instance of this fragment.
        reFreshing = true;
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

    }

    /**
     * Long press opens a bottom sheet offering rename or delete and consumes the event, so the list
     * does not also handle it as a normal click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
        // 前4个为系统类型的分类 无法修改和删除
        // 最后一个为添加分类
        if (position == 1 || position == 2 || position == 3 || position == 4 || position == myStoryList.size()) {
            // Positions 1 to 4 are the system categories and position size() is the "add" row, so
            // these return false and get no edit sheet.
            return false;
        } else {
            // A new edit sheet is built per long press; the final position is captured by its
            // listeners and passed on in the handler messages.
            final MyStoryTypeEditDialog dialog = new MyStoryTypeEditDialog(mContext);
            dialog.setCancleClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setUpdateClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 修改分类的提示框
                    Message message = new Message();
                    // Rename is handed to the handler instead of being shown here; the message
                    // runs after this click finishes, once the sheet has been dismissed.
                    message.what = ITEM_NAME_UPDATE;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                    dialog.dismiss();
                }
            });
            dialog.setDeleteClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The sheet closes first and a confirmation dialog follows; deletion only
                    // starts from its positive button.
                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.record_back_prop_title);
                    builder.setMessage(getString(R.string.play_list_delete_confirm));

                    builder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 删除分类
                            Message message = new Message();
                            // The delete message carries the same captured position, resolved to
                            // an id only when the handler runs.
                            message.what = ITEM_NAME_DELETE;
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
            // 设置dialog
            Window window = dialog.getWindow();
            // The sheet is anchored to the bottom of the window with the bottom enter and exit
            // animation.
            window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            window.setWindowAnimations(R.style.dialog_bottom_enterandout);
            dialog.show();
            return true;
        }
    }

    /**
     * Maps list position to myStoryList index position - 1; e.g. with six rows (four system, one
     * custom, "add"), positions 1 to 4 open the system lists, 5 opens the custom list and 6 opens
     * the create dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int postion, long id) {
        // Positions above the list size are ignored, so the index position - 1 is within the list
        // for positions from 1 up.
        if ((myStoryList != null) && (myStoryList.size() >= postion)) {

            ExtPlayList ext = myStoryList.get(postion - 1);
            if (postion == 1) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myPublish, ext.getId(), ext.getName());
            } else if (postion == 2) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCollect, ext.getId(), ext.getName());
            } else if (postion == 3) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myDownload, ext.getId(), ext.getName());
            } else if (postion == 4) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myRecentPlay, ext.getId(), ext.getName());
            } else if (postion == myStoryList.size()) {
                // The create dialog is built on first use and reused for later taps.
                if (createTypeDialog == null) {
                    createTypeDialog = new MyStoryTypeCreateDialog(mContext);

                    createTypeDialog.setCancleClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            createTypeDialog.dismiss();
                        }
                    });
                    createTypeDialog.setOKClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Rejects null, empty and whitespace-only names.
                            if (TextUtils.isEmpty(createTypeDialog.getNewName()) || TextUtils.isEmpty(createTypeDialog.getNewName().trim())) {
                                // 提示不能为空
                                Toast.makeText(mContext, getString(R.string.create_extplaylist_name_empty), Toast.LENGTH_SHORT).show();
                            } else {
                                // 判断是否和所有的故事类型名冲突
                                for (ExtPlayList dto : myStoryList) {
                                    // Duplicate check is exact and compares the untrimmed text
                                    // with every existing row, system rows included.
                                    if (dto.getName().equals(createTypeDialog.getNewName())) {
                                        Toast.makeText(mContext, getString(R.string.create_extplaylist_exist), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                // 服务端创建故事分类
                                long curTime = System.currentTimeMillis();
                                // A temporary local id "MyCreate" plus the current milliseconds,
                                // e.g. "MyCreate1700000000000"; isUpload 0 marks the row as not
                                // yet on the server until addMyStoryType swaps in the server id.
                                String createId = "MyCreate" + curTime;
                                ExtPlayList ext = new ExtPlayList();
                                ext.setCount(0);
                                ext.setId(createId);
                                ext.setIsSystem(0);
                                ext.setIsUpload(0);
                                ext.setName(createTypeDialog.getNewName());

                                // 先添加到数据库缓存
                                dbService.insertMyStoryType(ext, ILoginService.getIntance().getLastUserId());

                                // The row is stored before the network call, so it survives
                                // offline; addMyStoryType either confirms it with the server id or
                                // removes it on failure.
                                addMyStoryType(createTypeDialog.getNewName(), createId);
                                createTypeDialog.dismiss();
                            }
                        }
                    });
                    // 设置dialog大小
                    WindowManager.LayoutParams wmlp;
                    DisplayMetrics dm;
                    dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    wmlp = createTypeDialog.getWindow().getAttributes();
                    wmlp.gravity = Gravity.CENTER;
                    int w = (int) getResources().getDimension(R.dimen.padding_large);
                    wmlp.width = screenWidth - w * 2;
                    createTypeDialog.getWindow().setAttributes(wmlp);
                }
                // Cleared on every open because the dialog object is reused and would otherwise
                // keep the last text.
                createTypeDialog.setEditText("");
                createTypeDialog.show();

            } else {
                // Every remaining position between the system rows and the "add" row is a custom
                // category.
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCustom, ext.getId(), ext.getName());
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down always asks the server; getStoryTypesFromService also ends the refresh
        // indicator in every outcome.
        getStoryTypesFromService();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * 从数据库读取故事分类
     */
    private void initCacheStoryTypes() {
        // Clears reFreshing so the next onResume skips the reload until onPause sets it again.
        reFreshing = false;
        List<ExtPlayList> types = dbService.getMyStoryTypes(ILoginService.getIntance().getLastUserId());

        // Only lists with more than three rows are shown; a null or shorter result leaves the
        // current list untouched. The appended "add" row gets isSystem 2 and no id, which keeps it
        // apart from system (1) and custom (0) rows.
        if ((types != null) && (types.size() > 3)) {
            ExtPlayList ext = new ExtPlayList();
            ext.setName(getString(R.string.tab_my_add));
            ext.setIsSystem(2);
            types.add(ext);
            myStoryList.clear();
            myStoryList.addAll(types);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从服务端获取故事分类
     */
    private void getStoryTypesFromService() {
        // Offline: toast, stop the refresh indicator and return without marking the cache as
        // refreshed.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            mListViewControl.onRefreshComplete();
            return;
        }
        // The refresh is recorded before the request starts, so it counts even if the request
        // later fails.
        CacheRefreshManager.getInstance().refresh_My();
        // Shows the indicator also when the fetch was not started by a pull gesture.
        mListViewControl.setRefreshing();
        GetExtPlaylistsAPI api = new GetExtPlaylistsAPI(AppSystem.getInstance().getAppId());
        // The callback fills the cache from the server reply; the request itself starts with
        // BBStoryRestClient.execute below.
        BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                if ((response != null) && response.getStatus()) {
                    GetExtPlaylistsAPI.MyGetExtPlaylistsAPI resp = (GetExtPlaylistsAPI.MyGetExtPlaylistsAPI) response;
                    List<ExtPlayList> types = resp.getPlayLists();

                    // With three rows or fewer the database is left as is, but the cache is still
                    // re-read below.
                    if ((types != null) && (types.size() > 3)) {
                        for (int i = 0; i < types.size(); i++) {
                            // The first four server rows are the system categories and get
                            // position-based id prefixes, e.g. server id "7" at index 1 becomes
                            // "MyCollect_7"; indexes 0 to 3 get isSystem 1, the rest 0, and all
                            // are marked uploaded.
                            if (i == 0) {
                                types.get(i).setId("MySpeak_" + types.get(i).getId());
                            } else if (i == 1) {
                                types.get(i).setId("MyCollect_" + types.get(i).getId());
                            } else if (i == 2) {
                                types.get(i).setId("MyDownload_" + types.get(i).getId());
                            } else if (i == 3) {
                                types.get(i).setId("MyRecentPlay_" + types.get(i).getId());
                            }

                            if (i < 4) {
                                types.get(i).setIsSystem(1);
                            } else {
                                types.get(i).setIsSystem(0);
                            }
                            types.get(i).setIsUpload(1);
                        }
                        // Clears this user's previously synced rows before inserting the fresh
                        // list, so the server copy replaces them instead of adding duplicates.
                        dbService.deleteUploadMyStoryTypes(ILoginService.getIntance().getLastUserId());
                        dbService.insertMyStoryTypes(types, ILoginService.getIntance().getLastUserId());
                    }
                    // Runs on every successful reply, whether or not the database was rewritten.
                    initCacheStoryTypes();
                    isUpdateStoryList = false;
                }
                // The refresh indicator stops on success and failure alike.
                if (mListViewControl != null) {
                    mListViewControl.onRefreshComplete();
                }
            }

        });

        BBStoryRestClient.execute(api);
    }

    /**
     * 添加故事分类
     * 
     * @param typeName
     * @param typeId
     */
    private void addMyStoryType(final String typeName, final String typeId) {
        // Offline, the new row simply stays in the database under its temporary id with isUpload 0
        // and is shown from the cache.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            initCacheStoryTypes();
        } else {
            // A progress view covers the request and is dismissed in both result branches.
            ViewUtil.showProgressView(mContext, R.string.playlist_add_new);
            // A new category is sent with no story entities, only its name and temporary id.
            CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), typeName, typeId, null);
            BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    if ((response != null) && response.getStatus()) {
                        CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;

                        // 更新playlistId
                        dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(), typeId, resp.getPlayId(), 1);
                        // The temporary id has just been replaced by the server id with upload
                        // flag 1, so the reload shows the confirmed row.
                        initCacheStoryTypes();
                    } else {
                        // 删除刚才添加
                        dbService.deleteMyStoryType(typeId, ILoginService.getIntance().getLastUserId());
                        // On failure the temporary row inserted before the request is removed, so
                        // the cache does not keep a category the server rejected.
                        Toast.makeText(mContext, getString(R.string.create_extplaylist_error), Toast.LENGTH_SHORT).show();
                        initCacheStoryTypes();
                    }
                    ViewUtil.dimissProgressView(getActivity());
                }
            });

            BBStoryRestClient.execute(api);
        }
    }

    /**
     * 删除分类
     * 
     * @param playlistId
     */
    private void deleteMyStoryType(final String playlistId) {
        // Local-only categories are removed from the database at once; uploaded ones need a
        // successful server delete first.
        boolean isUpload = dbService.checkPlayListIsUpload(ILoginService.getIntance().getLastUserId(), playlistId);
        if (!isUpload) {
            dbService.deleteMyStoryType(playlistId, ILoginService.getIntance().getLastUserId());
            Toast.makeText(mContext, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            initCacheStoryTypes();
        } else {
            // Offline, deletion of an uploaded category stops with a toast and the row stays.
            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            DeleteExtPlaylistAPI api = new DeleteExtPlaylistAPI(AppSystem.getInstance().getAppId(), playlistId);
            BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    // Only a successful server delete removes the local row; a failed response
                    // leaves it without a message.
                    if ((response != null) && response.getStatus()) {
                        dbService.deleteMyStoryType(playlistId, ILoginService.getIntance().getLastUserId());
                        initCacheStoryTypes();
                    }
                }

            });

            BBStoryRestClient.execute(api);
        }
    }

    /**
     * 修改故事分类
     * 
     * @param oldName
     * @param newName
     */
    private void updateMyStoryType(final String oldName, final String newName) {
        // Renaming always requires network, even for categories that exist only locally.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The existing category id is looked up by its old name, so this relies on names being
            // unique per user, which the create and rename checks enforce.
            final String newTypeId = dbService.getTypeIdByTypeName(ILoginService.getIntance().getLastUserId(), oldName);
            boolean isUpload = dbService.checkPlayListIsUpload(ILoginService.getIntance().getLastUserId(), newTypeId);
            if (isUpload) {
                // An uploaded category is renamed on the server, and the local name changes only
                // after success.
                UpdateExtPlaylistAPI api = new UpdateExtPlaylistAPI(AppSystem.getInstance().getAppId(), newTypeId, newName);

                BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        if ((response != null) && response.getStatus()) {
                            dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(), newTypeId, newName);
                            initCacheStoryTypes();
                            Toast.makeText(getActivity(), R.string.update_extplaylist_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.update_extplaylist_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                });

                BBStoryRestClient.execute(api);
            } else {
                // A local-only category is instead created on the server under the new name,
                // sending the stories stored under its local id so they move with it.
                List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(ILoginService.getIntance().getLastUserId(), newTypeId);
                final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), newName, newTypeId, entities);
                BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        if ((response != null) && response.getStatus()) {
                            CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
                            // 更新playlistId
                            dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(), api.getOldPlayListId(), resp.getPlayId(), 1);

                            // 同步更新故事表的ExtPlaylistid
                            MyCustomStorysDBService db = new MyCustomStorysDBService(mContext);
                            // Stories stored under the old local id are moved to the server id, so
                            // they stay in the category after its id changes.
                            db.updateStoryPlayListId(ILoginService.getIntance().getLastUserId(), api.getOldPlayListId(), resp.getPlayId());
                            initCacheStoryTypes();
                            Toast.makeText(getActivity(), R.string.update_extplaylist_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.update_extplaylist_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                BBStoryRestClient.execute(api);
            }
        }
    }

    /**
     * 获取系统故事类型
     * 
     * @return
     */
    private List<ExtPlayList> getSystemStoryTypes() {
        // 我发布的 我收藏的 下载的 最近放过的
        List<ExtPlayList> storyTypes = new ArrayList<ExtPlayList>();
        // Builds the four fixed system rows in the order onItemClick expects (published,
        // collected, downloaded, recently played), each with count 0 and isSystem 1, using local
        // ids and string resources.
        ExtPlayList typeSpeak = new ExtPlayList();
        typeSpeak.setCount(0);
        typeSpeak.setId("tab_my_story");
        typeSpeak.setName(getString(R.string.tab_my_speak));
        typeSpeak.setIsSystem(1);
        storyTypes.add(typeSpeak);

        ExtPlayList typeCollect = new ExtPlayList();
        typeCollect.setCount(0);
        typeCollect.setId("tab_my_favorite");
        typeCollect.setName(getString(R.string.tab_my_collect));
        typeCollect.setIsSystem(1);
        storyTypes.add(typeCollect);

        ExtPlayList typeDowload = new ExtPlayList();
        typeDowload.setCount(0);
        typeDowload.setId("tab_download");
        typeDowload.setName(getString(R.string.tab_my_download));
        typeDowload.setIsSystem(1);
        storyTypes.add(typeDowload);

        ExtPlayList typeNewPlay = new ExtPlayList();
        typeNewPlay.setCount(0);
        typeNewPlay.setId("tab_my_play_list");
        typeNewPlay.setName(getString(R.string.tab_my_newplay));
        typeNewPlay.setIsSystem(1);
        storyTypes.add(typeNewPlay);

        return storyTypes;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Only a successful return from the detail request reloads the cached categories.
        if (Activity.RESULT_OK == resultCode && requestCode == REQ_CODE_DETAIL) {
            initCacheStoryTypes();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_fragment_heandphoto) {
            // The avatar opens the profile editor for a logged-in user and the login screen
            // otherwise.
            if (ILoginService.getIntance().isUserLogin()) {
                // 更新个人信息
                getActivity().startActivity(new Intent(getActivity(), InformationActivity.class));
            } else {
                // 登录
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else if (v.getId() == R.id.my_fragment_record) {
            // The record dialog is prepared on demand before being shown; later taps reuse it.
            initRecordTypeSelectPopup();
            dialog.show();
        }
    }

    /**
     * 录制方式
     * 
     */
    private void initRecordTypeSelectPopup() {
        // Built once; all five options and the outside tap first dismiss the dialog.
        if (dialog == null) {
            dialog = new RecordTypeSelectDialog(getActivity());
            // 录音
            dialog.setRecordAudioClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Recording needs at least RECORD_AVALIABLE_BYTES (100 × 1024 × 1024 =
                    // 104,857,600 bytes) free on external storage; e.g. 80 MB free is 83,886,080
                    // bytes, below the limit, so only a toast is shown.
                    File root = Environment.getExternalStorageDirectory();//需要存储卡根目录
                    long leftSize = Helpers.getAvailableBytes(root);// 剩余空间大小
                    if (leftSize < RECORD_AVALIABLE_BYTES) {
                        Toast.makeText(getActivity(), R.string.record_check, Toast.LENGTH_SHORT).show();
                    }else{
                        RecordAudioActivity.startRecordActivityByNew(getActivity());
                    }

                }
            });
            // 上传音频
            dialog.setUpLoadAudioClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Opens the local audio picker with these fixed arguments.
                    LocalAudiosActivity.startLocalAudiosActivity(getActivity(), 0, 98, null);
                }
            });
            // 录像
            dialog.setRecordVideoClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    File root = Environment.getExternalStorageDirectory();//需要存储卡根目录
                    long leftSize = Helpers.getAvailableBytes(root);// 剩余空间大小
                    // Same 104,857,600-byte free-space check as audio recording before the video
                    // camera starts.
                    if (leftSize < RECORD_AVALIABLE_BYTES) {
                        Toast.makeText(getActivity(), R.string.record_check, Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent(getActivity(), VideoCamera.class);
                        startActivity(intent);
                    }

                }
            });
            // 上传视频
            dialog.setUpLoadVideoClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Opens the local video picker with the same fixed arguments as the audio
                    // picker.
                    LocalVideosActivity.startLocalVideosActivity(getActivity(), 0, 98, null);

                }
            });
            // 上传图片
            dialog.setUpLoadPitureClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Picture upload opens the text-and-picture screen in new-item mode.
                    RecordTextActivity.startUploadPictureActivityByNew(getActivity());

                }
            });
            // Tapping outside the dialog dismisses it, and the extra outside-click listener
            // dismisses it as well.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOutSideClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
