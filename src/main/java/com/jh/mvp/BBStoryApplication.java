/*
 * Sets up the process-wide state of the app at start and keeps it in step with login changes.
 * onCreate builds the database services and attaches a global download listener. That listener
 * buffers progress in updateDowloadDBInfos and writes it to the download table only on every
 * twelfth progress callback or on success or failure. A local login broadcast drives
 * LoginReceiver, which clears per-user caches and posts MESSAGE_GET_USERINFOR to mHandler. The
 * handler then chains the server fetch, UPDATE_OR_INSERT_USER_INFO and SYNC_USER_INFO, so saving
 * and migrating user data happen in that order on the main thread. Network fetches for charged
 * items and category permissions run only when a network is available and store their results
 * locally before the matching in-memory caches are refreshed.
 */
package com.jh.mvp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.common.share.webservice.ShareAppIdServiceFromServer;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.mvp.category.db.AuthCategoryDBService;
import com.jh.mvp.category.db.EncryptedCategoryDBService;
import com.jh.mvp.category.entity.CategoryPermissionRetDTO;
import com.jh.mvp.category.net.CategoryPermissionAPI;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.push.MVPMessageHandler;
import com.jh.mvp.common.push.MVPMessageReceiver;
import com.jh.mvp.common.receiver.AlarmClock;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.more.net.UserGetUserInfoAPI;
import com.jh.mvp.my.entity.DownloadUpdateDTO;
import com.jh.mvp.mystory.db.DownloadDBService;
import com.jh.mvp.mystory.db.DownloadDataObserver;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.mystory.fragment.MyPlayListFragment;
import com.jh.mvp.mystory.fragment.MyStoryFragment;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.pay.db.MyPaySSIDBServices;
import com.jh.mvp.pay.net.GetAllChargedCategoryIdListAPI;
import com.jh.mvp.pay.net.GetAllChargedStoryIdListAPI;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.reflection.ContactReflection;
import com.jh.squareinterface.entry.AppEnvironment;
import com.jh.squareinterface.entry.IGetUserInfo;
import com.jh.squareinterface.entry.IGotoChat;

import java.util.HashMap;
import java.util.List;

/**
 * Application subclass whose onCreate wires services together; other code reaches the running
 * object through getInst().
 */
public class BBStoryApplication extends PublicApplication {
    private static final String TAG = "BBStoryApplication";
    private static final int MESSAGE_GET_USERINFOR = 0;
    private static final int UPDATE_OR_INSERT_USER_INFO = 1;
    private static final int SYNC_USER_INFO = 2;
    /**
     * Assigned in onCreate, so getInst() returns the live application object once the process has
     * started.
     */
    private static BBStoryApplication instance;
    /**
     * In-memory copy of the current user; read and written only through the synchronized
     * setUserInfor and getUserInfo, so callers on other threads see a whole object.
     */
    private UserInfo mUser;

    private UserDBService userDBService;
    private DownloadDBService downloadDBService;
    /**
     * Keyed by the download url or guid, which is also stored as the story id. Each entry holds
     * the latest byte counts not yet written, a callback counter and a status. The download
     * listener, LoginReceiver and removeDowloadInfo all change it.
     */
    private HashMap<String, DownloadUpdateDTO> updateDowloadDBInfos;


    /**
     * The activity that exit() finishes; setActivity replaces it.
     */
    private Activity activity = new Activity();


    @Override
    public void onCreate() {
        super.onCreate();
        //全局捕获异常
        CustomExceptionHandler.getInst().init(this);
        // Set before any of the services below are built, so code they run can already reach this
        // object through getInst().
        instance = this;

        // Must exist before the listener is added below, because every progress, success and
        // failure callback reads this map.
        updateDowloadDBInfos = new HashMap<String, DownloadUpdateDTO>();
        userDBService = new UserDBService(getApplicationContext());
        downloadDBService = new DownloadDBService(getApplicationContext());
        DownloadService.getInstance().addGlobalListener(getDownLoadListener());
        // 更新所有上传中的故事离线语音到失败状态
        MySpeakStorysDBService dbSpeak = new MySpeakStorysDBService(this);
        dbSpeak.updateStatusToFailed(ILoginService.getIntance().getLastUserId());
        // Needs userDBService, created above, to look up the stored row for the last user id.
        initUserInfoFromLocal();
        // 初始化闹钟接口
        AlarmClock.setListener();
        // 注册消息接收器
        MVPMessageReceiver.getInstance().registerReceiver(this);
        // 注册推送消息处理
        MVPMessageHandler.getInstance();
        // 注册登录广播接收器
        registeLoginReceiver();
        // 初始化公共部件
        initPublicComponent();
    }

    /**
     * Buffers download progress in updateDowloadDBInfos so that frequent progress callbacks turn
     * into only occasional database writes. Only the per-url progress callback, success and failed
     * do any work; the other overloads are empty.
     */
    private GlobalDownLoadListener getDownLoadListener() {
        return new GlobalDownLoadListener() {

            @Override
            public void setDownloadAllSize(String url_or_Guid, float allSize) {
            }

            @Override
            public void setDownloadedSize(String url_or_Guid, float downloadedSize,
                                          float allSize) {
                // 192: 下载中
                if (updateDowloadDBInfos.containsKey(url_or_Guid)) {
                    // Throttle: a new id starts at count 1, and each call adds one until the count
                    // passes 10. Trace: calls 2 to 11 raise it from 1 to 11, so call 12 writes and
                    // resets it to 0. After that, a write happens on every twelfth call.
                    if (updateDowloadDBInfos.get(url_or_Guid).getCount() > 10) {
                        downloadDBService.updateProgress(ILoginService.getIntance()
                                .getLastUserId(), url_or_Guid, (long) allSize,
                                (long) downloadedSize);
                        // Resetting to 0 restarts the throttle window after each database write.
                        updateDowloadDBInfos.get(url_or_Guid).setCount(0);
                        updateDowloadDBInfos.get(url_or_Guid).setStatus(
                                DownloadDBService.STATUS_RUNNING);
                    } else {
                        updateDowloadDBInfos.get(url_or_Guid).setCount(
                                updateDowloadDBInfos.get(url_or_Guid).getCount() + 1);
                        updateDowloadDBInfos.get(url_or_Guid).setStatus(
                                DownloadDBService.STATUS_RUNNING);
                    }
                    // The latest sizes are kept on every call, written or not, so that success and
                    // failed can later flush the newest values.
                    updateDowloadDBInfos.get(url_or_Guid).setDownloadBytes(
                            downloadedSize);
                    updateDowloadDBInfos.get(url_or_Guid).setTotalBytes(allSize);
                } else {
                    // The first callback for an id only creates the buffer entry; nothing is
                    // written to the database yet.
                    DownloadUpdateDTO dto = new DownloadUpdateDTO();
                    dto.setCount(1);
                    dto.setDownloadBytes(downloadedSize);
                    dto.setTotalBytes(allSize);
                    dto.setStoryId(url_or_Guid);
                    dto.setStatus(DownloadDBService.STATUS_RUNNING);
                    updateDowloadDBInfos.put(url_or_Guid, dto);
                }

            }

            @Override
            public void setDownloadedSize(String srcUrl, float downloadedSize) {
            }

            @Override
            public void setDownAllSize(float downLoadAllSize) {
            }

            @Override
            public void setDownloadedSize(float downloadedSize) {
            }

            @Override
            public void success(String srcUrl, String saveLocation) {
                // 200: 下载完成
                if (updateDowloadDBInfos.containsKey(srcUrl)) {
                    // The SUCCESS status set below makes repeated success callbacks for the same
                    // url skip the database.
                    if (updateDowloadDBInfos.get(srcUrl).getStatus() != DownloadDBService.STATUS_SUCCESS) {
                        // Flushes the last buffered sizes first, so the stored row shows the final
                        // progress before it is marked complete.
                        downloadDBService.updateProgress(ILoginService.getIntance()
                                        .getLastUserId(),
                                srcUrl,
                                (long) updateDowloadDBInfos.get(srcUrl)
                                        .getTotalBytes(), (long) updateDowloadDBInfos.get(
                                srcUrl).getDownloadBytes());

                        downloadDBService.success(ILoginService.getIntance().getLastUserId(), srcUrl,
                                saveLocation);
                        updateDowloadDBInfos.get(srcUrl).setCount(0);
                        updateDowloadDBInfos.get(srcUrl).setStatus(DownloadDBService.STATUS_SUCCESS);

                    }

                } else {
                    // No buffered sizes exist for this id, so only the completion is stored. A
                    // zeroed entry with SUCCESS status is then kept so that later success
                    // callbacks for the same url do nothing.
                    downloadDBService.success(ILoginService.getIntance().getLastUserId(), srcUrl,
                            saveLocation);
                    DownloadUpdateDTO dto = new DownloadUpdateDTO();
                    dto.setCount(0);
                    dto.setDownloadBytes(0);
                    dto.setTotalBytes(0);
                    dto.setStoryId(srcUrl);
                    dto.setStatus(DownloadDBService.STATUS_SUCCESS);
                    updateDowloadDBInfos.put(srcUrl, dto);
                }


            }

            @Override
            public void failed(final String srcUrl, Exception e) {
                LogUtils.getInst().logE("downNoNet", "网络ich了");
                // The failed status is stored whether or not the id has a buffered entry.
                downloadDBService.failed(ILoginService.getIntance().getLastUserId(), srcUrl);

                if (updateDowloadDBInfos.containsKey(srcUrl)) {
                    // Keeps the bytes already fetched in the row, so it reflects how far the
                    // download got.
                    downloadDBService.updateProgress(ILoginService.getIntance()
                                    .getLastUserId(),
                            srcUrl,
                            (long) updateDowloadDBInfos.get(srcUrl).getTotalBytes(), (long) updateDowloadDBInfos
                                    .get(srcUrl).getDownloadBytes());
                    // Dropping the entry means any later progress for this id starts a fresh count
                    // at 1, with no database write on that first callback.
                    updateDowloadDBInfos.remove(srcUrl);
                }
            }
        };
    }

    /**
     * Applies stored notification switches and publishes the user, settings and chat hooks in
     * AppEnvironment for shared components.
     */
    private void initPublicComponent() {

        ContactReflection.initMessageCenter(this);
        /**
         * 设置是否在新消息通知栏中显示
         */
        SharedPreferences mSharePreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Each switch defaults to true when the preference was never saved. The
        // "switcher_push_msg" value drives both the notification display flag and the feedback
        // message flag.
        AdvertiseSetting.getInstance().setIsNotifyShow(ContextDTO.getCurrentUserId(), mSharePreferences.getBoolean("switcher_push_msg", true));
        MesReceiveControlPre.getInstance(getApplicationContext()).setFeedbackMessageEnable(mSharePreferences.getBoolean
                ("switcher_push_msg", true));
        /**
         * 设置收到消息是否响铃
         */
        AdvertiseSetting.getInstance().setIsNotifySound(ContextDTO.getCurrentUserId(), mSharePreferences.getBoolean
                ("switcher_newmes_tones", true));
        /**
         * 设置收到消息是否震动
         */
        AdvertiseSetting.getInstance().setIsNotifyVibrate(ContextDTO.getCurrentUserId(), mSharePreferences.getBoolean
                ("switcher_newmes_shake", true));
        ShareAppIdServiceFromServer.getInstance().getShareAppId(this);
        Intent settingIntent = new Intent();
        // NEW_TASK is set because the intent may be started from a context that is not an
        // activity.
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingIntent.setClass(getApplicationContext(), InformationActivity.class);
        AppEnvironment.settingActivity = settingIntent;
        AppEnvironment.userInfo = new IGetUserInfo() {

            @Override
            public boolean isLogin() {
                return ILoginService.getIntance().isUserLogin();
            }

            @Override
            public String getUserName() {
                // getUserInfo() reloads the user from the local database on each call, so the name
                // comes from the stored row.
                UserInfo info = BBStoryApplication.this.getUserInfo();
                String result = info != null ? info.getmName() : null;
                // Falls back to the masked account only for a logged-in user; otherwise the result
                // stays null or empty.
                if (TextUtils.isEmpty(result)) {
                    if (ILoginService.getIntance().isUserLogin()) {
                        result = ILoginService.getIntance().getAccount();
                        if (result != null) {
                            int length = result.length();
                            // 账号超过4位时，保留前4位，其余用*代替
                            if (length > 4) {
                                // Example: an 8-character account "abcdefgh" keeps "abcd".
                                // replaceAll(".", "*") gives "********", its substring from 4 is
                                // "****", and the result is "abcd****". Accounts of 4 or fewer
                                // characters are returned unchanged.
                                String format = result.substring(0, 4);
                                String halfReplace = result.replaceAll(".", "*");
                                String sub = halfReplace.substring(4);
                                result = (format + sub);
                            }
                        }
                    }
                }
                return result;
            }

            @Override
            public String getUserIcon() {
                UserInfo info = BBStoryApplication.this.getUserInfo();
                // Null when no user row is stored for the last user id.
                return info != null ? info.getmHeadPicUrl() : null;
            }

            @Override
            public String getSignName() {
                return "";
            }
        };
        AppEnvironment.chat = new IGotoChat() {

            @Override
            public void chat(Context context, String userId, String appId,
                             String userName, String uIcon) {
                // Hands the chat request straight to the contact component reached through
                // ContactReflection.
                ContactReflection.getCCStartChatInterfaceInstance().startSingleChat(context, userId, appId, userName,uIcon);
            }
        };
    }


    /**
     * Lets other code drop the buffered progress for a story, so the next progress callback for it
     * starts a new entry.
     */
    public void removeDowloadInfo(String storyId) {
        if (updateDowloadDBInfos != null && updateDowloadDBInfos.containsKey(storyId)) {
            updateDowloadDBInfos.remove(storyId);
        }
    }

    /**
     * Handles the in-process login broadcast. The integer extra "login_content" picks what to
     * reset and reload for the newly active user.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jh.login.broadcast")) {
                // A broadcast without the extra is handled like flag 1.
                int flag = intent.getIntExtra("login_content", 1);
                switch (flag) {
                    case 1:
                        // Registers the message receiver again for the newly logged-in user.
                        MVPMessageReceiver.getInstance().registerReceiver(BBStoryApplication.this);
                        //清除下载进度缓存
                        if (updateDowloadDBInfos != null)
                            updateDowloadDBInfos.clear();
                        CacheRefreshManager.getInstance().clearRefreshStatus();
                        // Starts the chain in mHandler: server user fetch, then download list
                        // reload, then save and sync.
                        mHandler.sendEmptyMessage(MESSAGE_GET_USERINFOR);
                            /*获取故事分类和
                            收费故事ids
							 */
                        getAllChargedCategoryIdList();
                        // Both charged-id fetches insert for getLastUserId(), so they rely on the
                        // login service already holding the new user.
                        GetAllChargedStoryIdList();

                        GetCategoryListNotForUser();
                        initCategoryPermissionPsw();

                        // Play list state belongs to the previous user, so it is reset after each
                        // login change.
                        PlayController.getInstance().resetPlayList();
                        break;
                    // Same refresh as flag 1, except that the message receiver is not registered
                    // again and only charged story ids are fetched.
                    case 2:
                        if (updateDowloadDBInfos != null)
                            updateDowloadDBInfos.clear();
                        CacheRefreshManager.getInstance().clearRefreshStatus();
                        mHandler.sendEmptyMessage(MESSAGE_GET_USERINFOR);
                            /*
                            获取故事分类和收费故事ids
                             */
                        GetAllChargedStoryIdList();
                        GetCategoryListNotForUser();
                        GetCategoryListNotForUser();
                        initCategoryPermissionPsw();

                        PlayController.getInstance().resetPlayList();
                        break;
                    // Stops message delivery, then starts a new anonymous login through the login
                    // service.
                    case 4:
                        MVPMessageReceiver.getInstance().unregisterReceiver(BBStoryApplication.this);
                        ILoginService.getIntance().reAnonymousLogin(context);
                        break;
                    default:
                        break;
                }


                /** 刷新我的故事列表*/
                MyStoryFragment.forceRefresh();
                // Reached for every login broadcast, including unknown flags, so both story lists
                // reload whatever the flag was.
                MyPlayListFragment.forceRefresh();
            }
        }
    }

    ;

    private LoginReceiver mLoginReceiver;

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process reach LoginReceiver.
     */
    private  void registeLoginReceiver() {
        mLoginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jh.login.broadcast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, filter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.getInst().logD(TAG, "onTerminate");
        // Undoes the registration made in registeLoginReceiver and clears observers held by the
        // contact component.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        ContactReflection.executeGetInstanceAndClearAllObserver(this);
    }

    /**
     * Built with no Looper argument while the application object is created, so it is bound to the
     * main thread. All three messages therefore run there, one at a time, in the order they are
     * posted.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_GET_USERINFOR:
                    // 获取最新用户信息，重新载入下载任务
                    getUserInfoFromServer();
                    // Reloads the download tasks from the database straight away; it does not wait
                    // for the server reply above.
                    reSetDownloadList();
                    break;
                case UPDATE_OR_INSERT_USER_INFO:
                    UserInfo user = (UserInfo) msg.obj;
                    // A null user, such as a missing history entry in the server reply, stops the
                    // chain here, so SYNC_USER_INFO is not sent.
                    if (user != null) {
                        saveUserInfo(user);
                        // Sync runs only after saveUserInfo has stored the user in memory and in
                        // the database.
                        mHandler.sendEmptyMessage(SYNC_USER_INFO);
                    }
                    break;
                case SYNC_USER_INFO:
                    // 用户异步数据同步
                    UserInfo oldUserInfo = userDBService.queryuserInfo(true);
                    String newUserId = ILoginService.getIntance().getLoginUserId();
                    boolean isRegister = ILoginService.getIntance().isUserLogin();
                    if (isRegister) {
                        // 清除以前未登录的故事数据
                        userDBService.clearCacheData(newUserId, false);

                        if (oldUserInfo != null
                                && !TextUtils.isEmpty(oldUserInfo.getmID())) {
                            // 移除旧的登录信息／修改新的登录信息
                            userDBService.synAnonymityUserToLoginUser(oldUserInfo.getmID(), newUserId);
                            // 将开始阅读故事的用户信息移植到登录后的用户id上
                            StoryOperateUtils.portInfo2NewUser(oldUserInfo.getmID(), newUserId);
                        }
                        //发送用户信息已保存的广播
                        Intent intent = new Intent();
                        intent.setAction("Login_save_userinfo");
                        // Sent through the global sendBroadcast rather than LocalBroadcastManager,
                        // so receivers registered with the context get it.
                        sendBroadcast(intent);
                    } else {
                        // 如果是匿名用户，清除登录用户以外所有信息
                        if (newUserId != null) {
                            // Skipped when the login service has no login user id.
                            userDBService.clearCacheData(newUserId, true);
                        }
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the object assigned in onCreate.
     */
    public static BBStoryApplication getInst() {
        if (instance == null) {
            instance = new BBStoryApplication();
        }
        return instance;
    }

    /**
     * 重新载入下载任务任务
     */
    private void reSetDownloadList() {
        // Reads the download table again through the shared DownloadDataObserver built for this
        // application.
        DownloadDataObserver.getInst(instance).loadDBdata();
    }

    /**
     * 获取最新用户信息
     */
    public void getUserInfoFromServer() {
        // With no network nothing is fetched, and mUser keeps what initUserInfoFromLocal loaded.
        if (NetworkUtils.isNetworkAvaliable(this)) {

            UserGetUserInfoAPI api = new UserGetUserInfoAPI(ILoginService.getIntance()
                    .getLastUserId(), AppSystem.getInstance().getAppId());
            new BBStoryHttpResponseHandler(api,
                    new BasicResponse.APIFinishCallback() {

                        @Override
                        public void onRemoteApiFinish(BasicResponse response,
                                                      String displayErrMessage) {
                            // On success, the user from the reply is marked anonymous when nobody
                            // is logged in, then posted to mHandler so saving happens on the main
                            // thread.
                            if (response != null && response.getStatus()) {
                                UserGetUserInfoAPI.GetUserInfoResponse res = (UserGetUserInfoAPI.GetUserInfoResponse) response;
                                UserInfo user = res.getHistoryId();
                                // getHistoryId() may be null; the handler skips a null user.
                                if (user != null && !ILoginService.getIntance().isUserLogin())
                                    user.setmAnonyUser(true);
                                Message msg = Message.obtain();
                                msg.what = UPDATE_OR_INSERT_USER_INFO;
                                msg.obj = user;
                                mHandler.sendMessage(msg);
                            } else {
                                // 匿名用户数据只存在于本地
                                if (!ILoginService.getIntance().isUserLogin()) {
                                    // Builds a bare local record from the last user id so that the
                                    // anonymous user still gets a stored row. A logged-in user
                                    // whose request fails gets nothing posted.
                                    UserInfo user = new UserInfo();
                                    user.setmID(ILoginService.getIntance().getLastUserId());
                                    user.setmAnonyUser(true);
                                    Message msg = Message.obtain();
                                    msg.what = UPDATE_OR_INSERT_USER_INFO;
                                    msg.obj = user;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    });
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * Leaves mUser null when there is no last user id or no row is stored for it.
     */
    private void initUserInfoFromLocal() {
        UserInfo userInfo = null;
        String userID = ILoginService.getIntance().getLastUserId();
        if (!TextUtils.isEmpty(userID)) {
            userInfo = userDBService.queryUserInfo(userID);
        }
        setUserInfor(userInfo);
    }


    /**
     * 存储userInfor信息
     */
    public synchronized void setUserInfor(UserInfo userInfo) {
        this.mUser = userInfo;
    }

    /**
     * 获取userInfor信息
     */
    public synchronized UserInfo getUserInfo() {

        // Whatever was held before, every call reloads mUser from the database through
        // initUserInfoFromLocal, so the result matches the stored row for the last user id.
        if (mUser == null) {
        }
        initUserInfoFromLocal();
        return mUser;
    }

    @Override
    public void getUserInfo(IUserInfo userInfo) {
        // A logged-in user is reported to the callback with a thumbnail URL from the public file
        // service. Reporting happens only when ContextDTO has a user id and both the callback and
        // the stored user are non-null.
        if (ILoginService.getIntance().isUserLogin()) {
            UserInfo user = getUserInfo();
            if (!TextUtils.isEmpty(ContextDTO.getUserId()) && userInfo != null
                    && user != null) {
                userInfo.userInfo(ContextDTO.getUserId(), user.getmNickName(),
                        UrlHelpers.getThumbImageUrl(user.getmHeadPicUrl(),
                                FileServicerType.pub));
            }
        } else {
            // Without a login, the login screen opens instead and the callback is never called.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 保存用户信息
     *
     * @param user
     */
    public void saveUserInfo(UserInfo user) {
        // A user without an id is ignored. Otherwise the memory copy is set first and then the row
        // is inserted.
        if (user != null && !TextUtils.isEmpty(user.getmID())) {
            setUserInfor(user);
            userDBService.insertUserInfo(user);
        }
    }

    /**
     * 获取不需（不需要登录使用）登录使用的分类
     */
    private void GetCategoryListNotForUser() {
        if (NetworkUtils.isNetworkAvaliable(this)) {
            // 调用web接口获取分类列表
            CategoryPermissionAPI api = new CategoryPermissionAPI();
            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response,
                                              String displayErrMessage) {
                    // A failed reply or a null DTO leaves the stored auth categories untouched.
                    if (response != null && response.getStatus()) {
                        CategoryPermissionAPI.CategoryPermissionResponse resp = (CategoryPermissionAPI.CategoryPermissionResponse) response;
                        CategoryPermissionRetDTO dto = resp.getDto();
                        if (dto != null) {
                            List<String> authList = dto.getCategoryIdListNotForUser();
                            AuthCategoryDBService dbAuthCategory = new AuthCategoryDBService(BBStoryApplication.this);
                            // All auth categories are deleted before any insert, so an empty or
                            // null list from the server leaves the table empty.
                            dbAuthCategory.deleteAuthCategorys();
                            if (authList != null && authList.size() > 0) {
                                dbAuthCategory.insertAuthCategorys(authList, ILoginService.getIntance().getLastUserId());

                            }
                            // Reloads the in-memory auth category set from the table just written.
                            CategoryAuthManage.getInstance(BBStoryApplication.this).initAuthCategorys();
                        }
                    }
                }
            });
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * 获取所有购买的收费分类
     */
    public void getAllChargedCategoryIdList() {
        if (NetworkUtils.isNetworkAvaliable(this)) {
            GetAllChargedCategoryIdListAPI api = new GetAllChargedCategoryIdListAPI();
            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response,
                                              String displayErrMessage) {
                    if (response != null && response.getStatus()) {
                        GetAllChargedCategoryIdListAPI.AllChargedCategoryIdsResponse resp = (GetAllChargedCategoryIdListAPI.AllChargedCategoryIdsResponse) response;
                        List<String> ids = resp.getChargedCategoryIds();
                        // Ids are only added, never removed; an empty list adds nothing, but the
                        // pay cache is still refreshed after every successful reply.
                        if (ids != null && ids.size() > 0) {
                            MyPaySSIDBServices ssIdServices = new MyPaySSIDBServices(
                                    BBStoryApplication.this);
                            ssIdServices
                                    .inserSpecailIds(ILoginService.getIntance()
                                                    .getLastUserId(),
                                            ids);
                        }
                        PayManager.getInstance().refreshCache();
                    }

                }
            });
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * 获取所有购买的收费故事
     */
    public void GetAllChargedStoryIdList() {
        if (NetworkUtils.isNetworkAvaliable(this)) {
            GetAllChargedStoryIdListAPI api = new GetAllChargedStoryIdListAPI();
            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response,
                                              String displayErrMessage) {
                    if (response != null && response.getStatus()) {
                        GetAllChargedStoryIdListAPI.AllChargedStoryIdsResponse resp = (GetAllChargedStoryIdListAPI.AllChargedStoryIdsResponse) response;
                        List<String> ids = resp.getChargedStoryIds();
                        // Same rule as for charged categories: a non-empty id list is stored under
                        // the last user id, then the pay cache is refreshed.
                        if (ids != null && ids.size() > 0) {
                            MyPaySSIDBServices ssIdServices = new MyPaySSIDBServices(BBStoryApplication.this);
                            ssIdServices.inserStoryIds(ILoginService.getIntance()
                                    .getLastUserId(), ids);
                        }
                        PayManager.getInstance().refreshCache();
                    }
                }
            });
            BBStoryRestClient.execute(api);
        }
    }

    /**
     * 初始化分类权限密码
     **/
    private void initCategoryPermissionPsw() {
        EncryptedCategoryDBService cService = new EncryptedCategoryDBService(this);
        // The encrypted category status is reset in the database first, then the dialog reloads
        // its encrypted category list from it.
        cService.initEncryptedCategoryStatus();
        CategoryEncryptedDialog.getInstance(this).initEncryptedCategorys();
    }

    /**
     * Lets screens register themselves as the activity that exit() finishes.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void exit() {
        activity.finish();
    }


}
