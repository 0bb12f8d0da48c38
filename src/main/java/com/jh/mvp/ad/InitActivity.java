/*
 * Splash screen shown at launch. onCreate fires background requests for the theme and start image,
 * the app background, user info and charged lists. On first use it then hands off to
 * GuideActivity; otherwise it shows the layout with a cached background and asks for one
 * advertisement. The ad image comes from the file cache or a download, and either path reaches the
 * view through the AdsFisrtPageCallBackManager callback registered in onResume. onResume also
 * schedules REFRESH_AD_TIME, whose handler opens the main activity unless the screen has finished,
 * or delays again if the ad was clicked.
 */
package com.jh.mvp.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.RelativeLayout;

import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.manager.IAdvertiseLoadResult;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.mvp.start.entity.AppPackFaceStartImgDTO;
import com.jh.common.about.service.GetFaceTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.appmanager.AppManager;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.category.util.CategoryStyleManage;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.BasicResponse.APIFinishCallback;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.photoload.PhotoManager.PhotoShapeType;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PreferenceUtils;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.start.activity.GuideActivity;
import com.jh.mvp.start.net.GetAppBackgroundAPI;
import com.jh.mvp.start.net.GetAppBackgroundAPI.GetAppBackgroundResponse;
import com.jh.net.NetStatus;
import com.jh.util.LogUtil;
import com.jh.utils.AdvertisetiseAnimationFactory;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdsFisrtPageCallBackManager;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsFisrtPageCallBack;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class InitActivity extends MVPBaseActivity {

	/**
	 * Length in milliseconds of the slide-in animation shown with the ad.
	 */
	private int duration = 100;
	
	private Animation animation;
	/**
	 * Starts at 5000 ms and drops to 1000 ms after any onPause, so a return to this screen leads
	 * to the main activity within a second.
	 */
	private int startMainDelay = 5000;

	/**
	 * Set by back press or destroy; once true, the handler stops opening the main activity and ad
	 * show and browse callbacks do nothing.
	 */
	private boolean hasFinish = false;
	/**
	 * Set when the ad is clicked so the pending timer delays again instead of leaving; onResume
	 * clears it.
	 */
	private boolean interuptClick = false;
	
	private SharedPreferences sp;

	/**
	 * Stays null until loadAdsSuccess stores the delivered ad; used for the browse and click
	 * reports.
	 */
	private AdvertiseResponseDTO advertisebean;

	private View firstPg;
	
	/** 广告更新时间 **/
	public static final int REFRESH_AD_TIME = 0x111;

	/** 广告图片图片 **/
	private AdsViewForIndieApp advertiseView;
	private RelativeLayout startpager_ll;
	private int time = 3;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case REFRESH_AD_TIME:
				if (!hasFinish) {
					// After an ad click, waits another startMainDelay instead of opening the main
					// screen.
					if (!interuptClick) {
						initSP();
					} else {
						handler.sendEmptyMessageDelayed(REFRESH_AD_TIME, startMainDelay);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Only forwards to startMainActivity, which also finishes this screen.
	 */
	private void initSP() {
		startMainActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These requests run before the first-use check, so they are sent even when the guide is
		// shown next.
		getAppPackFaceStartImg();
		getFirstPageBg();

		BBStoryApplication.getInst().getUserInfoFromServer();
		BBStoryApplication.getInst().getAllChargedCategoryIdList();
		BBStoryApplication.getInst().GetAllChargedStoryIdList();

		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// On first use the splash layout is never inflated and no timer is scheduled here.
		if (canShowGuid()) {
			startActivity(new Intent(this, GuideActivity.class));
			finish();
		} else {
			firstPg = View.inflate(this.getApplicationContext(), R.layout.activity_init, null);
			// Applies the background URL saved by an earlier launch; the request started in
			// getAppPackFaceStartImg only updates the stored value.
			setDefaultADBackground(firstPg);

			setContentView(firstPg);
			initWindowBackground();
			initView();
			CacheRefreshManager.getInstance().clearRefreshStatus();
			// Registers this screen as the root activity with AppManager.
			AppManager.setRootActivity(this);
		}
	}

	private void startMainActivity() {
		BBStoryMainActivity.startActivity(this);
		finish();
	}

	private void startGuideActivity() {
		startActivity(new Intent(this, GuideActivity.class));
		finish();
	}

	private void initWindowBackground() {
	}
	
	/**
	 * Null and empty URLs are both stored as "", which setDefaultADBackground later treats as no
	 * background.
	 */
	private void putFirstPg(String firstPgurl) {
		if (TextUtils.isEmpty(firstPgurl)) {
			PreferenceUtils.putString(sp, "firstPg", "");
		} else {
			PreferenceUtils.putString(sp, "firstPg", firstPgurl);
		}
	}

	private String getadBackground() {
		return PreferenceUtils.getString(sp, "firstPg");
	}
	
	private void setDefaultADBackground(View view){
		String url =  getadBackground();
		if (TextUtils.isEmpty(url) || !url.trim().startsWith("http://")) {
			return ;
		}
		// If PhotoManager needs a default image, this provider sets the guidbackground drawable on
		// the view.
		PhotoManager.DefaultImageProvider provider = Objects.requireNonNull(PhotoManager.getInstance()).new DefaultImageProvider() {
			@Override
			public void applyDefaultImage(View view, PhotoShapeType shapeType, boolean isSampleBytesDecode) {
				view.setBackgroundResource(R.drawable.guidbackground);
			}
		};
		PhotoManager.getInstance().loadPhoto(view, url, PhotoShapeType.quadrate, provider, true, false);	
	}
	
	private Bitmap getDefaultADBackbmp(){
		return null;
	}
	
	private void initView() {
		advertiseView = (AdsViewForIndieApp) findViewById(R.id.advertiseview);
		startpager_ll = (RelativeLayout) findViewById(R.id.startpager_ll);
		// Asks for advertisement data; only the first item returned is used, and an empty result
		// or a failure leaves the ad view unfilled.
		AdvertiseLoadManager.loadAdvertiseInfos(this, 7, 1, new IAdvertiseLoadResult() {
			@Override
			public void success(List<AdvertiseResponseDTO> advertiseDtos) {
				if(advertiseDtos==null || advertiseDtos.size()==0){
					return;
				}
				AdvertiseResponseDTO advertiseBean = advertiseDtos.get(0);
				String imageUrl = advertiseBean.getImageUrl();
				// Skips empty URLs and the literal text "null".
				if(imageUrl != null && imageUrl.length()>0&& !imageUrl.equals("null")){
					// 获取图片的存储路径
					FileCache fileCache = new FileCache();
					// The cache path is looked up from the image URL, so a cached file is found
					// under the same path on a later launch.
					String saveLocation = fileCache.getLocalFileAbsoluteName(imageUrl, FileCache.FileEnum.IMAGE);
					// 检查广告图片存在，则说明该广告已经下载过
					if(AdvertisementUtils.hasImageCache(saveLocation)){
						AdsFisrtPageCallBackManager.getInstance().notifyFirstPageLoadSuccess(advertiseBean,saveLocation);
					}else{
						// 否则启动下载任务
						loadAdvertiseImage(InitActivity.this, advertiseBean,imageUrl,saveLocation);
					}
				}
			}

			@Override
			public void faild(String errMeg) {
				
			}
		});
		// When an ad starts showing, startpager_ll slides in from the right edge: from x = window
		// width to 0 over duration (100 ms).
		advertiseView.setAdvertiseShow(new AdvertiseShow() {
			@SuppressWarnings("deprecation")
			public void advertiseShowing(RelativeLayout view, int position) {
				if (!hasFinish) {
					WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					int windowWidth = wm.getDefaultDisplay().getWidth();

					startpager_ll.setVisibility(View.VISIBLE);
					animation = AdvertisetiseAnimationFactory.createTranslateAnimation(duration, 0, windowWidth, 0, 0, 0);
					startpager_ll.startAnimation(animation);
					animation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The view is reported as browsed only after the slide ends and only
							// if the screen is still active.
							if (!hasFinish) {
								AdvertiseOperateManager.getInstance().browseAdvertise(InitActivity.this, advertisebean,
										7, null);
							}
						}
					});
				}
			}
		}, 0);
		advertiseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvertiseOperateManager.getInstance().clickAdvertise(InitActivity.this, advertisebean,
						7);
				// Keeps the splash from closing while the user follows the ad; see the handler
				// branch above.
				interuptClick = true;
			}
		});
	}

	/**
	 * True when the first-use preference is missing or true; nothing in this class writes it.
	 */
	private boolean canShowGuid() {
		return sp.getBoolean(Constants.KEY_APP_FIRST_USE, true);
	}

	protected void onResume() {
		super.onResume();
		// Registered on each resume so a result that arrives later, from cache or download, is
		// shown in this activity's ad view.
		AdsFisrtPageCallBackManager.getInstance().setCurrentActivity(new IAdsFisrtPageCallBack() {
			@Override
			public void loadAdsSuccess(AdvertiseResponseDTO advertisebean, String location) {
				InitActivity.this.advertisebean = advertisebean;
				advertiseView.FillDataByFirstPage(advertisebean, location);
			}

			@Override
			public void loadAdsFailed(String errMsg) {
			}
		});
		// A resume after an ad click clears the flag, so the next timer tick opens the main
		// activity.
		interuptClick = false;
		handler.sendEmptyMessageDelayed(REFRESH_AD_TIME, startMainDelay);
	}

	protected void onPause() {
		super.onPause();
		// For example, after returning from an ad page the next onResume schedules the main screen
		// 1000 ms later instead of 5000.
		startMainDelay = 1000;
	}

	public void onBackPressed() {
		// Marked before the system back handling so a timer that is still pending does not start
		// the main activity.
		hasFinish = true;
		super.onBackPressed();
	}

	protected void onDestroy() {
		hasFinish = true;
		super.onDestroy();
	}
	
	/**
	 * 下载广告图片到本地存储,下载成功会通知给平台
	 * 
	 * @param context
	 *            上下文对象
	 * @param advertiseBean
	 *            广告对象
	 * @param imageUrl
	 *            广告图片URL
	 * @param saveLocation
	 *            图片保存位置
	 */
	private static void loadAdvertiseImage(final Context context,final AdvertiseResponseDTO advertiseBean,final String imageUrl, final String saveLocation) {
		// Without a network it only logs, and no failure callback is sent.
		if (!NetStatus.hasNet(context)) {
			LogUtil.println("没有网络，无法加载广告");
		} else{
			DownloadListener dl = new DownloadListener() {
				@Override
				public void success(String srcUrl, String filePath) {
					File newImage = new File(filePath);
					// Success is reported only for an existing, non-empty file; otherwise the
					// download counts as failed.
					if(newImage!=null && newImage.exists() && newImage.length()>0){
						AdsFisrtPageCallBackManager.getInstance().notifyFirstPageLoadSuccess(advertiseBean,filePath);
					}else{
						AdsFisrtPageCallBackManager.getInstance().notifyFirstPageLoadFaild("广告图片下载失败");
					}
				}

				@Override
				public void failed(String srcUrl, Exception e) {
					AdsFisrtPageCallBackManager.getInstance().notifyFirstPageLoadFaild("广告图片下载过程中失败");
				}

				@Override
				public void setDownloadedSize(float totalBytesRead) {
					
				}

				@Override
				public void setDownAllSize(float contentLength) {
				}
				
			};
			
			DownloadService.newDownLoadQueue(5).executeDownloadTask(imageUrl, saveLocation, dl);
		}
	}

	private void getAppPackFaceStartImg(){
		System.out.println("index----"+CommonUtils.getThemeIndex(this));
		// A stored theme index outside 1 to 4 is replaced with themeId from appId.xml; if that
		// does not parse as an integer, 2 is used. For example, stored 0 with "3" in the file sets
		// and saves 3.
		if(CommonUtils.getThemeIndex(this) < 1 || CommonUtils.getThemeIndex(this) > 4){
			int themeId = 2;
			try {
				themeId = Integer.parseInt(AppSystem.getInstance().readXMLFromAssets("appId.xml", "themeId"));
			} catch (NumberFormatException e) {
			}
			System.out.println("themeId:::"+themeId);
			CommonUtils.setThemeIndex(themeId);
			CommonUtils.saveThemeIndex(getApplicationContext(), themeId);
		}
		if(NetworkUtils.isNetworkAvaliable(this))
		{
			// 请求服务器
			GetFaceTask result = new GetFaceTask() {
				@Override
				public void success(AppPackFaceStartImgDTO reponse) {
					String url = reponse.getStartPageUrl();
					putFirstPg(url);
					setFaceStyle(reponse.getFaceStyle());
					
				}
			};
			excuteTask(result);
			
		}
	}
	
	/**
	 * Stores the returned background URL in CategoryStyleManage only when the response reports
	 * success; other outcomes are ignored.
	 */
	private void getFirstPageBg(){
		if(NetworkUtils.isNetworkAvaliable(this))
		{
			GetAppBackgroundAPI mGetAppBackgroundAPI = new GetAppBackgroundAPI();
			new BBStoryHttpResponseHandler(mGetAppBackgroundAPI, new APIFinishCallback() {
				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					if(response != null && response.getStatus()){
						GetAppBackgroundResponse resp = (GetAppBackgroundResponse)response;
						String appBackgroundUrl = resp.getBackgroundUrl();
						CategoryStyleManage.getInstance().putAppLayoutStyle(appBackgroundUrl);
					}
				}
			});
			BBStoryRestClient.execute(mGetAppBackgroundAPI);
		}
	}
	
	/**
	 * 设置应用面貌正整数范围为1~4
	 * @param faceIndex
	 */
	protected void setFaceStyle(short faceIndex){
		// Values outside 1 to 4 are ignored, so a face style of 5 leaves the current theme
		// unchanged.
		if(faceIndex >= 1 && faceIndex <= 4){
			CommonUtils.setThemeIndex(faceIndex);
			CommonUtils.saveThemeIndex(getApplicationContext(), faceIndex);
		}
	}
}
