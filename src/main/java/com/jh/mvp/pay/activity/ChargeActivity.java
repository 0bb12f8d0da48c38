/*
 * Shows the purchase screen for one paid item and sends the purchase to the server. onCreate reads
 * the pending PayReqDTO that PayManager stored and fills the views from it. Pressing confirm
 * checks that a password was entered and chooses the category or single-story purchase by the
 * request's isSpecial flag. Each purchase shows payDialog and hashes the password with MD5 before
 * building the API request. The callback closes the dialog through payHandler. On success it
 * records the id in the local paid-item database, reloads PayManager's cache, sets a list-refresh
 * flag, and replaces this screen with the matching purchased list.
 */
package com.jh.mvp.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.util.Md5Util;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.pay.control.PayManager;
import com.jh.mvp.pay.db.MyPaySSIDBServices;
import com.jh.mvp.pay.entity.PayReqDTO;
import com.jh.mvp.pay.net.ChargeCategoryAPI;
import com.jh.mvp.pay.net.ChargeStoryAPI;

/**
 * 皇币充值详情页面
 */
public class ChargeActivity extends MVPBaseActivity implements
		View.OnClickListener {
	/**
	 * Created in initData; updataPayDB creates it again if it is still null when a purchase
	 * succeeds.
	 */
	private MyPaySSIDBServices db;
	private TextView centerText;
	/**
	 * Comes from PayManager.getInstance().getReqDTO(). onClick and updataPayDB use it directly, so
	 * PayManager must store a request before this activity opens.
	 */
	private PayReqDTO payReqDTO;
	private LinearLayout rightArea;
	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvGold;
	private EditText etPassword;
	private Button btnConfirm;
	/**
	 * Shown at the start of each purchase attempt and closed only through payHandler.
	 */
	private ProgressDialog payDialog;
	private ImageView letfImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_charge);
		initView();
		initData();
	}

	private void initView() {
		centerText = (TextView) findViewById(R.id.topnav_center_area_txt);

		letfImg = (ImageView) findViewById(R.id.topnav_left_area_img);
		letfImg.setOnClickListener(this);

		rightArea = (LinearLayout) findViewById(R.id.topnav_right_area);
		// The top bar's right area is made invisible, so it still keeps its space in the layout.
		rightArea.setVisibility(View.INVISIBLE);

		ivIcon = (ImageView) findViewById(R.id.iv_story_icon);
		tvName = (TextView) findViewById(R.id.tv_story_name);
		tvPrice = (TextView) findViewById(R.id.tv_story_price);
		tvGold = (TextView) findViewById(R.id.tv_story_gold);
		etPassword = (EditText) findViewById(R.id.et_story_password);
		btnConfirm = (Button) findViewById(R.id.btn_story_confirm);
		btnConfirm.setOnClickListener(this);
		payDialog = new ProgressDialog(this);
		payDialog.setMessage(getResources().getString(R.string.str_buying));
	}

	private void initData() {
		db = new MyPaySSIDBServices(this);
		payReqDTO = PayManager.getInstance().getReqDTO();
		if (payReqDTO != null) {
			centerText.setText(getResources().getString(R.string.str_buy_file));

			// Asks for a 160x160 thumbnail of the cover from the picture file service.
			String photoUrl = UrlHelpers.getThumbImageUrl(payReqDTO.getIconUrl(), 160, 160,
					FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(ivIcon, photoUrl,
					PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
			tvName.setText(payReqDTO.getFileName());
			// The price is the item's gold cost divided by 1000 in PayManager, so 5000 gold is
			// shown as "5.0元".
			tvPrice.setText(payReqDTO.getFilePrice() + "元");
			String str = String.format(getResources().getString(
					R.string.str_buy_gold_text), payReqDTO.getFileGold());
			tvGold.setText(str);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_story_confirm) {
			String password = etPassword.getText().toString();
			// With an empty password no request is built and only a prompt toast is shown.
			if (!TextUtils.isEmpty(password)) {
				// A special, or category, request buys the whole category by its id; any other
				// request buys one story.
				if(payReqDTO.isSpecial()){
					takeChargeCategoryTask(password, payReqDTO.getId(),payReqDTO.getFileGold());
				}else {
					takeChargeStoryTask(password, payReqDTO.getId(),payReqDTO.getFileGold());
				}
				
			} else {
				showToast(getResources().getString(
						R.string.str_buy_password_prompt));
			}
		} else if (v.getId() == R.id.topnav_left_area_img) {
			finish();
		}
	}

	/**
	 * 购买单个故事
	 * 
	 * @param password
	 *            密码
	 * @param storyId
	 *            故事id
	 * @param costGold
	 *            故事价格
	 */
	private void takeChargeStoryTask(String password, final String storyId,
			final double costGold) {
		payDialog.show();
		try {
			// Only the MD5 of the entered password goes into the request.
			String pwd = Md5Util.toMD5(password);
			ChargeStoryAPI request = new ChargeStoryAPI(pwd, storyId,costGold);
			BasicResponse.APIFinishCallback callback = new BasicResponse.APIFinishCallback() {
				@Override
				public void onRemoteApiFinish(BasicResponse basicResponse,
						String displayErrMessage) {
					ChargeStoryAPI.ChargeStoryResponse response = (ChargeStoryAPI.ChargeStoryResponse) basicResponse;
					// A null response or a false status counts as failure. On success the item is
					// recorded first, PayManager's maps are reloaded, and only then does
					// startToBuyList end this screen.
					if (response != null && response.getStatus()) {
						updataPayDB(storyId);
						PayManager.getInstance().refreshCache();
						// 设置刷新标记
						CacheRefreshManager.getInstance().initRefreshStatus_MyPayMedia();
						
						startToBuyList(MyStoryActivity.MyStoryListType.myPayMedia.value(),
								getResources().getString(R.string.my_file));
					} else {
						showToast(getResources().getString(R.string.str_buy_fail));
					}
					// Runs on both the success and failure branches, so the progress dialog is
					// always closed when the callback runs.
					payHandler.sendEmptyMessage(0);
				}
			};
			BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(
					request, callback);
			BBStoryRestClient.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
			payHandler.sendEmptyMessage(0);
			showToast(getResources().getString(R.string.str_buy_fail));
		}
	}
	

	/**
	 * 跳转到购买列表(故事或专题)
	 * 
	 * @param type
	 *            列表类型
	 * @param title
	 *            列表标题
	 */
	private void startToBuyList(int type, String title) {
		// The list type and title are passed as the "typeId" and "typeName" extras. Calling finish
		// afterwards means Back does not return to this purchase screen.
		Intent intent = new Intent(this, MyStoryActivity.class);
		intent.putExtra("typeId", type);
		intent.putExtra("typeName", title);
		startActivity(intent);
		finish();
	}

	/**
	 * 购买专题
	 */
	private void takeChargeCategoryTask(String password, final String categoryId,
			final double costGold) {
		payDialog.show();
		try {
			String pwd = Md5Util.toMD5(password);
			ChargeCategoryAPI request = new ChargeCategoryAPI(pwd, categoryId,costGold);
			BasicResponse.APIFinishCallback callback = new BasicResponse.APIFinishCallback() {
				@Override
				public void onRemoteApiFinish(BasicResponse basicResponse,
						String displayErrMessage) {
					ChargeCategoryAPI.ChargeCategoryResponse response = (ChargeCategoryAPI.ChargeCategoryResponse) basicResponse;
					// Same success order as the story purchase, but here the special-list refresh
					// flag is set. A success toast is also shown after the navigation.
					if (response != null && response.getStatus()) {
						updataPayDB(categoryId);
						PayManager.getInstance().refreshCache();
						// 设置刷新标记
						CacheRefreshManager.getInstance().initRefreshStatus_MyPaySpecial();
						startToBuyList(MyStoryActivity.MyStoryListType.mySpecial.value(),
								getResources().getString(R.string.my_apecial));
						showToast(getResources().getString(
								R.string.str_buy_success));
					} else {
						showToast(getResources().getString(R.string.str_buy_fail));
					}
					payHandler.sendEmptyMessage(0);
				}
			};
			BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(
					request, callback);
			BBStoryRestClient.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
			payHandler.sendEmptyMessage(0);
			showToast(getResources().getString(R.string.str_buy_fail));
		}
	}

	/**
	 * Created when the activity is constructed, so dismissal runs on that thread's looper. Any
	 * message closes the dialog if it is showing.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (payDialog != null && payDialog.isShowing()) {
				payDialog.dismiss();
			}
		}
	};

	private void updataPayDB(String id) {
		if (db == null) {
			db = new MyPaySSIDBServices(this);
		}
		// An empty id writes nothing. The row is stored under the current login user id, and
		// isSpecial decides whether it goes to the category table or the story table.
		if (!TextUtils.isEmpty(id)) {
			String string = ILoginService.getIntance()
					.getLoginUserId();
			if (payReqDTO.isSpecial()) {
				db.inserSpecailIds(string, id);
			} else {
				db.inserStoryIds(string, id);
			}
		}
	}

	@Override
	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	

}
