/*
 * Confirms and sends a quantity of one gift type chosen on the gift list screen. onCreate reads
 * the story id, receiver id and gift from the intent, starts the quantity at 1, and fills the
 * balance, unit price, total cost and picture. A text watcher keeps giftNumber and the total cost
 * in step with the quantity field. Each onResume refetches the coin balance when a network is
 * present, updates the label and stores the balance in the local user database. Sending and
 * topping up both send a logged-out user to the login screen first.
 */
package com.jh.mvp.play.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.more.net.UserGetUserInfoAPI;
import com.jh.mvp.play.entity.BuyToSendArgDTO;
import com.jh.mvp.play.entity.GiftTypeReturnDTO;
import com.jh.mvp.play.net.BuyToSendGiftAPI;

/**
 * Lets the user pick a quantity of one gift type, shows the total cost and checks it against the
 * user's coin balance; when the balance covers it, the gifts are bought and sent.
 */
public class SendGiftActivity extends MVPBaseActivity implements View.OnClickListener {
	private static final String TAG = "SendGiftActivity";
	private TextView tv_price, tv_cost_coin, tv_get_coin,
			tv_coinnumber;
	private EditText tv_select_number;

	private ImageView iv_image; // 礼物图片

	private Button btn_send, btn_cancel;

	/**
	 * Starts at 1 in onCreate and changes only through the quantity field's watcher; it is used
	 * both for the displayed cost and for the send request.
	 */
	private int giftNumber; // 礼物选择数量
	private String storyId;
	/**
	 * Story author id from the AUTHOR_ID extra; sent as the receiver of the gifts.
	 */
	private String receiveId;
	private GiftTypeReturnDTO gift;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉系统的标题栏
		setContentView(R.layout.activity_gift);
		findViews();
		bindListener();
		storyId = getIntent().getStringExtra("STORY_ID");
		receiveId = getIntent().getStringExtra("AUTHOR_ID");
		// The gift list screen puts GIFT_DTO as a Parcelable; initViews reads gift right away, so
		// the extra must be present.
		gift = (GiftTypeReturnDTO) getIntent().getParcelableExtra("GIFT_DTO");
		// Must be set before initViews, because setCostCoins multiplies the price by it.
		giftNumber = 1;
		initViews();
	}

	private void findViews() {
		tv_coinnumber = (TextView) findViewById(R.id.tv_coinnumber);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_select_number = (EditText) findViewById(R.id.et_input_number);
		tv_cost_coin = (TextView) findViewById(R.id.tv_cost_coin);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_get_coin = (TextView) findViewById(R.id.tv_get_coin);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	private void initViews() {
		// Falls back to the text 0 when no user info is cached; onResume may replace it later.
		String text = "0";
		UserInfo thisUser = BBStoryApplication.getInst().getUserInfo();
		if (thisUser != null) {
			text = String.format(
					getResources().getString(R.string.gift_textnumber),
					thisUser.getmCoin());
		}
		tv_coinnumber.setText(text);
		// A price of zero or below shows the free text instead of a coin amount.
		if (gift.Price > 0) {
			text = String.format(
					getResources().getString(R.string.gift_price_coin),
					gift.Price);
			tv_price.setText(text);
		} else {
			tv_price.setText(R.string.gift_price_free);
		}

		setCostCoins();

		String photoUri = UrlHelpers.getThumbImageUrl(gift.PhotoUrl,
				FileServicerType.mvpPic);
		// 加载图片
		PhotoManager.getInstance().loadPhoto(iv_image, photoUri,
				PhotoManager.DefaultPhotoType.giftPhoto, PhotoManager.PhotoShapeType.fillet);
	}

	private void setCostCoins() {
		// Total cost is unit price times quantity; for example, price 5 and quantity 3 shows 15.
		String text = String.format(
				getResources().getString(R.string.gift_cost_coin), gift.Price
						* giftNumber);
		tv_cost_coin.setText(text);
	}

	private void bindListener() {
		btn_send.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		tv_select_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				int len = text.length();
				// An empty field or a value of zero resets the quantity to 1 and clears the field,
				// so the cost never drops to zero.
				int value;
				try {
					value = len == 0 ? 0 : Integer.parseInt(text);
				} catch (NumberFormatException e) {
					// A number too large for int restores the last valid quantity.
					s.replace(0, len, String.valueOf(giftNumber));
					// Replacing the text runs this watcher again with the restored number, and
					// that call recomputes the cost.
					return;
				}
				if (value == 0) {
					s.clear(); // 清除内容
					// The clear above runs the watcher again with empty text, which takes this
					// same branch, so the quantity ends at 1 either way.
					giftNumber = 1;
				} else {
					// Any other text is used as parsed.
					giftNumber = value;
				}
				setCostCoins();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// do nothing
			}
		});

		tv_get_coin.setOnClickListener(this);
	}

	/**
	 * Opens the top-up page as a VIEW intent: the PayAddress URL with the login user id as the
	 * userId query parameter. The encoded app context is passed under ApplicationContext through
	 * Browser.EXTRA_HEADERS.
	 */
	private void gotoGetCoins() {
		if (!ILoginService.getIntance().isUserLogin()) {// 判断是否已登录
			// 跳转到登录页面
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// 跳转到充值金币页面
			Uri url = Uri.parse(AddressConfig.getInstance().getAddress(
					"PayAddress")
					.concat("?userId=")
					.concat(ILoginService.getIntance().getLoginUserId()));
			intent.setData(url);
			Bundle bundle = new Bundle();
			bundle.putString("ApplicationContext",
					ContextDTO.getEncodedString());
			intent.putExtra(Browser.EXTRA_HEADERS, bundle);
			startActivity(intent);
		}
	}

	/**
	 * Checks the cached coin balance against price times quantity before any request; for example,
	 * 20 coins cannot send 5 gifts at price 5, which cost 25. On success a toast is shown and the
	 * screen closes; on failure only a non-empty error text is shown and the screen stays open.
	 */
	private void sendGift() {
		if (!ILoginService.getIntance().isUserLogin()) {// 判断是否已登录
			// 跳转到登录页面
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			BuyToSendArgDTO giftInfo = new BuyToSendArgDTO();
			giftInfo.AppId = AppSystem.getInstance().readXMLFromAssets(
					"appId.xml", "appId");
			giftInfo.ReceiverId = receiveId;
			giftInfo.SenderId = ILoginService.getIntance().getLastUserId();
			giftInfo.StoryVersionId = storyId;
			giftInfo.TypeId = gift.Id;
			giftInfo.Count = giftNumber;

			// Reads the balance from the application's cached user info; the check is local and
			// happens before the server request.
			int getCoin = BBStoryApplication.getInst().getUserInfo()
					.getmCoin();
			if (getCoin < (gift.Price * giftInfo.Count)) {// 判断金币数是否足够
				Toast.makeText(this, R.string.gift_coin_not_enough,
						Toast.LENGTH_SHORT).show();
			} else {
				BuyToSendGiftAPI api = new BuyToSendGiftAPI(giftInfo.AppId, giftInfo.TypeId,
						giftInfo.Count, gift.Price, giftInfo.ReceiverId, giftInfo.SenderId,
						giftInfo.StoryVersionId);
				new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(BasicResponse resp, String displayErrMessage) {
						if (resp != null && resp.getStatus()) {
							Toast.makeText(SendGiftActivity.this, R.string.gift_send_success,
									Toast.LENGTH_SHORT).show();
							finish();
						} else if (displayErrMessage != null && displayErrMessage.length() > 0) {
							Toast.makeText(SendGiftActivity.this, displayErrMessage,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				BBStoryRestClient.execute(api);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Routes the send button, the cancel button and the get-coins text to their actions.
		if (v.getId() == R.id.btn_send) {
			// 发送礼物
			sendGift();
		} else if (v.getId() == R.id.btn_cancel) {
			// 取消
			this.finish();
		} else if (v.getId() == R.id.tv_get_coin) {
			// 获取金币
			gotoGetCoins();
		}
	}

	/**
	 * Runs on every return to this screen, including after the top-up page, so the balance label
	 * can show newly bought coins; without a network nothing is refreshed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (NetworkUtils.isNetworkAvaliable(this)) {
			UserGetUserInfoAPI api = new UserGetUserInfoAPI(ILoginService
					.getIntance().getLoginUserId(), AppSystem.getInstance()
					.getAppId());
			new BBStoryHttpResponseHandler(
					api, new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(BasicResponse resp,
								String displayErrMessage) {
							// The response is cast to the user-info type, and its user, when
							// present, updates both the label and the stored coin count.
							if (resp != null) {
								UserGetUserInfoAPI.GetUserInfoResponse res = (UserGetUserInfoAPI.GetUserInfoResponse) resp;
								UserInfo mUser = res.getHistoryId();
								if (mUser != null) {
									tv_coinnumber.setText(String.format(
											getResources().getString(
													R.string.gift_textnumber),
											mUser.getmCoin()));
									// 更新数据库
									UserDBService db = new UserDBService(
											getApplicationContext());
									db.updateUserCoin(mUser);
								}
							}
						}
					});
			BBStoryRestClient.execute(api);
		}
	}

}
