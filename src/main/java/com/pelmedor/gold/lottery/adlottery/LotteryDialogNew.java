/*
 * Shows an advertisement lottery as a translucent, dialog-style activity over its background
 * image. showLotteryDialog() packs the lottery data, the image path and the ad lottery into the
 * intent. onCreate() builds the views, and initData() reads the extras back and fills the views
 * through notifyView(). Tapping the image or the join controls opens the answer page, going to
 * login first if needed; the return button records the lottery as dismissed and closes the dialog.
 */
package com.pelmedor.gold.lottery.adlottery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jinhe.goldappInterface.bean.GoldLotteryDTO;
import com.pelmedor.gold.BaseWebContentActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.util.SPUtil;

/**
 * 广告抽奖弹框
 */
public class LotteryDialogNew extends BaseCollectActivity implements
		OnClickListener {
	private ImageView lottery_bg_iv;
	private LinearLayout lottery_join_ll;
	private TextView lottery_join_tv;
	private ImageView lottery_return_tv;
	/**
	 * Intent keys shared by showLotteryDialog() and initData(); the ad lottery uses the literal
	 * key adLottery in both.
	 */
	private static final String LOTTERY = "lottery_data";
	private static final String LOCALPATH = "local_path";
	private GoldLotteryDTO mData;
	private String mPath;
	private String TAG = "LotteryDialog";
	/**
	 * Decoded in notifyView() and recycled in onDestroy(), once the activity no longer shows it.
	 */
	private Bitmap mBmp;
	private TextView adlottery_name;
	/**
	 * Filled from M_Item1 in notifyView() and stays null when no lottery data arrived; isClicked()
	 * stores it in either case.
	 */
	private String lotteryId;//抽奖id
	ADLotteryDTO adlottery ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Translucent);
		// Window features have to be requested before setContentView(), which is why this call
		// comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 声明无本地标题栏
		setContentView(R.layout.lottery_layout_newlayout);
		initView();
		initData();
	}

	private void initView() {
		lottery_bg_iv = (ImageView) findViewById(R.id.lottery_bg_iv);
		lottery_join_ll = (LinearLayout) findViewById(R.id.lottery_join_ll);
		lottery_join_tv = (TextView) findViewById(R.id.lottery_join_tv);
		lottery_return_tv = (ImageView) findViewById(R.id.lottery_return_iv);
		adlottery_name = (TextView) findViewById(R.id.adlottery_name);
	}

	private void initData() {
		Intent intent = getIntent();
		if (null != intent) {
			GoldLotteryDTO lotteryData = (GoldLotteryDTO) intent
					.getSerializableExtra(LOTTERY);
			adlottery = (ADLotteryDTO)intent.getSerializableExtra("adLottery");
			mPath = intent.getStringExtra(LOCALPATH);
			// Without lottery data the views stay unfilled and none of the click listeners get
			// set.
			if (lotteryData != null) {
				mData = lotteryData;
				notifyView(mData);
			}
		}

	}

	private void notifyView(final GoldLotteryDTO lotteryData) {
		String activityId = lotteryData.getM_Item1();//抽奖活动id
		lotteryId = activityId;
		// Decodes the saved image to fit two thirds of the screen, height first and then width: on
		// a 1920 by 1080 screen the limits are 1280 and 720.
		mBmp = ImageFactory.getFileBitmap(
				mPath,
				ImageLoader.getInstance(getApplicationContext())
						.getScreenHeight() * 2 / 3,
				ImageLoader.getInstance(getApplicationContext())
						.getScreenWidth() * 2 / 3, getApplicationContext());
		try {
			lottery_bg_iv.setImageBitmap(mBmp);
		} catch (Exception e) {
			// If setting the bitmap throws, the bundled gospel_2 drawable is shown instead.
			lottery_bg_iv.setBackgroundResource(R.drawable.gospel_2);
			e.printStackTrace();
		}
		adlottery_name.setText(lotteryData.getM_Item2());

		lottery_join_ll.setOnClickListener(this);
		lottery_join_tv.setOnClickListener(this);
		lottery_bg_iv.setOnClickListener(this);
		lottery_return_tv.setOnClickListener(this);

		lottery_join_tv.setText("立即参加");
	}

	public static void showLotteryDialog(Context context, GoldLotteryDTO data,
			String path , ADLotteryDTO adLottery) {
		if (!TextUtils.isEmpty(path)) {// 路径为空的时候，不显示
			Intent intent = new Intent(context, LotteryDialogNew.class);
			intent.putExtra("adLottery", adLottery);
			intent.putExtra(LOTTERY, data);
			intent.putExtra(LOCALPATH, path);
			context.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// The join text, its row and the background image all lead to the answer page; only the
		// return button marks the lottery as seen.
		if (v.getId() == R.id.lottery_join_tv
				|| v.getId() == R.id.lottery_join_ll) {
			gotoWebContent();
		} else if (v.getId() == R.id.lottery_bg_iv) {
			gotoWebContent();
		} else if (v.getId() == R.id.lottery_return_iv) {
			isClicked();//将点击过的广告id存起来，点击了就不显示了
			finish();
		}

	}

	private void gotoWebContent() {
		if (mData != null) {
			// A user who isn't logged in is sent to login and the dialog stays open, so a tap
			// after login leads on to the answer page.
			if (!ILoginService.getIntance().isUserLogin()) {// 判断登录
				LoginActivity.startLogin(this);
			} else {
				gotoBaseApp();
			}
		}
	}

	private void gotoBaseApp() {
		Intent intent = new Intent(this, BaseWebContentActivity.class);
		// The URL is built again at tap time, so it carries the login user and session that are
		// current when the user taps.
		String answerUrl = getAnswerUrl(adlottery);
		intent.putExtra("url", answerUrl);
		intent.putExtra("from", "fromLottery");
		intent.putExtra("name", mData.getM_Item2());
		intent.putExtra("code", mData.getM_Item4());
		intent.putExtra("notify", true);
		startActivity(intent);
		finish();
	}
	
	private String getAnswerUrl(ADLotteryDTO data){
		String userId = ILoginService.getIntance().getLoginUserId();
		String appId = AppSystem.getInstance().getAppId();
		String adId = data.getADId();
		String sessionId = ContextDTO.getCurrentSessionId();
		String answerUrl= AddressConfig.getInstance().getAddress("Advertisement")+ "catechism/index?userId="+userId+"&sessionId="+sessionId+"&appId="+appId+"&ADId="+adId+"&changeOrg=00000000-0000-0000-0000-000000000000"+"&deviceId="+
				((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return answerUrl;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBmp != null) {
			mBmp.recycle();
		}
	}
	
	/**
	 * Called only from the return button, so leaving through the answer page does not mark the
	 * lottery as dismissed.
	 */
	private void isClicked(){
		// Stored as "<userId>_<id>", the form its readers compare against.
		SPUtil.getInstance(this).setLotteryId(ILoginService.getIntance().getLoginUserId() + "_" + lotteryId);
	}
}
