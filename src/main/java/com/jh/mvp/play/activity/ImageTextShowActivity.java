/*
 * Shows one story as a cover image above an HTML body, with an ad slot and a bar of share,
 * collect, praise, comment and report controls. onCreate sizes the static image bounds from the
 * screen, binds the views, loads the story from the local story database by the id in the
 * launching intent and fills the page. onResume reloads the story but only refreshes the button
 * bar. The cover comes from a per-user file cache or is downloaded, then decoded with EXIF
 * rotation, and its container is scaled to the image's aspect ratio. Sharing shows its dialog only
 * after two status flags, one for the share image and one for the share link, have both been set.
 */
package com.jh.mvp.play.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.manager.IAdvertiseLoadResult;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.share.ShareView;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.ThemeUtil;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.ShareDialog;
import com.jh.mvp.common.view.StoryReportDialog;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.play.entity.CollectShareInfoTask;
import com.jh.mvp.play.entity.ShareInfoDTO;
import com.jh.mvp.play.net.BeginListenAPI;
import com.jh.mvp.play.net.EndListenAPI;
import com.jh.mvp.play.view.ScrollerWebView;
import com.jh.mvp.play.view.TapAwareRelativeLayout;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.normalwebcomponent.NormalWebActivity;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.util.LogUtil;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseClick;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives StoryOperateUtils action results through actionFinish, which does nothing, so the
 * collect and praise buttons are updated locally as soon as the request is started.
 */
public class ImageTextShowActivity extends MVPBaseActivity implements View.OnClickListener, StoryOperateUtils.StoryActionCallback {

    /**
     * Intent extra key for the story id; written by startImageTextShowActivity and read in
     * initView.
     */
    private final static String STORYID = "storyID";
    /**
     * 屏幕宽度(像素)
     */
    private int width;


    private ScrollView mScrollView;
    private TapAwareRelativeLayout tapAwareRL;
    private TextView mTitle;
    private LinearLayout mBack;
    private LinearLayout mRight;

    private ImageView content_ImageView;
    private LinearLayout mAllScrollView;
    private LinearLayout mDots;
    private RelativeLayout mRl_vp;
    private ViewPager mViewPager;

    private LinearLayout mControlView;
    private LinearLayout mShared;
    private ImageView mShared_iv;
    private TextView mShared_tv;
    private LinearLayout mCollected;
    private ImageView mCollected_iv;
    private TextView mCollected_tv;
    private LinearLayout mPraise;
    private ImageView mPraise_iv;
    private TextView mPraise_tv;
    private LinearLayout mComment;
    private ImageView mComment_iv;
    private TextView mComment_tv;
    private TextView mReportImageView;
    //下载监听器
    private DownloadListener picDownloadListener;
    /**
     * The load and click callbacks are built on the first loadAD call and reused afterwards; the
     * show callback is rebuilt on every call.
     */
    private IAdvertiseLoadResult advertiseLoadResult;
    private AdvertiseShow advertiseShow;
    private AdvertiseClick advertiseClick;
    private AdsViewForIndieApp mAdView;
    /**
     * 阳光广告的广告数据
     */
    protected List<AdvertiseResponseDTO> advertiseInfos;
    /**
     * Built on the first showReportDialog call, and only when storyId is non-empty; reused
     * afterwards.
     */
    private StoryReportDialog mReportDialog;
    /**
     * Created lazily inside the share-count callback, on the application context.
     */
    protected StoryDBService sDBService;
    private CollectShareInfoTask.IUpdateStoryShareCallBack updateStoryShareCallBack;
    /**
     * Filled from the intent only while empty, so later initView calls keep the first id they
     * found.
     */
    String storyId;

    /**
     * 图片是否加载完成
     */
    private int loadImgStatus = 0;
    /**
     * 分享短地址是否已经获得
     */
    private int loadShortUrlStatus = 0;

    /**
     * 图片压缩尺寸，取屏幕宽度
     */
    private static int WIDTH_SIZE = 600;
    /**
     * 屏幕高度的三分之一
     */
    private static int HIGHT_SIZE = 400;

    /**
     * Static, so the value from the most recent begin-listen response is shared by every instance
     * and overwritten by each new launch.
     */
    private static String bTime;

    /**
     * Current story: reloaded from the database on each initView, replaced by the intent's audit
     * story when comeFrom is 2, and changed in place by collect, praise and share to show new
     * counts at once.
     */
    private StoryExpandDTO mShowStory;

    private WebView mWebView;
    //用来记录webview收集到的url
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * aUrls and imageUrls are cleared on every page finish and refilled by the injected script
     * through the JavaScript bridge.
     */
    private ArrayList<String> aUrls = new ArrayList<String>();
    /**
     * Download target prefix; the millisecond timestamp and ".jpg" are appended directly, so
     * timestamp 12345 gives ".../DCIM/Camera12345.jpg".
     */
    private String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
    //程序只需发送 100 就行了
    private Handler mHandler = new Handler() {
        // Created with no looper argument while the activity is built, so messages run on the main
        // thread; the JavaScript bridge posts 100 here so that the control bar is toggled on the
        // UI thread rather than on the bridge's thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 100:
                        controlShow();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * 1 makes back navigation reopen the main activity first; 2 marks an auditor's view, where the
     * story comes from the "auditStory" extra and all action buttons are disabled. Any other
     * value, 0 by default, is a normal view. Re-read from the intent on every initView.
     */
    private int comeFrom = 0;

    /**
     * On first start onCreate and onResume both run, so initView runs twice: once filling the page
     * and once only refreshing the button bar.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagetext_show);
        // The statics are overwritten per instance: a 1920-pixel-high screen gives HIGHT_SIZE 640,
        // and a 1080-pixel-wide screen gives WIDTH_SIZE 1080, which is used as both bounds when a
        // large cover is compressed.
        HIGHT_SIZE = new HardwareInfo(this).getScreenHeight() / 3;
        WIDTH_SIZE = new HardwareInfo(this).getScreenWidth();
        findViews();
        setLisener();
        initView(false);
        loadAD();
    }

    /**
     * Passing true reloads the story so that counts changed elsewhere show up, without decoding
     * the cover or reloading the web body again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initView(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * When launched with comeFrom 1, the main activity is started before this one closes, so back
     * does not leave the app.
     */
    @Override
    public void onBackPressed() {
        if (comeFrom == 1) {
            BBStoryMainActivity.startActivity(this);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Recycles the cover bitmap to free its pixels now; the drawable is assumed to be a
     * BitmapDrawable.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Drawable drawable = content_ImageView.getDrawable();
        if (drawable != null) {
            Bitmap bm = ((BitmapDrawable) ((BitmapDrawable) drawable)).getBitmap();
            if (bm != null) {
                bm.recycle();
            }
        }
        // Nulling the view lets a cover download that finishes after destruction skip
        // setImageBitmap, because the download's success callback checks for null.
        content_ImageView = null;
    }

    /**
     * Requests ads for the page and binds the show and click callbacks to the ad view; the same
     * code 16 is passed to load, fill, browse and click.
     */
    private void loadAD() {
        if (advertiseLoadResult == null) {
            advertiseLoadResult = new IAdvertiseLoadResult() {
                @Override
                public void success(List<AdvertiseResponseDTO> advertiseInfos) {
                    ImageTextShowActivity.this.advertiseInfos = advertiseInfos;
                    // A null list keeps the ad view as it was; only the failure callback hides it.
                    if (advertiseInfos != null) {
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.clearOldAdvertiseView();
                        mAdView.FillDataByContentPage(advertiseInfos, 16);
                    }
                    LogUtils.getInst().logE("zhu", "广告加载成功");
                }

                @Override
                public void faild(String errMeg) {//阳光广告数据返回失败就不设置数据，隐藏广告位
                    mAdView.setVisibility(View.GONE);
                    LogUtils.getInst().logE("zhu", "广告加载失败");
                }
            };
        }
        AdvertiseLoadManager.loadAdvertiseInfos(this, 16, 0, advertiseLoadResult);
        advertiseShow = new AdvertiseShow() {
            @Override
            public void advertiseShowing(RelativeLayout view, int position) {
                // Each show event reports browsing of the whole stored list, whatever the position
                // shown.
                AdvertiseOperateManager.getInstance().browseAdvertise(ImageTextShowActivity.this, advertiseInfos, 16);
            }
        };
        mAdView.setAdvertiseShow(advertiseShow);
        if (advertiseClick == null) {
            advertiseClick = new AdvertiseClick() {
                @Override
                @SuppressLint("DefaultLocale")
                public void advertiseOnClick(AdvertiseResponseDTO responseDTO, int adstype) {
                    mAdView.clickAdvertise(responseDTO, 16);
                }
            };
        }
        mAdView.setAdvertiseClick(advertiseClick);
    }

    /**
     * The other clickable views (the tap layout, scroll content, web view, image container and
     * report link) get this listener in findViews.
     */
    private void setLisener() {
        mBack.setOnClickListener(this);
        mShared.setOnClickListener(this);
        mCollected.setOnClickListener(this);
        mPraise.setOnClickListener(this);
        mComment.setOnClickListener(this);
    }

    /**
     * When isResume is false and a story row exists, the page is filled. With comeFrom 2 the
     * intent's audit story replaces the database row and the page is refilled on every call,
     * resume included. If storyId is empty, mShowStory keeps its previous value.
     */
    private void initView(boolean isResume) {
        mRight.setVisibility(View.INVISIBLE);
        findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(storyId)) {
            storyId = getIntent().getStringExtra(STORYID);
        }
        comeFrom = getIntent().getIntExtra("comFrom", 0);
        StoryDBService dbService = new StoryDBService(ImageTextShowActivity.this);
        if (!TextUtils.isEmpty(storyId)) {
            mShowStory = dbService.queryStory(storyId);
        }
        if (mShowStory != null && !isResume) {
            fillViewData(mShowStory);
        }
        if (comeFrom == 2) { //审核人进入 显示状态
            mShowStory = (StoryExpandDTO) getIntent().getSerializableExtra("auditStory");
            fillViewData(mShowStory);
        }
        updateBtnAreaInfos(mShowStory);
    }

    /**
     * 填充显示页面
     */
    private void fillViewData(final StoryExpandDTO showStory) {
        // Empty names show a fixed placeholder title. With no cover URL, the cached thumbnail
        // bytes for the story id are decoded, and the image container is hidden when none exist.
        // With a URL, the cached local file is used or the original is downloaded first.
        mTitle.setText(TextUtils.isEmpty(showStory.getName()) ? "无名故事" : showStory.getName());
        if (TextUtils.isEmpty(showStory.getCoverUrl())) {
            ImageDBService dbService = new ImageDBService(this);
            byte[] thumb = dbService.getImageCache(showStory.getId());
            if (thumb != null) {
                content_ImageView.setImageBitmap(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
            } else {
                mRl_vp.setVisibility(View.GONE);
            }
        } else {
            String urlString = showStory.getCoverUrl();
            FileDBService dBService = new FileDBService(this);
            // The cache lookup is keyed by the last signed-in user id and the original-size URL,
            // and a null URL is mapped to an empty string first.
            String localUrl = dBService.getLocalUrl(ILoginService.getIntance().getLastUserId(), UrlHelpers.getOriginalFileUrl(urlString == null ? "" : urlString, FileServicerType.mvpPic));
            //增加图片下载的监听器
            DownloadListener listener = new DownloadListener() {
                // Runs when the download ends: it records the file in the per-user cache so that
                // the next open takes the local branch, then decodes and shows it as the local
                // branch does.
                @Override
                public void success(String srcUrl, String saveLocation) {
                    FileDBService dBService = new FileDBService(ImageTextShowActivity.this);
                    dBService.insertFileCache(ILoginService.getIntance().getLastUserId(), srcUrl, saveLocation);
                    String localUrl = saveLocation;
                    File file = new File(localUrl);
                    // The threshold is 204800 bytes (200 × 1024): a 300 KB file is first
                    // compressed within the screen-width bounds, while a 150 KB file is decoded as
                    // it is.
                    if (file.exists() && file.length() > 204800) {
                        localUrl = ImageFactory.compressPicPath(WIDTH_SIZE, WIDTH_SIZE, localUrl, ImageTextShowActivity.this);
                    }
                    Bitmap bitmap = loadBitmap(localUrl);
                    if (bitmap != null) {
                        setWH(bitmap.getWidth(), bitmap.getHeight());
                        // The activity may have been destroyed while downloading, which leaves the
                        // view null.
                        if (content_ImageView != null) {
                            content_ImageView.setImageBitmap(bitmap);
                        }
                    }

                }

                @Override
                public void failed(String srcUrl, Exception e) {
                }

                @Override
                public void setDownloadedSize(float downloadedSize) {
                }

                @Override
                public void setDownAllSize(float downLoadAllSize) {
                }
            };
            if (TextUtils.isEmpty(localUrl)) {
                DownloadService.getInstance().executeDownloadTask(UrlHelpers.getOriginalFileUrl(urlString == null ? "" : urlString, FileServicerType.mvpPic),
                        path + System.currentTimeMillis() + ".jpg", listener);
            } else {
                // The old bitmap is recycled before a new one replaces it, so two decoded covers
                // are not held at once.
                Drawable drawable = content_ImageView.getDrawable();
                if (drawable != null) {
                    Bitmap bm = ((BitmapDrawable) ((BitmapDrawable) drawable)).getBitmap();
                    if (bm != null) {
                        bm.recycle();
                    }
                }
                File file = new File(localUrl);
                if (file.exists() && file.length() > 204800) {
                    localUrl = ImageFactory.compressPicPath(WIDTH_SIZE, WIDTH_SIZE, localUrl, this);
                }
                Bitmap bitmap = loadBitmap(localUrl);
                if (bitmap != null) {
                    // Sizes the container before the bitmap is set, so the image appears at the
                    // screen width and the bitmap's own aspect ratio.
                    setWH(bitmap.getWidth(), bitmap.getHeight());
                    content_ImageView.setImageBitmap(bitmap);
                }
                if (TextUtils.isEmpty(urlString)) {
                    content_ImageView.setImageResource(R.drawable.default_picture_big);
                }
            }
        }
        // The body is wrapped in a grey div and loaded with no base URL; onPageFinished then
        // injects the link and image script.
        if (!TextUtils.isEmpty(showStory.getHtml())) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<div style=\"wordbreak:breakall;color:#666664\">");
            buffer.append(showStory.getHtml());
            buffer.append("</div>");
            mWebView.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
        }
    }

    /**
     * Nothing happens for a null story. Counts are always refreshed, but the enabled state depends
     * on the entry mode, the id, the status and the user's permission, and sharing can also be
     * turned off by the category's encryption state or by missing share rights.
     */
    private void updateBtnAreaInfos(StoryExpandDTO showStory) {
        if (showStory != null) {
            if (comeFrom == 2) {
                initStoryOperateStatus(false);
            } else {
                UserInfo info = BBStoryApplication.getInst().getUserInfo();
                // Disabled when the id starts with "ITOLD_", or when the status is not 1 and there
                // is no user or the user lacks the create-media permission. For example, status 0
                // with a permitted user stays enabled, and status 1 stays enabled for any user.
                boolean enabled = showStory.getId().startsWith("ITOLD_") ? false : (showStory.getStatus() != 1 && (info == null || !info.ismMVPCreateMediaPermission())) ? false : true;
                if (!enabled) {
                    initStoryOperateStatus(false);
                } else {
                    initStoryOperateStatus(true);
                    mPraise_iv.setImageResource(showStory.isHasPraised() ? R.drawable.praise_selected : ThemeUtil.getInstance().getDrawableResId(getApplicationContext(), "praise_normal"));
                    // A story already praised or collected keeps that button disabled with its
                    // selected icon, so each can be done once from this page.
                    mPraise.setEnabled(showStory.isHasPraised() ? false : true);
                    mCollected_iv.setImageResource(showStory.isHasCollected() ? R.drawable.collect_selected : ThemeUtil.getInstance().getDrawableResId(getApplicationContext(), "collect_normal"));
                    mCollected.setEnabled(showStory.isHasCollected() ? false : true);
                }
                /**
                 * 故事分类的加密状态为 open 时屏蔽分享
                 */
                CategoryEncryptedDialog.CategoryEncryptedStatus categoryEncryptedStatus = CategoryEncryptedDialog.getInstance(this).getCategoryEncryptedStatus(showStory.getCategoryId());
                // These two checks run after the enabled branch, so either one can turn sharing
                // off even when the other buttons stay usable.
                if (categoryEncryptedStatus == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
                    mShared_iv.setImageResource(R.drawable.share_select);
                    mShared.setEnabled(false);
                }
                // Checked against the storyId field, not the passed story's own id.
                boolean hasShareAuthor = PayManager.getInstance().hasShareAuthor(storyId);
                if (!hasShareAuthor) {
                    mShared.setEnabled(false);
                    mShared_iv.setImageResource(R.drawable.share_select);
                }
            }
            // Counts are formatted by StoryUtil helpers, so these texts are not raw numbers.
            mShared_tv.setText(StoryUtil.getShareCountStr(showStory.getShareCount()));
            mCollected_tv.setText(StoryUtil.getCollectCountStr(showStory.getCollectCount()));
            mPraise_tv.setText(StoryUtil.getPraiseCountStr(showStory.getPraiseCount()));
            mComment_tv.setText(StoryUtil.getCommentCountStr(showStory.getCommentCount()));
        }
    }

    /**
     * The web view is set up here so that images and links in the story body can be routed back
     * into Java once a page has finished loading.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void findViews() {
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        tapAwareRL = (TapAwareRelativeLayout) findViewById(R.id.tapAwareRL);
        tapAwareRL.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.topnav_center_area_txt);
        mBack = (LinearLayout) findViewById(R.id.topnav_left_area);
        mRight = (LinearLayout) findViewById(R.id.topnav_right_area);

        content_ImageView = (ImageView) findViewById(R.id.content_viewpager);
        mAllScrollView = (LinearLayout) findViewById(R.id.allScrollView);
        mAllScrollView.setOnClickListener(this);
        mDots = (LinearLayout) findViewById(R.id.point_group);
        mWebView = (ScrollerWebView) findViewById(R.id.wv_imagetext_lyric);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript must be on for the script injected in onPageFinished to run and reach the
        // bridge.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(0);
        mWebView.setOnClickListener(this);
        /** WebView抓焦点 拦截OnClick事件*/
        mWebView.setFocusable(false);
        // With focus off, the web view does not take the focus away from the surrounding views.
        mWebView.setFocusableInTouchMode(false);
        // Exposed to page script as window.imagelistener, the name the injected script calls.
        mWebView.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        // After each load, the lists are cleared and a script runs over the page. For every img it
        // reports src and alt through collImageSrc and sets a click handler that calls openImage.
        // For every a it reports href through collAHref and sets a click handler that calls
        // openHref and stops the default navigation.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                imageUrls.clear();
                aUrls.clear();
                mWebView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "var aobjs = document.getElementsByTagName(\"a\"); " +

                        "for(var i=0;i<objs.length;i++)  " + "{" + "    window.imagelistener.collImageSrc(objs[i].src,objs[i].alt);" +
                        "    objs[i].onclick=function()" + "      {" + "          window.imagelistener.openImage(this.src,this.alt);" + "      }" + "  }" +

                        "for(var i=0;i<aobjs.length;i++)  " + "{" + "    window.imagelistener.collAHref(aobjs[i].href);" + "    aobjs[i].onclick=function()" + "      {" +
                        "          window.imagelistener.openHref(this.href); " + "          window.event.returnValue = false;" + "      }" + "  }" +

                        "})()");
            }

            // Defers to the default client behaviour.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        mRl_vp = (RelativeLayout) findViewById(R.id.rl_vp);
        mRl_vp.setOnClickListener(this);

        mControlView = (LinearLayout) findViewById(R.id.controlView);
        mShared = (LinearLayout) findViewById(R.id.ll_shared);
        mShared_iv = (ImageView) findViewById(R.id.iv_shared);
        mShared_tv = (TextView) findViewById(R.id.tv_shared);
        mCollected = (LinearLayout) findViewById(R.id.ll_collect);
        mCollected_iv = (ImageView) findViewById(R.id.iv_collect);
        mCollected_tv = (TextView) findViewById(R.id.tv_collect);
        mPraise = (LinearLayout) findViewById(R.id.ll_praise);
        mPraise_iv = (ImageView) findViewById(R.id.iv_praise);
        mPraise_tv = (TextView) findViewById(R.id.tv_praise);
        mComment = (LinearLayout) findViewById(R.id.ll_comment);
        mComment_iv = (ImageView) findViewById(R.id.iv_comment);
        mComment_tv = (TextView) findViewById(R.id.tv_comment);
        mAdView = (AdsViewForIndieApp) findViewById(R.id.player_ad);
        mReportImageView = (TextView) findViewById(R.id.report_imageview);
        // Adds the underline flag to the report link's text paint.
        mReportImageView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mReportImageView.setOnClickListener(this);
    }

    /**
     * Collect and praise pass the story's old state and count to StoryOperateUtils, then set the
     * flag, add one to the count and refresh, which also disables that button. For example, 5
     * collects shows 6 at once. Both need the network and a loaded story.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topnav_left_area) {
            onBackPressed();
        } else if (v.getId() == R.id.ll_shared) {
            if (!NetworkUtils.isNetworkAvaliable(this)) {
                Toast.makeText(this, getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
            } else {
                shareStory();
            }
        } else if (v.getId() == R.id.ll_collect) {
            if (!NetworkUtils.isNetworkAvaliable(this)) {
                Toast.makeText(this, getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
            } else {
                if (mShowStory != null) {
                    StoryOperateUtils.favoriteStory(this, mShowStory.getId(), mShowStory.isHasCollected(), mShowStory.getCollectCount(), this);
                    mShowStory.setHasCollected(true);
                    mShowStory.setCollectCount(mShowStory.getCollectCount() + 1);
                    updateBtnAreaInfos(mShowStory);
                }
            }
        } else if (v.getId() == R.id.ll_praise) {
            if (!NetworkUtils.isNetworkAvaliable(this)) {
                Toast.makeText(this, getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
            } else {
                if (mShowStory != null) {
                    StoryOperateUtils.likedStory(this, mShowStory.getId(), mShowStory.isHasPraised(), mShowStory.getPraiseCount(), this);
                    mShowStory.setHasPraised(true);
                    mShowStory.setPraiseCount(mShowStory.getPraiseCount() + 1);
                    updateBtnAreaInfos(mShowStory);
                }
            }
        } else if (v.getId() == R.id.ll_comment) {
            // Comments open in their own activity, keyed by the story id.
            if (mShowStory != null) {
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("storyId", mShowStory.getId());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.report_imageview) {
            showReportDialog();
        } else if (v.getId() == R.id.allScrollView) {
        } else if (v.getId() == R.id.tapAwareRL) {
            // A tap on the page toggles the action bar; taps on scroll content and the image
            // container are accepted but do nothing.
            controlShow();
        } else if (v.getId() == R.id.rl_vp) {
        } else {
        }
    }

    /**
     * isShown is also false while an ancestor is hidden, so a bar under a hidden parent is set to
     * VISIBLE rather than GONE.
     */
    private void controlShow() {
        if (mControlView.isShown()) {
            mControlView.setVisibility(View.GONE);
        } else {
            mControlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both dialogs are created on first use and reused by later shares.
     */
    private ShareDialog shareDialog;
    private ProgressDialog progressDialog;

    /**
     * 准备分享数据并弹出分享对话框
     */
    private void shareStory() {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            Toast.makeText(this, getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        if (!shareDialog.checkSupportShare()) {
            BaseToast.getInstance(this, getString(R.string.share_local_not_support)).show();
            return;
        }
        if (mShowStory == null) {
            LogUtil.newInstance(this).info(getString(R.string.share_error));
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.share_info_get));
        }
        progressDialog.show();
        String shareImageUrl = null;
        if (mShowStory.getCoverUrl() != null) {
            shareImageUrl = UrlHelpers.getThumbImageUrl(mShowStory.getCoverUrl(), FileServicerType.mvpPic);
        }
        if (TextUtils.isEmpty(shareImageUrl) || !shareImageUrl.startsWith("http://")) {
            loadImgStatus = 1;
            showShareDialog(progressDialog, shareDialog);
        } else {
            // FileCache maps the thumbnail URL to a local file name, so a later share of the same
            // story can skip the download.
            String saveLocation = FileCache.getInstance(this).getLocalFileAbsoluteName(shareImageUrl, FileCache.FileEnum.IMAGE);
            File imagefile = new File(saveLocation);
            if (imagefile != null && imagefile.exists() && imagefile.length() > 0) {
                loadImgStatus = 1;
                showShareDialog(progressDialog, shareDialog);
            } else {
                if (picDownloadListener == null) {
                    // Built once and reused, so it always drives the shared dialogs stored in the
                    // fields.
                    picDownloadListener = new DownloadListener() {
                        @Override
                        public void success(String srcUrl, String saveLocation) {
                            loadImgStatus = 1;
                            showShareDialog(progressDialog, shareDialog);
                        }

                        @Override
                        public void failed(String srcUrl, Exception e) {
                            // A failed download is treated as done with no file, so sharing can
                            // still go ahead without a picture.
                            this.success(srcUrl, null);
                        }

                        @Override
                        public void setDownloadedSize(float downloadedSize) {
                        }

                        @Override
                        public void setDownAllSize(float downLoadAllSize) {
                        }
                    };
                }
                DownloadService.getInstance().executeDownloadTask(shareImageUrl, saveLocation, picDownloadListener);
            }
        }
        String appid = AppSystem.getInstance().getAppId();
        String storyId = mShowStory.getId();
        String longUrl;
        // The share link is built from the story and app ids, on a fixed host for one package name
        // and on Constants.HTTP_BASE otherwise.
        if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
            longUrl = "http://share.host.example//Story/GetShared?svid=" + storyId + "&appId=" + appid;
        } else {
            longUrl = Constants.HTTP_BASE + "/Story/GetShared?svid=" + storyId + "&appId=" + appid;
        }
        // The full link goes in as dealShare's shortUrl argument, so the dialog shares it
        // unchanged.
        dealShare(longUrl, storyId);
        // The dialog calls back with a short link to get the final text, which is built with the
        // same template as dealShare uses.
        shareDialog.setGetShortUrlContent(new IshareView.IShareShortUrlContent() {
            @Override
            public String getShareShortUrlContent(String shortUrl, String imageUrl, String shareTitle, String shareContent, String shareMessage, String appName, int shareType) {
                System.out.println("--shorturlbbs:" + shortUrl);
                return orgShareContent(shortUrl, shareTitle, appName).toString();
            }
        });
    }

    /**
     * 根据短地址填充分享数据
     */
    private void dealShare(String shortUrl, String storyId) {
        // Applies only if the id still matches the current story; a null link becomes an empty
        // one. A successful share is reported and closes the dialog, a failed one only closes it,
        // and cancel leaves it open. Setting the link flag then lets the dialog appear once the
        // image flag is also set.
        if (mShowStory.getId().equals(storyId)) {
            String sUrl = shortUrl;
            if (sUrl == null) {
                sUrl = "";
            }
            final String shareWebPageUrl = sUrl;
            String shareTitle = mShowStory.getName();
            String shareImageUrl = UrlHelpers.getThumbImageUrl(mShowStory.getCoverUrl(), FileServicerType.mvpPic);
            String shareAppname = getResources().getString(R.string.app_name);
            StringBuffer buffer = orgShareContent(shareWebPageUrl, shareTitle, shareAppname);
            shareDialog.setShareContent(shareWebPageUrl, shareTitle, buffer.toString(), shareImageUrl, null, shareAppname, new ShareView.shareResult() {
                @Override
                public void success(String AppName) {
                    System.out.println("333333333333333");
                    collectShareInfo(AppName, shareWebPageUrl);
                    dissmissShareDialog(shareDialog);
                }

                @Override
                public void faild() {
                    dissmissShareDialog(shareDialog);
                }

                @Override
                public void cancle() {
                }
            });
            loadShortUrlStatus = 1;
            showShareDialog(progressDialog, shareDialog);
        }
    }

    /**
     * 组合分享后共享的内容
     */
    private StringBuffer orgShareContent(final String shareWebPageUrl,
                                         String shareTitle, String shareAppname) {
        // With app name "A", title "T" and link "u", this gives "我正在用#A#阅读《T》,你也试试吧。u", with the
        // link appended last.
        StringBuffer buffer = new StringBuffer();
        buffer.append("我正在用#");
        buffer.append(shareAppname);
        buffer.append("#阅读《");
        buffer.append(shareTitle);
        buffer.append("》,你也试试吧。");
        buffer.append(shareWebPageUrl);
        return buffer;
    }

    /**
     * Safe to call with null or an already closed dialog.
     */
    private void dissmissShareDialog(ShareDialog shareDialog) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

    }

    /**
     * 报送客户端的分析信息
     */
    private void collectShareInfo(String AppName, String shareWebPageUrl) {
        // Sends the share record in the background with way 1. Its callback writes the reported
        // count plus one to the story table: a report of 7 stores 8. It also adds one to the
        // in-memory count when the story is still the one shown, then refreshes the buttons.
        ShareInfoDTO shareInfo = new ShareInfoDTO();
        shareInfo.setDescription(AppName);
        shareInfo.setLink(shareWebPageUrl);
        shareInfo.setStoryId(mShowStory.getId());
        shareInfo.setWay(1);
        shareInfo.setAppId(AppSystem.getInstance().getAppId());
        CollectShareInfoTask collectShareInfoTask = new CollectShareInfoTask(shareInfo, this, mShowStory.getShareCount());
        if (updateStoryShareCallBack == null) {
            updateStoryShareCallBack = new CollectShareInfoTask.IUpdateStoryShareCallBack() {
                @Override
                public void notifyShareCount(String storyId, int shareCount) {
                    if (sDBService == null) {
                        sDBService = new StoryDBService(getApplicationContext());
                    }
                    sDBService.updateStoryShareCount(storyId, shareCount + 1);
                    if (mShowStory.getId().equals(storyId)) {
                        mShowStory.setShareCount(mShowStory.getShareCount() + 1);
                        updateBtnAreaInfos(mShowStory);
                    }
                }
            };
        }
        collectShareInfoTask.setCallback(updateStoryShareCallBack);
        // The executor's executeTaskIfNotExist runs the task, and the callback is set before it
        // starts.
        ConcurrenceExcutor.getInstance().executeTaskIfNotExist(collectShareInfoTask);
    }

    /**
     * 在全部数据获得后在UI上弹出对话框
     *
     * @param progressDialog
     * @param shareDialog
     */
    private void showShareDialog(ProgressDialog progressDialog, Dialog shareDialog) {
        // Opens the share dialog only when both flags are 1 and the progress dialog is still
        // showing; the flags are reset to 0 so that the next share waits for both again.
        if (loadImgStatus == 1 && loadShortUrlStatus == 1 && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            loadImgStatus = 0;
            loadShortUrlStatus = 0;
            shareDialog.show();
        }
    }

    /**
     * Starts this activity for a story in normal mode and fires the begin-listen request right
     * away without waiting for it. When the begin response arrives, its time goes into bTime and
     * an end-listen request is sent with that time and two zeros. The user id is null when nobody
     * is signed in.
     */
    public static void startImageTextShowActivity(Context context, String storyId) {
        Intent intent = new Intent(context, ImageTextShowActivity.class);
        intent.putExtra(STORYID, storyId);
        intent.putExtra("comFrom", 0);

        String appId = AppSystem.getInstance().getAppId();
        String userId = null;
        if (BBStoryApplication.getInst().getUserInfo() != null) {
            userId = BBStoryApplication.getInst().getUserInfo().getmID();
        }
        final String endAppId = appId;
        final String endUserId = userId;
        final String endStoryId = storyId;
        BeginListenAPI beginApi = new BeginListenAPI(appId, storyId, userId);
        BBStoryHttpResponseHandler beginHandler = new BBStoryHttpResponseHandler(beginApi, new BasicResponse.APIFinishCallback() {
            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                if (response != null) {
                    BeginListenAPI.BeginListenResponse beginListenResponse = (BeginListenAPI.BeginListenResponse) response;
                    // The begin time is stored in the static and also read into the end request
                    // built just below.
                    bTime = beginListenResponse.getBeginListenTime();

                    EndListenAPI endApi = new EndListenAPI(endAppId, bTime, endUserId, 0, 0, endStoryId);
                    BBStoryHttpResponseHandler endHandler = new BBStoryHttpResponseHandler(endApi, new BasicResponse.APIFinishCallback() {
                        @Override
                        public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        }
                    });
                    BBStoryRestClient.execute(endApi);
                }
            }
        });
        BBStoryRestClient.execute(beginApi);
        context.startActivity(intent);
    }

    /**
     * Left empty, so collect and praise keep the counts set in onClick.
     */
    @Override
    public void actionFinish(boolean successed, StoryOperateUtils.StoryOperateType operateType) {
    }

    /**
     * 设置操作按钮（分享、收藏、点赞、评论、举报）的初始状态
     *
     * @param canUsed true:按钮正常显示且可用，举报可见；false:按钮显示为选中图标且禁用，举报隐藏。
     */
    private void initStoryOperateStatus(boolean canUsed) {
        // When false, every button shows its selected icon and is disabled, and the report link is
        // hidden; when true, the icons come from the current theme by name.
        mCollected_iv.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(this, "collect_normal") : R.drawable.collect_selected);
        mCollected.setEnabled(canUsed);
        mPraise_iv.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(this, "praise_normal") : R.drawable.praise_selected);
        mPraise.setEnabled(canUsed);
        mShared_iv.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(this, "share") : R.drawable.share_select);
        mShared.setEnabled(canUsed);
        mComment_iv.setImageResource(canUsed ? ThemeUtil.getInstance().getDrawableResId(this, "comment") : R.drawable.comment_select);
        mComment.setEnabled(canUsed);
        if (canUsed) {
            mReportImageView.setVisibility(View.VISIBLE);
        } else {
            mReportImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Methods called from page script through the bridge registered as "imagelistener". The
     * injected script calls the first four methods; bodyClick is not called by it.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        public void collImageSrc(String imageSrc, String imageClass) {
            if (imageSrc == null || "".equals(imageSrc)) {
                return;
            }
            if(!TextUtils.isEmpty(imageClass) && (imageClass.equals("Video") || imageClass.equals("Audio"))){
                return;
            }
            String s = imageSrc.trim().startsWith("file://") ? imageSrc.substring(7) : imageSrc;
            imageUrls.add(s);
        }

        public void collAHref(String href) {
            if (href == null || "".equals(href)) {
                return;
            }
            String newUrl = href;
            if (newUrl.trim().startsWith("file://")) {
                newUrl = newUrl.substring(7);
            }
            aUrls.add(newUrl);
        }

        public void openImage(String img,String imgClass) {
            mHandler.sendEmptyMessage(100);
            if(!TextUtils.isEmpty(imgClass) && (imgClass.equals("Video") || imgClass.equals("Audio"))){
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("image", !TextUtils.isEmpty(img) && img.startsWith("file:") ? img.replace("file://", "") : img);
            intent.putStringArrayListExtra("paths", imageUrls);
            intent.setClass(context, ImageShowActivity.class);
            context.startActivity(intent);

        }

        /**
         * The bar is toggled for every link, but only targets starting with "http", which covers
         * "https", open in the in-app web page; the injected handler has already stopped the
         * default navigation.
         */
        public void openHref(String href) {
            mHandler.sendEmptyMessage(100);
            if (!TextUtils.isEmpty(href) && href.startsWith("http")) {
                CusTomTable ctt = new CusTomTable();
                ctt.setHrefUrl(href);
                NormalWebActivity.startNormalActivity(context, ctt);
            }
        }

        /**
         * Toggles the action bar on the view directly, without going through mHandler.
         */
        public void bodyClick() {
            if (mControlView.isShown()) {
                mControlView.setVisibility(View.GONE);
            } else {
                mControlView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置图片的宽和高  按图片比例设置
     *
     * @param widt   图片的宽
     * @param height 图片的高
     */
    public void setWH(int widt, int height) {
        // Scales the container to the screen width while keeping the bitmap's aspect ratio: a
        // 800×600 bitmap on a 1080-pixel-wide screen gives ratio 0.75 and a height of 810. It also
        // stores the screen width in the width field, and it assumes the container's parent is a
        // LinearLayout.
        double sc = (double) height / (double) widt;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        int imageHeight = (int) ((double) width * sc);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRl_vp.getLayoutParams();
        lp.height = imageHeight;
        mRl_vp.setLayoutParams(lp);
    }

    /**
     * 读取图片，并按EXIF方向信息旋转
     *
     * @return Bitmap
     */
    public Bitmap loadBitmap(String imgpath) {
        // Decodes the file, then reads its EXIF orientation; if EXIF cannot be read the angle
        // stays 0 and the decoded bitmap is returned unrotated.
        Bitmap bm = BitmapFactory.decodeFile(imgpath);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int degree = 0;
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Only the 90, 180 and 270 rotation tags are handled; mirrored and undefined values
            // leave the image as decoded.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        if (degree != 0) {
            // 旋转图片
            Matrix m = new Matrix();
            m.postRotate(degree);
            // The rotated copy swaps width and height for 90 and 270, so setWH gets the dimensions
            // as displayed; filtering smooths the result.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        }
        return bm;
    }

    /**
     * 显示举报对话框
     */
    public void showReportDialog() {
        // The dialog is bound to the first storyId seen; with no id yet nothing is shown.
        if (mReportDialog == null && !TextUtils.isEmpty(storyId)) {
            mReportDialog = new StoryReportDialog(this, storyId);
        }
        if (mReportDialog != null) {
            mReportDialog.show();
        }
    }
}
