/*
 * Shows a server web page inside a PublicClientWebView and adapts the screen to the page's
 * progress, its address and its script calls. onCreate reads the target URL from the intent, wires
 * a page callback into a script-bridge object (from ReflectManager or a WebJsBaseFactory
 * fallback), and initData makes the first load with an ApplicationContext header. Page callbacks
 * keep currentUrl and currentLotteryId up to date. The back key and the return button both branch
 * on currentUrl and a few flags to decide between going back in history, jumping to a lottery
 * list, showing a payment dialog or finishing. Sharing fills an optional share panel, fetches a
 * share address from a service, and may download the lottery image before handing off.
 */
package com.pelmedor.gold;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.about.service.AboutService;
import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.common.login.PhoneBindingActivity;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.paymentcomponentinterface.callback.IPublicClientWebViewCallback;
import com.jh.paymentcomponentinterface.callback.IWebViewCallback;
import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.publicshareinterface.interfaces.IshareView.IShareShortUrlContent;
import com.jh.publicshareinterface.model.GetShareInfoDTO;
import com.jh.util.GsonUtil;
import com.jh.util.callback.WebJsBaseFactory;
import com.jh.util.view.PublicClientWebView;
import com.jh.utils.UrlResolution;
import com.jh.utils.WebSpUtil;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;
import com.pelmedor.gold.lottery.adlottery.LotteryPayData;
import com.pelmedor.gold.reflect.ReflectManager;
import com.pelmedor.gold.util.GameShareContentManager;
import com.pelmedor.gold.util.NetUtils;
import com.pelmedor.gold.util.PublicWebViewUtil;
import com.pelmedor.gold.util.SPUtil;
import com.pelmedor.gold.util.ViewUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity that hosts the page and its bottom share panel. It implements cancleButton so the share
 * view's cancel button can close that panel through click().
 */
@SuppressWarnings("deprecation")
public class BaseWebContentActivity extends BaseCollectActivity implements
        cancleButton {
    /**
     * Start address taken from the "url" intent extra. It is loaded once in initData and is
     * compared with currentUrl when authentication fails.
     */
    private String url;
    private String name;
    /**
     * Intent code. It is compared case-insensitively with LOTTERY and GGL and passed to
     * removeSpotByEarnCode.
     */
    private String code;
    /**
     * When true, a logged-in user is required to open the screen, and finishEarn opens
     * GoldMainActivity before finishing.
     */
    private boolean notify = false;
    private PublicClientWebView mWebView;
    private ImageView returnBtn;
    private LinearLayout loadingLL;
    private LinearLayout loadFail;
    private TextView title;
    private String from;
    private Animation loadAnimation;
    /**
     * Address of the page now shown. initData sets it, and onPageFinished and loadProgressHalf
     * update it. Every back decision and every reload reads it.
     */
    private String currentUrl;
    /**
     * Time of the last no-network toast. Starting at 1 makes the first check exceed 2000 ms, so
     * the first toast always shows.
     */
    private long lastTime = 1;
    /**
     * Headers sent with every loadUrl made here. initData must add ApplicationContext before the
     * first load.
     */
    Map<String, String> extraHeaders = new HashMap<String, String>();
    private List<String> urls = new ArrayList<String>();
    /**
     * Share address from the last successful share-content request. shareWithData falls back to it
     * when given no url.
     */
    private String shareUrl;
    private ProgressBar webProgress;
    /**
     * Lottery id read from the first Details page seen. loadProgressHalf only fills it while it is
     * empty.
     */
    private String currentLotteryId;
    /**
     * Code values that are matched case-insensitively against the intent code.
     */
    private static final String LOTTERY = "LotteryInfo";// 抽奖
    private static final String GGL = "GuaGuale";// 刮刮乐
    /**
     * Script bridge bound to mWebView. It is also used for the payment back dialog and for
     * teardown in onDestroy.
     */
    private IWebViewCallback webjsObject;


    // 分享的
    private LinearLayout game_content_share_ll_addview;
    /**
     * Either the IshareView supplied by ReflectManager, or a plain placeholder View when none is
     * available.
     */
    private View shareView;
    /**
     * True only when a real share view was added. It decides between opening the panel and showing
     * a toast.
     */
    private boolean hasShare =false ;

    private String lotteryUrl;// 抽奖图片

    private String notifyUrl;

    /**
     * Set by the page through the authFailStatus interface. The next back press or return tap
     * clears it and runs httpAuthRequestFail.
     */
    private boolean notifyAuthFail;
    private View titleView;
    private String lotteryName;


    /**
     * Sets up the window, reads the intent, and either finishes, redirects to login, or builds the
     * views and starts loading.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the window manager with PublicWebViewUtil. onPageFinished resets it and
        // onDestroy clears it.
        PublicWebViewUtil.setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        // Must run before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gold_earn_reflect);

        Intent it = getIntent();
        if (it != null) {
            url = it.getStringExtra("url");
            name = it.getStringExtra("name");
            code = it.getStringExtra("code");
            notify = it.getBooleanExtra("notify", false);
            from = it.getStringExtra("from");
        }

        // With no url there is nothing to show, so the activity finishes without building any
        // views.
        if (TextUtils.isEmpty(url))
            finish();
        else if (notify && !ILoginService.getIntance().isUserLogin()) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.jh.common.login.LoginActivity");
            startActivity(intent);
            finish();
        } else {
            titleView = findViewById(R.id.baseweb_title);
            loadingLL = (LinearLayout) findViewById(R.id.gold_content_loading);
            loadFail = (LinearLayout) findViewById(R.id.gold_content_loading_faild);
            // Retry on the failure view. It reloads currentUrl with the headers, only when the
            // network is connected, and switches back to the loading state.
            loadFail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mWebView != null && NetUtils.isNetworkConnected(BaseWebContentActivity.this)) {
                        try {
                            mWebView.loadUrl(currentUrl, extraHeaders);
                            mWebView.setVisibility(View.VISIBLE);
                            loadingLL.setVisibility(View.VISIBLE);
                            loadFail.setVisibility(View.GONE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
            ImageView loadImageView = (ImageView) findViewById(R.id.gold_content_loading_image);
            loadImageView.startAnimation(loadAnimation);
            returnBtn = (ImageView) findViewById(R.id.iv_retu);
            // Return button. It follows the same branch order as onKeyDown, except that it has no
            // result to report.
            returnBtn.setOnClickListener(new OnClickListener() {

                @SuppressLint("DefaultLocale")
                @Override
                public void onClick(View v) {
                    // A pending auth-failure flag takes priority over every other branch and is
                    // cleared before the handler runs.
                    if (notifyAuthFail) {
                        notifyAuthFail = false;
                        httpAuthRequestFail();
                    } else if (game_content_share_ll_addview.getVisibility() == View.VISIBLE) {
                        hideShareView();
                        return;
                    }else if(!TextUtils.isEmpty(currentUrl)&&!TextUtils.isEmpty(code)&& code.equalsIgnoreCase(LOTTERY)&&currentUrl.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("GameAddress") + "LottInfo/Details").toUpperCase())){
                        String url = AddressConfig.getInstance().getAddress("GameAddress") + "lottInfo/list" + "?appId=" + AppSystem.getInstance().getAppId() + "&sessionId=" + ContextDTO.getCurrentSessionId() + "&deviceId=" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        mWebView.loadUrl(url, extraHeaders);
                        // History is cleared 500 ms after the list load starts, so a later back
                        // press leaves the list rather than returning to Details.
                        mWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.clearHistory();
                            }
                        }, 500);
                    } else if(!TextUtils.isEmpty(currentUrl)
                            && (currentUrl.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("BTPAddress") + "Mobile/PaymentHYL").toUpperCase()) ||
                            currentUrl.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("BTPAddress") + "Mobile/Payment").toUpperCase()))){
                        ReflectManager.showPayBackDialog(webjsObject, BaseWebContentActivity.this);
                    }
                    else if(!TextUtils.isEmpty(currentUrl)
                            && (currentUrl.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("GameAddress") + "LottInfo/PersonInfo").toUpperCase()))){
                        Map<String, String> mapRequest = UrlResolution.URLRequest(currentUrl);
                        if (mapRequest.keySet() != null) {
                            Iterator it = mapRequest.keySet().iterator();
                            while (it.hasNext()) {
                                String strRequestKey = (String) it.next();
                                if(strRequestKey.equalsIgnoreCase("ErrorCount")){
                                    int errorCount = Integer.parseInt(mapRequest.get(strRequestKey));
                                    if(errorCount == 0){
                                        giveUpPersonInfoSubmit();
                                        return;
                                    }
                                }
                            }
                        }
                        // Otherwise, go back in page history. With none left, finish and let
                        // dealStartApp restart the app if this was the last activity.
                        boolean result = mWebView.canGoBack();
                        if (result) {
                            mWebView.goBack();
                        } else {
                            finishEarn();
                            dealStartApp(currentUrl);
                        }
                    }else {
                        boolean result = mWebView.canGoBack();
                        if (result) {
                            mWebView.goBack();
                        } else {
                            finishEarn();
                            dealStartApp(currentUrl);
                        }
                    }

                }
            });
            title = (TextView) findViewById(R.id.tv_title);
            // mWebView must be found before initFactory, which binds the bridge to it.
            mWebView = (PublicClientWebView) findViewById(R.id.gold_webview);
            webProgress = (ProgressBar) findViewById(R.id.webProgress);

            initFactory();
            mWebView.setVisibility(View.VISIBLE);
            // Sets the title bar from the start address, before any page callback runs.
            setTitleGone(url);
            setTitle(url, mWebView);
            game_content_share_ll_addview = (LinearLayout) findViewById(R.id.game_content_share_ll_addview);
            // Share support is optional. Only a returned View that is an IshareView is inserted
            // into the panel.
            IshareView obj = ReflectManager.getShareView(this);
            if (obj != null && obj instanceof View) {
                hasShare= true ;
                shareView = (View) obj;
                game_content_share_ll_addview.addView(shareView);
                ReflectManager.setGridView(shareView, 3, 10);
                // Routes the share view's cancel button to click(), which hides the panel.
                ReflectManager.setShareViewCancelButton(shareView, this);
                share();
            } else {
                // Placeholder so later visibility and animation calls on shareView have an object
                // when no share view exists.
                shareView = new View(this);
            }
            // Starts loading last, after the bridge, the title and the share panel are ready.
            initData();
        }
    }


    /**
     * Builds the page callback and attaches it, together with mWebView, to a bridge object.
     * ReflectManager's factory is used when it returns one, otherwise a WebJsBaseFactory.
     */
    private void initFactory() {

        IPublicClientWebViewCallback callback = new IPublicClientWebViewCallback() {
            @Override
            public void shareGame() {
                // Posted to mWebView so that the panel is shown or the toast raised on the UI
                // thread, whatever thread calls shareGame.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasShare) {
                            showShareView();
                        } else {
                            BaseToastV.getInstance(BaseWebContentActivity.this).showToastShort("未集成分享组件");
                        }
                    }
                });

            }

            @Override
            public void notifyJoin(String lotteryId) {
                // Stores the joined lottery under the key userId_lotteryId; for example, user "u1"
                // and lottery "42" give "u1_42".
                SPUtil.getInstance(BaseWebContentActivity.this).setLotteryId(ILoginService.getIntance().getLoginUserId() + "_" + lotteryId);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error hides the page and the spinner and shows the failure view, whose
                // click handler retries currentUrl.
                mWebView.setVisibility(View.GONE);
                loadingLL.setVisibility(View.GONE);
                loadFail.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                currentUrl=url;
                String listUrl = AddressConfig.getInstance().getAddress("GameAddress")+"lottInfo/list";
                // Reaching the lottery list drops earlier history, so back from the list leaves
                // the activity.
                if(!TextUtils.isEmpty(url) && url.startsWith(listUrl)){
                    mWebView.clearHistory();
                }
                // Clears and then re-registers the window manager callback after every finished
                // page.
                PublicWebViewUtil.setConfigCallback(null);
                PublicWebViewUtil.setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
                webProgress.setVisibility(View.GONE);

            }

            @Override
            public void loadProgressHalf(WebView view) {

                // At half progress, scripts are enabled, the loading overlay is hidden and the
                // notification spot for code is removed. On a Details page it also captures the
                // lotteryId query value once.
                currentUrl = view.getUrl();
                view.getSettings().setJavaScriptEnabled(true);
                loadingLL.setVisibility(View.GONE);
                NewEarnGoldMethodMessageManager.getManager(
                        BaseWebContentActivity.this).removeSpotByEarnCode(code);
                if(!TextUtils.isEmpty(currentUrl) && currentUrl.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("GameAddress") + "LottInfo/Details").toUpperCase())&& TextUtils.isEmpty(currentLotteryId) )
                {
                    Map<String, String> mapRequest = UrlResolution.URLRequest(currentUrl);
                    if (mapRequest.keySet() != null) {
                        Iterator it = mapRequest.keySet().iterator();
                        while (it.hasNext()) {
                            String strRequestKey = (String) it.next();
                            if(strRequestKey.equalsIgnoreCase("lotteryId"))
                            {
                                currentLotteryId = mapRequest.get(strRequestKey);
                            }

                        }
                    }
                }
            }


            // At full progress, the title bar and the title are refreshed from currentUrl and the
            // page is made visible.
            public void loadProgressFull(WebView view) {
                setTitleGone(currentUrl);
                setTitle(currentUrl, view);
                mWebView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webProgress.setVisibility(View.VISIBLE);

            }

            @Override
            public void saveGoldPayData(String objectJson) {
                // Saves payment data from the page's JSON: the app id, and a Details address for
                // the payment's lottery. If the JSON has no lotteryId, currentLotteryId is used
                // instead.
                LotteryPayData data = GsonUtil.parseMessage(objectJson, LotteryPayData.class);
                WebSpUtil.getInstance().clearCustom();
                WebSpUtil.getInstance().setCustom_appId(data.getAppId());
                String lotteryId = data.getLotteryId();
                if(TextUtils.isEmpty(lotteryId)){
                    lotteryId = currentLotteryId;
                }
                String url = getNotifyUrl(lotteryId);
                WebSpUtil.getInstance().setCustom_url(url);
            }

            @Override
            public void setModifyInfo(String name, String type) {
                // Marks this activity class as the payment origin, with type "baseweb". The name
                // and type arguments are not read.
                WebSpUtil.getInstance().clearPayFromStatus();
                WebSpUtil.getInstance().setPayFromName(BaseWebContentActivity.class.getName());
                WebSpUtil.getInstance().setPayFromType("baseweb");
            }

            @Override
            public void gotoMyOrderHtml() {
                // Reopens this activity's own class with CLEAR_TOP on the Details address plus
                // "&buyStatus=faild", with code "LottInfo".
                Intent intent = new Intent();
                intent.setClassName(BaseWebContentActivity.this,BaseWebContentActivity.this.getClass().getName());
                intent.putExtra("url", getNotifyUrl(currentLotteryId)+"&buyStatus=faild");
                intent.putExtra("name", "活动详情");
                intent.putExtra("code", "LottInfo");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @SuppressLint("JavascriptInterface")
            @Override
            public void addJavascriptInterfaceExt(WebView mWebView) {
                // Exposes four page-callable objects named bindphone, lotteryShare, authFail and
                // authFailStatus on the activity's web view.
                BaseWebContentActivity.this.mWebView.addJavascriptInterface(new BindphoneInterface(), "bindphone");
                BaseWebContentActivity.this.mWebView.addJavascriptInterface(new ShareLotteryInterfaceExt(), "lotteryShare");
                BaseWebContentActivity.this.mWebView.addJavascriptInterface(new HttpAuthRequestFailInterfaceExt(), "authFail");
                BaseWebContentActivity.this.mWebView.addJavascriptInterface(new NotifyHttpAuthRequestFailInterfaceExt(),"authFailStatus");
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webProgress.setProgress(newProgress);
            }

            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {}

        };
        // The bridge chosen here is kept in webjsObject for the payment dialog and for teardown.
        webjsObject=ReflectManager.getWebJsFactory(this);
        if(webjsObject!=null){
            ReflectManager.setWebViewCallback(webjsObject,callback);
            ReflectManager.setWebView(webjsObject,mWebView);
        }else{
            webjsObject=new WebJsBaseFactory(this);
            ((WebJsBaseFactory)webjsObject).setCallback(callback);
            ((WebJsBaseFactory)webjsObject).setWebView(mWebView);
        }

    }

    /**
     * Builds the lottery Details address with the session, device and app ids and ErrorCount=0.
     * For lotteryId "42" it ends "&IsError=false&ErrorCount=0&lotteryId=42"; a null id becomes the
     * text "null" through string concatenation.
     */
    private String getNotifyUrl(String lotteryId){
        return AddressConfig.getInstance().getAddress("GameAddress")
                +"LottInfo/Details?sessionId="+ ContextDTO.getCurrentSessionId() + "&deviceId=" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()+ "&appId=" + AppSystem.getInstance().getAppId() + "&IsError=false&ErrorCount=0" + "&lotteryId=" + lotteryId;
    }

    /**
     * 创建返回时提示的对话框
     *
     * @return
     */
    private AlertDialog createBackRemindDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还没有提交个人信息，退出后将无法参与本次抽奖");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                giveUpPersonInfoSubmit();
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Loads the lottery list with the session, device and app ids, then clears history after 500
     * ms so back cannot return to the form.
     */
    private void giveUpPersonInfoSubmit(){
        String url = AddressConfig.getInstance().getAddress("GameAddress") + "lottInfo/list" + "?appId=" + AppSystem.getInstance().getAppId() + "&sessionId=" + ContextDTO.getCurrentSessionId() +
                 "&deviceId=" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        mWebView.loadUrl(url, extraHeaders);
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.clearHistory();
            }
        }, 500);
    }

    @SuppressLint("DefaultLocale")
    private void setTitleGone(String url) {
        if(!TextUtils.isEmpty(url) && url.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("Advertisement")+"catechism").toUpperCase())){
            titleView.setVisibility(View.GONE);
            return ;
        }
        titleView.setVisibility(View.VISIBLE);
    }
    /**
     * Title comes from a "Title" query value (any case), decoded as UTF-8; for example,
     * "Title=My%20Page" gives "My Page". With no such value, the intent name is used. Any
     * exception leaves the title unchanged.
     */
    private void setTitle(String url,WebView view) {
        try{
            Map<String, String> mapRequest = UrlResolution.URLRequest(url);
            String title="";
            if (mapRequest.keySet() != null) {
                Iterator it = mapRequest.keySet().iterator();
                while (it.hasNext()) {
                    String strRequestKey = (String) it.next();
                    if(strRequestKey.equalsIgnoreCase("Title"))
                    {
                        title = URLDecoder.decode(mapRequest.get(strRequestKey),"utf-8");
                    }

                }
            }
            if(TextUtils.isEmpty(title)){
                title=name;
            }

            this.title.setText(title);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * For a notify launch, opens GoldMainActivity with notify=true before finishing.
     */
    private void finishEarn() {
        if (notify) {
            Intent intent = new Intent(this, GoldMainActivity.class);
            intent.putExtra("notify", true);
            startActivity(intent);
        }
        finish();
    }

    /**
     * An empty url falls back to shareUrl, so with shareUrl still null the content is built with a
     * null url. The panel is shown on the UI thread.
     */
    @Deprecated
    public void shareWithData(String title, String name, String message,
                              String content, String url) {
        if (TextUtils.isEmpty(url)) {
            if (("").equalsIgnoreCase(shareUrl))
                url = "";
            else
                url = shareUrl;
        }
        setShareInfo(title, name, message, content, url);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                showShareView();
            }
        });

    }

    /**
     * Builds news-style share content through the second content builder, with no image, and
     * installs the matching short-link text callback.
     */
    private void setShareInfo(String title, String name, String message,
                              String content, String url) {
        String shareTitle = title;
        String shareAppName = name;
        String shareMessage = message;
        String shareContent = content;
        HashMap<Integer,String>shareContentMap  = GameShareContentManager.getShareContentForNews2(url, shareTitle, shareContent, shareMessage, shareAppName);
        ReflectManager.setShareContentInfo(shareView, url,shareTitle, shareContentMap, "",
                shareMessage, shareAppName);
        addShareCallback2();
    }

    /**
     * Replaces the share view's short-link text provider. Each addShareCallback variant overwrites
     * the one set before it.
     */
    private void addShareCallback2() {
        ((IshareView)shareView).setGetShortUrlContent(new IShareShortUrlContent() {

            @Override
            public String getShareShortUrlContent(String shortUrl,
                                                  String imgUrl, String shareTitle, String shareContent, String shareMessage,
                                                  String shareAppName, int shareType) {
                String str = GameShareContentManager.getShareContentStrByShareIdForNews2(shortUrl, shareTitle, shareContent, shareMessage, shareAppName,shareType);
                System.out.println("--分享2："+str);
                return str;
            }
        });
    }

    /**
     * Provider variant that also passes the share name to the first content builder.
     */
    private void addShareCallback(final String shareName) {
        ((IshareView)shareView).setGetShortUrlContent(new IShareShortUrlContent() {
            @Override
            public String getShareShortUrlContent(String shortUrl,
                                                  String imgUrl, String shareTitle, String shareContent, String shareMessage,
                                                  String shareAppName, int shareType) {
                String str = GameShareContentManager.getShareContentStrByShareIdForNews(shareName, shortUrl, shareTitle, shareContent, shareMessage, shareAppName,shareType);
                System.out.println("--分享："+str);
                return str;
            }
        });
    }

    /**
     * Returns early for the placeholder view, which does not implement IshareView, before
     * installing the third builder's provider.
     */
    private void addShareCallback3(final String shareName) {
        if (!(shareView instanceof IshareView)) {
            return;
        }
        ((IshareView)shareView).setGetShortUrlContent(new IShareShortUrlContent() {
            @Override
            public String getShareShortUrlContent(String shortUrl,
                                                  String imgUrl, String shareTitle, String shareContent, String shareMessage,
                                                  String shareAppName, int shareType) {
                String str = GameShareContentManager.getShareContentStrByShareIdForNews3(shareName, shortUrl, shareTitle, shareContent, shareMessage, shareAppName,shareType);
                System.out.println("--分享3："+str);
                return str;
            }
        });
    }

    /**
     * Only when the panel is hidden: shows it and slides the share view up from its own height to
     * 0 over 500 ms.
     */
    private void showShareView() {
        if (game_content_share_ll_addview.getVisibility() == View.INVISIBLE
                || game_content_share_ll_addview.getVisibility() == View.GONE) {
            game_content_share_ll_addview.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0, 0, shareView.getHeight(), 0);
            translateAnimation.setDuration(500);
            shareView.startAnimation(translateAnimation);
        }
    }

    /**
     * Builds share content for the address returned by the server. For the GGL code it fills in
     * fixed scratch-card texts; otherwise all fields stay empty.
     */
    private void setShareInfo(String shareWebPageUrl) {
        String shareName = "";
        String shareTitle = "";
        String shareAppName =  "";
        String shareMessage =  "";
        String shareContent = "";
        String imageUrl = "";
        if (code != null && code.equalsIgnoreCase(GGL)) {
            shareTitle = "刮刮乐";
            shareName = "快来玩";
            shareAppName = "刮刮乐";
            shareMessage = "";
            imageUrl ="";
            shareContent = "，金币送不停，还有Iphone5s，Ipad air等你拿！";
        }
        HashMap<Integer,String>shareContentMap  = GameShareContentManager.getShareContentForNews(shareName, shareWebPageUrl, shareTitle, shareContent, shareMessage, shareAppName);
        ReflectManager.setShareContentInfo(shareView, shareWebPageUrl ,shareTitle, shareContentMap, imageUrl,
                shareMessage, shareAppName);
        addShareCallback(shareName);
    }

    /**
     * Hides the panel at once, then runs a 500 ms slide-down animation on the share view.
     */
    private void hideShareView() {
        if (game_content_share_ll_addview.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.GONE);
            game_content_share_ll_addview.setVisibility(View.GONE);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0, 0, 0, shareView.getHeight());
            translateAnimation.setDuration(500);
            shareView.startAnimation(translateAnimation);
        }
    }

    /**
     * Registers the handler the share view calls for content. It stops on no network, with a toast
     * at most every 2000 ms, or when the support status is Boolean false. A null or non-Boolean
     * status lets it continue.
     */
    private void share() {
        ReflectManager.setShareContentEvent(shareView,new ShareContentEvent() {

            @Override
            public void getShareContent() {
                if (!NetStatus.hasNet(BaseWebContentActivity.this)) {
                    if (System.currentTimeMillis() - lastTime > 2000) {

                        Toast.makeText(BaseWebContentActivity.this, "没有网络，无法分享内容", Toast.LENGTH_SHORT).show();
                        lastTime = System.currentTimeMillis();

                    }
                    return;
                }
                Object obj = ReflectManager.getShareSupportStatus(shareView);
                if(obj!=null&&obj instanceof Boolean){
                    boolean result=(Boolean) obj;
                    if (!result) {

                        Toast.makeText(BaseWebContentActivity.this, "您手机上没有安装支持分享的软件", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                getShareLoadAppUrlFromWeb();
            }
        });
    }

    /**
     * Background request for the app's share settings. prepareTask shows a progress view, doTask
     * calls AboutService, and both fail and success dismiss the progress view.
     */
    private void getShareLoadAppUrlFromWeb() {
        BaseTask getShareContentTask = new BaseTask() {
            String sharecontent = null;

            @Override
            public void doTask() throws JHException {
                AboutService aboutServer = new AboutService();
                ShareReq reqInfo = new ShareReq();
                reqInfo.setAppId(AppSystem.getInstance().getAppId());
                sharecontent = aboutServer.getShareContent(null, reqInfo);
            }

            @Override
            public void fail(String errorMessage) {
                super.fail(errorMessage);
                ViewUtil.dimissProgressView(BaseWebContentActivity.this);
            }

            @Override
            public void success() {
                super.success();
                ViewUtil.dimissProgressView(BaseWebContentActivity.this);
                if (TextUtils.isEmpty(sharecontent)) {
                    BaseToastV.getInstance(BaseWebContentActivity.this).showToastShort(
                            "分享失败");
                    return;
                } else {
                    GetShareInfoDTO dto = GsonUtil.parseMessage(sharecontent,
                            GetShareInfoDTO.class);
                    // A missing share address, or the literal text "null", counts as failure.
                    if (dto.getShareGotoUrl() != null
                            && !dto.getShareGotoUrl().equalsIgnoreCase("null")) {
                        // Share content is rebuilt for the returned address before sharing starts.
                        setShareInfo(dto.getShareGotoUrl());
                        shareUrl = dto.getShareGotoUrl();
                        if(!TextUtils.isEmpty(lotteryUrl) && lotteryUrl.startsWith("http://")){
                            String saveLocation = FileCache.getInstance(BaseWebContentActivity.this).getLocalFileAbsoluteName(lotteryUrl, FileCache.FileEnum.IMAGE);
                            File imagefile = new File(saveLocation);
                            if(imagefile != null && imagefile.exists() && imagefile.length() > 0){
                                ReflectManager.shareToOthers(shareView);
                            }else{
                                downLoadShareImage(lotteryUrl,saveLocation,downLoadListener);
                            }
                        }else{
                            ReflectManager.shareToOthers(shareView);
                        }
                    } else {
                        BaseToastV.getInstance(BaseWebContentActivity.this).showToastShort(
                                "分享失败");
                    }
                }
            }

            @Override
            public void prepareTask(Void... params) {
                super.prepareTask(params);
                ViewUtil.showProgressView(BaseWebContentActivity.this,
                        R.string.loading);

            }
        };
        excuteTask(getShareContentTask);
    }

    /**
     * Sharing proceeds whether the image download succeeds or fails, so a missing image never
     * blocks it.
     */
    private DownloadListener downLoadListener = new DownloadListener() {
        @Override
        public void setDownloadedSize(float downloadedSize) {

        }

        @Override
        public void setDownAllSize(float downLoadAllSize) {

        }

        @Override
        public void success(String srcUrl, String saveLocation) {
            ReflectManager.shareToOthers(shareView);
        }

        @Override
        public void failed(String srcUrl, Exception e) {
            ReflectManager.shareToOthers(shareView);
        }
    };

    /**
     * Back key handling in the same order as the return button. Every back branch consumes the key
     * by returning true; other keys go to the superclass.
     */
    @SuppressLint({ "NewApi", "DefaultLocale" })
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The auth-failure flag is consumed first.
            if(notifyAuthFail)
            {
                notifyAuthFail = false;
                httpAuthRequestFail();
                result = true;
            }
            else if (game_content_share_ll_addview.getVisibility() == View.VISIBLE) {
                // An open share panel is closed before any navigation happens.
                hideShareView();
                result= true;
            } else if(!TextUtils.isEmpty(currentUrl)&&!TextUtils.isEmpty(code)&& code.equalsIgnoreCase(LOTTERY)&&currentUrl.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("GameAddress") + "LottInfo/Details").toUpperCase())){

                String url = AddressConfig.getInstance().getAddress("GameAddress") + "lottInfo/list" + "?appId=" + AppSystem.getInstance().getAppId() + "&sessionId=" + ContextDTO.getCurrentSessionId() +
                        "&deviceId=" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                mWebView.loadUrl(url, extraHeaders);
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.clearHistory();
                    }
                }, 500);
                result= true;
            } else if(!TextUtils.isEmpty(currentUrl)
                    && (currentUrl.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("BTPAddress") + "Mobile/PaymentHYL").toUpperCase()) ||
                    currentUrl.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("BTPAddress") + "Mobile/Payment").toUpperCase()))){
                ReflectManager.showPayBackDialog(webjsObject, BaseWebContentActivity.this);
                result = true;
            }
            else if(!TextUtils.isEmpty(currentUrl)
                    && (currentUrl.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("GameAddress") + "LottInfo/PersonInfo").toUpperCase()))){
                // PersonInfo page: ErrorCount 0 abandons the form; any other value falls through
                // to history back.
                Map<String, String> mapRequest = UrlResolution.URLRequest(currentUrl);
                if (mapRequest.keySet() != null) {
                    Iterator it = mapRequest.keySet().iterator();
                    while (it.hasNext()) {
                        String strRequestKey = (String) it.next();
                        if(strRequestKey.equalsIgnoreCase("ErrorCount")){
                            int errorCount = Integer.parseInt(mapRequest.get(strRequestKey));
                            if(errorCount == 0){
                                giveUpPersonInfoSubmit();
                                return true;
                            }
                        }
                    }
                }
                boolean result2 = mWebView.canGoBack();
                if (result2) {
                    mWebView.goBack();
                    result = true;
                } else {
                    finishEarn();
                    dealStartApp(currentUrl);
                    result= true;
                }
            }else {
                boolean booResult = mWebView.canGoBack();
                if (booResult) {
                    mWebView.goBack();
                    result= true;
                } else {
                    finishEarn();
                    dealStartApp(currentUrl);
                    result= true;
                }
            }

        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * cancleButton callback from the share view's cancel button.
     */
    @Override
    public void click() {
        hideShareView();
    }

    public void downLoadShareImage(String shareImageUrl, String saveLocation,
                                   DownloadListener picDownloadListener) {
        DownloadService.getInstance().executeDownloadTask(shareImageUrl,
                saveLocation, picDownloadListener);
    }

    /**
     * A result code of 1 from a started activity reloads the current page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==1){
            notifyWebView();
        }
    }



    private void notifyWebView() {
        mWebView.loadUrl(currentUrl, extraHeaders);
    }

    /**
     * Adds the encoded context header before the first load, and sets currentUrl so that retry and
     * back work before any page callback.
     */
    private void initData() {

        extraHeaders.put("ApplicationContext", ContextDTO.getEncodedString());
        mWebView.loadUrl(url, extraHeaders);
        currentUrl=url;
        share();
    }


    /**
     * Coming back to a PersonInfo page, for example from phone binding, calls the page's
     * BindPhoneCompleted script function.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(!TextUtils.isEmpty(currentUrl)&&currentUrl.toUpperCase().startsWith((AddressConfig.getInstance().getAddress("GameAddress") + "LottInfo/PersonInfo").toUpperCase())&&mWebView!=null)
        {
            mWebView.loadUrl("javascript: BindPhoneCompleted()");
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * onDestroy runs on the UI thread, so runOnUiThread executes its body at once. The bridge
     * teardown and the blank page load therefore happen before the asset page load.
     */
    @Override
    protected void onDestroy() {
        PublicWebViewUtil.setConfigCallback(null);
        super.onDestroy();
        if (mWebView == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webjsObject != null) {
                    ReflectManager.destoryWebView(webjsObject,
                            mWebView);
                }

                mWebView.loadData("<html><head></head><body></body></html>",
                        "text/html", "utf-8");
            }
        });
        mWebView.loadUrl("file:///android_asset/test.html");
    }

    /**
     * Compares the page part of the start and current addresses, as returned by
     * UrlResolution.UrlPage. When they match, a re-login is started. The activity finishes in both
     * cases.
     */
    private void httpAuthRequestFail(){
        String originUrlPage = UrlResolution.UrlPage(url);
        String currentUrlPage = UrlResolution.UrlPage(currentUrl);
        if(originUrlPage.equalsIgnoreCase(currentUrlPage)){
            ILoginService.getIntance().reLogin(getApplicationContext());
        }
        finish();
    }

    private boolean isBindPhone = false;
    /**
     * 颁奖页面绑定手机
     */
    public class BindphoneInterface {

        /**
         * Called by the page to bind a phone. An account containing "@" is passed as a mail
         * account, any other account as an IU account.
         */
        @JavascriptInterface
        public void bind() {
            isBindPhone = true;
            String account = ILoginService.getIntance().getCurrentAccount();
            boolean checkMail = BaseWebContentActivity.this.isEmail(account);

            BaseWebContentActivity.this.doBindPhone(checkMail, account);

        }
    }



    /**
     * 网络认证身份失败
     */
    public class HttpAuthRequestFailInterfaceExt {

        /**
         * Called by the page when HTTP authentication fails; it re-logins if still on the start
         * page, then closes.
         */
        @JavascriptInterface
        public void onReceivedHttpAuthRequestFail() {
            httpAuthRequestFail();
        }
    }

    public class NotifyHttpAuthRequestFailInterfaceExt {

        /**
         * Only sets the flag; the next back press or return tap acts on it.
         */
        @JavascriptInterface
        public void notifyAuthStatus(){
            notifyAuthFail = true;
        }
    }


    /**
     * 颁奖页面分享
     */
    public class ShareLotteryInterfaceExt {
        /**
         * Stores the name and image address from the page, builds the lottery share content, then
         * opens the panel on the UI thread, or shows a toast when no share view exists.
         */
        @JavascriptInterface
        public void share(String name, String url , boolean isWin, String storeName) {
            // 开始分享
            lotteryName = name;
            lotteryUrl = url;
            setShareLotteryData(name, url, isWin, storeName);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (hasShare) {
                        showShareView();
                    } else {
                        BaseToastV.getInstance(BaseWebContentActivity.this)
                                .showToastShort("未集成分享组件");
                    }
                }
            });
        }
    }

    /**
     * Sets the share target to the MobileShare address with the app id. Winners and non-winners
     * differ only in the content text around storeName. The image is the lotteryUrl field, which
     * the share interface sets just before this call.
     */
    private void setShareLotteryData(String message, String picurl, boolean isWin, String storeName) {
        String shareGotoUrl = AddressConfig.getInstance().getAddress("GameAddress")+"LottInfo/MobileShare?appId="+AppSystem.getInstance().getAppId();
        String shareTitle = "";
        String shareName = "";
        String shareAppName = "";
        String shareMessage = "";
        String shareContent = "";
        String imageUrl = "";
        if (isWin) {
            shareTitle = "好运来";
            shareName = "";
            shareAppName = "好运来";
            shareMessage = "";
            imageUrl = lotteryUrl;
            shareContent = "我抽中了1元换购\""+storeName+"\"的机会，你还等什么？#0元参与好运来#天天有惊喜，周周有疯狂！";
            HashMap<Integer, String> shareContentMap = GameShareContentManager
                    .getShareContentForNews3(shareName, shareGotoUrl, shareTitle, shareContent,
                            shareMessage, shareAppName);
            ReflectManager.setShareContentInfo(shareView, shareGotoUrl, shareTitle, shareContentMap, imageUrl,
                    shareMessage, shareAppName);
        } else {
            shareTitle = "好运来";
            shareName = "";
            shareAppName = "好运来";
            shareMessage = "";
            imageUrl = lotteryUrl;
            shareContent = "参与就有机会1元换购\""+storeName+"\"，你还等什么？#0元参与好运来#天天有惊喜，周周有疯狂！";
            HashMap<Integer, String> shareContentMap = GameShareContentManager
                    .getShareContentForNews3(shareName, shareGotoUrl, shareTitle, shareContent,
                            shareMessage, shareAppName);
            ReflectManager.setShareContentInfo(shareView, shareGotoUrl, shareTitle, shareContentMap, imageUrl,
                    shareMessage, shareAppName);

        }

        addShareCallback3(shareName);
    }

    /**
     * Treats any non-empty text containing "@" as an email; for example, "a@b" is true and "13800"
     * is false.
     */
    private boolean isEmail(String email){
        if(TextUtils.isEmpty(email)){
            return false;
        }
        return email.contains("@");
    }

    private void doBindPhone(boolean isEmail, String account){

        Intent intent = new Intent(this, PhoneBindingActivity.class);
        if(isEmail){
            intent.putExtra("mailAccount", account);
        }else{
            intent.putExtra("IUAccount", account);
        }
        startActivity(intent);
    }
    /**
     * Checks the top task among at most two running tasks. When it holds one activity or fewer,
     * the app's launch intent is started with CLEAR_TOP, so finishing does not leave the task
     * empty. A null task list also relaunches.
     */
    private void dealStartApp(String url){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(2);
        if (runningTaskInfos != null) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            int number = runningTaskInfo.numActivities;
            if (number <= 1) {
                Intent intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
            }
        }else{
            Intent intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
    }
}
