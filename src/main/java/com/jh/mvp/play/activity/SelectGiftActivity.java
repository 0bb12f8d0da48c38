/*
 * Shows a two-tab gift screen for one story: one tab lists the gift types that can be sent, and
 * the other lists gifts the story has received. Both lists are fetched from the server and laid
 * out three gifts per list row. A tap on a tab label goes through onClick to onPageSelected, which
 * slides the tab indicator, puts a new adapter on the shared ListView and starts the matching
 * load. A pull-down refresh clicks the current tab again, so it takes the same path. Loads fill
 * giftList or recGiftList and hold isLoading or isLoadingRec until their callback runs, and
 * onResume reads these flags to restore the spinner.
 */
package com.jh.mvp.play.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.play.entity.GiftReturnDTO;
import com.jh.mvp.play.entity.GiftTypeReturnDTO;
import com.jh.mvp.play.net.GetGiftTypesAPI;
import com.jh.mvp.play.net.GetStoryGiftsAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the back area and both tab labels, and takes the pull-to-refresh callback of
 * the gift list.
 */
public class SelectGiftActivity extends MVPBaseActivity implements
		View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView> {
	private LinearLayout topnav_left_area;
	private TextView topnav_center_area_txt;
	/**
	 * 用于动画的一些变量
	 */
	private int one;
	private RefreshableListView lv_gifts;
	private ListView listView;
	private TextView tv_send_gift, tv_receive_gift;
	/**
	 * Start x offset of the slide toward the received tab.
	 */
	private int zero = 0;
	/**
	 * Gift types for the send tab; cleared and refilled only after a successful load, and read by
	 * GiftsAdapter and its click listeners by list index.
	 */
	protected List<GiftTypeReturnDTO> giftList = new ArrayList<GiftTypeReturnDTO>();
	/**
	 * Gifts the story has received; cleared and refilled only after a successful load, and read by
	 * RecGiftsAdapter.
	 */
	protected List<GiftReturnDTO> recGiftList = new ArrayList<GiftReturnDTO>();
	private GiftsAdapter mGiftsAdapter;
	private RecGiftsAdapter mRecGiftsAdapter;
	/**
	 * Read from the launching intent in getDataFromPre and passed unchanged to SendGiftActivity;
	 * storyId also selects which story's received gifts are loaded.
	 */
	private String storyId, storyAuthor, storyAuthorId;
	private ImageView mTabImg;
	/**
	 * True while the send tab is shown; onRefresh uses it to reload the same tab.
	 */
	private boolean isSendGift;
	/**
	 * Set when a network load of gift types starts and cleared when its callback runs;
	 * isLoadingRec does the same for received gifts.
	 */
	private boolean isLoading;
	private boolean isLoadingRec;
	private static final int COUNT = 15;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_gift);
		initView();
		setListenner();
		// The story fields must be filled before the send tab is opened by the simulated click,
		// because that click starts the first load.
		getDataFromPre();
		// 一进来就显示送出的礼物
		tv_send_gift.performClick();
	}

	private void setListenner() {
		topnav_left_area.setOnClickListener(this);
		tv_send_gift.setOnClickListener(this);
		tv_receive_gift.setOnClickListener(this);
	}

	private void initView() {
		this.topnav_left_area = (LinearLayout) findViewById(R.id.topnav_left_area);
		this.topnav_center_area_txt = (TextView) findViewById(R.id.topnav_center_area_txt);
		findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
		findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
		topnav_center_area_txt.setText(getString(R.string.tag0_story_sendgift));
		tv_send_gift = (TextView) findViewById(R.id.tv_send_gift);
		tv_receive_gift = (TextView) findViewById(R.id.tv_receive_gift);
		lv_gifts = (RefreshableListView) findViewById(R.id.lv_gifts);
		// Only pull-down is enabled, so there is no load-more gesture at the bottom of the list.
		lv_gifts.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		//刷新监听
		lv_gifts.setOnRefreshListener(this);
		// Adapters are set on this inner ListView; the refreshable wrapper handles only the pull
		// gesture and the spinner.
		listView = lv_gifts.getRefreshableView();
		mTabImg = (ImageView) findViewById(R.id.img_tab_now);
		Display currDisplay = getWindowManager().getDefaultDisplay();
		// Example: on a display 720 pixels wide, one becomes 360, so the indicator covers half the
		// width and slides 360 pixels between tabs.
		int displayWidth = currDisplay.getWidth();
		one = displayWidth / 2; // 设置水平动画平移大小
		ViewGroup.LayoutParams lp = mTabImg.getLayoutParams();
		lp.width = one;
	}

	private void getDataFromPre() {
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		// storyId and storyAuthorId are read from the extras bundle, and storyAuthor through
		// getStringExtra; both read the same extras.
		storyId = bd.getString("storyId");
		storyAuthor = intent.getStringExtra("storyAuthor");
		storyAuthorId = bd.getString("storyAuthorId");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topnav_left_area) {
			finish();
		} else if (v.getId() == R.id.tv_send_gift) {
			onPageSelected(0);
		} else if (v.getId() == R.id.tv_receive_gift) {
			onPageSelected(1);
		}
	}

	/**
	 * Runs in a fixed order: title, indicator animation, isSendGift, label colours, then a new
	 * adapter set on the list before the load starts. That way the load's callback notifies the
	 * adapter that is on screen. Every call builds a new adapter, including a refresh.
	 */
	private void onPageSelected(int position) {
		Animation animation = null;
		switch (position) {
		case 0:
			topnav_center_area_txt
					.setText(getString(R.string.tag0_story_sendgift));
			// Slides the indicator from x = one to 0, that is from the right half back to the left
			// half.
			animation = new TranslateAnimation(one, 0, 0, 0);
			isSendGift = true;
			initStatus();
			tv_send_gift.setTextColor(getResources()
					.getColor(R.color.deep_green));
			tv_receive_gift.setTextColor(getResources().getColor(
					R.color.normal_text_grey));

			mGiftsAdapter = new GiftsAdapter();

			listView.setAdapter(mGiftsAdapter);
			loadAllGifts();
			break;
		case 1:
			topnav_center_area_txt
					.setText(getString(R.string.tag0_story_recgift));
			// Slides the indicator from 0 to one, into the right half.
			animation = new TranslateAnimation(zero, one, 0, 0);
			isSendGift = false;
			initStatus();
			tv_receive_gift.setTextColor(getResources().getColor(
					R.color.deep_green));
			tv_send_gift.setTextColor(getResources().getColor(
					R.color.normal_text_grey));
			mRecGiftsAdapter = new RecGiftsAdapter();
			listView.setAdapter(mRecGiftsAdapter);
			loadReceivedGifts();
			break;

		default:
			break;
		}
		// setFillAfter keeps the indicator at its end position after the 150 ms slide instead of
		// snapping back to its layout position.
		animation.setFillAfter(true);
		animation.setDuration(150);
		mTabImg.startAnimation(animation);
	}

	/**
	 * Loads the gifts received by storyId. With no network it shows a toast and stops the spinner
	 * at once. Otherwise it sets isLoadingRec, and on success the callback replaces recGiftList
	 * entirely and refreshes mRecGiftsAdapter. On failure the old list stays and only a non-empty
	 * error text is shown.
	 */
	private void loadReceivedGifts() {
		// The spinner starts before the network check, so both branches end it with
		// onRefreshComplete.
		lv_gifts.setRefreshing();
		
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			Toast.makeText(this, R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
			if(lv_gifts!=null){
				lv_gifts.onRefreshComplete();
			}
			
			isLoadingRec = false;
		} else {
			isLoadingRec = true;
			GetStoryGiftsAPI api = new GetStoryGiftsAPI(AppSystem.getInstance().getAppId(), COUNT, "", storyId);
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
				@Override
				public void onRemoteApiFinish(BasicResponse resp, String displayErrMessage) {
					if (resp != null && resp.getStatus()) {
						recGiftList.clear();
						// The cast relies on the response being the API's own response type.
						recGiftList.addAll(((GetStoryGiftsAPI.MyGetStoryGiftsAPI) resp).getStoryGiftsList());
						mRecGiftsAdapter.notifyDataSetChanged();
					} else if (displayErrMessage != null && displayErrMessage.length() > 0) {
						Toast.makeText(SelectGiftActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
					}
					// Reached on both branches of the callback, so the spinner always stops and
					// the flag is cleared.
					lv_gifts.onRefreshComplete();
					isLoadingRec = false;
				}
			});
			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * Follows the same flow as loadReceivedGifts, but for the gift types offered for sending,
	 * using giftList, mGiftsAdapter and isLoading; no story id is passed.
	 */
	private void loadAllGifts() {
		lv_gifts.setRefreshing();
		
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			Toast.makeText(this, R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
			if(lv_gifts!=null){
				lv_gifts.onRefreshComplete();
			}
			isLoading = false;
		} else {
			isLoading = true;
			GetGiftTypesAPI api = new GetGiftTypesAPI(AppSystem.getInstance().getAppId(), COUNT, "");
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
				@Override
				public void onRemoteApiFinish(BasicResponse resp, String displayErrMessage) {
					if (resp != null && resp.getStatus()) {
						giftList.clear();
						giftList.addAll(((GetGiftTypesAPI.MyGetGiftTypesAPI) resp).getGiftTypesList());
						mGiftsAdapter.notifyDataSetChanged();
					} else if (displayErrMessage != null && displayErrMessage.length() > 0) {
						Toast.makeText(SelectGiftActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
					}
					lv_gifts.onRefreshComplete();
					isLoading = false;
				}
			});
			BBStoryRestClient.execute(api);
		}
	}

	private void initStatus() {
		// Colour 0 is fully transparent, so both labels lose any background; the selected tab is
		// shown by text colour instead.
		tv_receive_gift.setBackgroundColor(0);
		tv_send_gift.setBackgroundColor(0);
	}

	/**
	 * Holds the three gift cells of one list row, looked up once per inflated row and stored as
	 * the row's tag; both adapters share it because they inflate the same row layout.
	 */
	private static class ViewHolder {
		private RelativeLayout rl_gift1, rl_gift2, rl_gift3;
		private ImageView iv_mgift_pic1, iv_mgift_pic2, iv_mgift_pic3;
		private TextView tv_count1, tv_count2, tv_count3;

		public static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.rl_gift1 = (RelativeLayout) view.findViewById(R.id.rl_gift1);
			holder.iv_mgift_pic1 = (ImageView) view
					.findViewById(R.id.iv_mgift_pic1);
			holder.tv_count1 = (TextView) view.findViewById(R.id.tv_count1);

			holder.rl_gift2 = (RelativeLayout) view.findViewById(R.id.rl_gift2);
			holder.iv_mgift_pic2 = (ImageView) view
					.findViewById(R.id.iv_mgift_pic2);
			holder.tv_count2 = (TextView) view.findViewById(R.id.tv_count2);

			holder.rl_gift3 = (RelativeLayout) view.findViewById(R.id.rl_gift3);
			holder.iv_mgift_pic3 = (ImageView) view
					.findViewById(R.id.iv_mgift_pic3);
			holder.tv_count3 = (TextView) view.findViewById(R.id.tv_count3);
			return holder;
		}
	}

	/**
	 * 送出礼物适配器
	 */
	private class GiftsAdapter extends MVPBaseAdapter {
		/**
		 * Gifts of the row being bound; overwritten on each getView call and used only within it.
		 */
		private GiftTypeReturnDTO gift1;
		private GiftTypeReturnDTO gift2;
		private GiftTypeReturnDTO gift3;

		@Override
		public int getCount() {
			// Rounds up so a partial last row still appears: 7 gifts give 7/3 = 2 plus 1 = 3 rows,
			// 6 gifts give 2 rows, and an empty list gives 0.
			if(giftList.size()%3==0){
				return giftList.size() / 3;
			}else{
				return giftList.size() / 3+1;
			}
			
		}

		@Override
		public Object getItem(int position) {
			// A row holds up to three gifts, so there is no single item to return; click handling
			// uses list indices instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Only a recycled LinearLayout is reused, and its tag is taken to be the ViewHolder
			// set when it was inflated.
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				convertView = LayoutInflater.from(SelectGiftActivity.this)
						.inflate(R.layout.listitem_mygifts, null);
				holder = ViewHolder.findAndCacheViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row p shows gifts 3p, 3p+1 and 3p+2. For example, with 7 gifts, row 2 fills only
			// cell one from index 6, and cells two and three are hidden.
			if (giftList.size() > position * 3) {
				gift1 = giftList.get(position * 3);
				String photoUri = UrlHelpers.getThumbImageUrl(gift1.PhotoUrl,
						FileServicerType.mvpPic);
				PhotoManager.getInstance().loadPhoto(holder.iv_mgift_pic1,
						photoUri, PhotoManager.DefaultPhotoType.giftPhoto,
						PhotoManager.PhotoShapeType.fillet);
				// A price of zero or below shows as free; otherwise the price is followed by the
				// coin label.
				if (gift1.Price <= 0) {
					holder.tv_count1.setText("免费");
				} else {
					holder.tv_count1.setText(gift1.Price + "金币");
				}
				holder.rl_gift1.setVisibility(View.VISIBLE);

				// A new listener is created on each bind and captures the list index, so a
				// recycled cell opens the gift it now shows.
				holder.rl_gift1.setOnClickListener(new OnGiftClickListener(
						position * 3));
			}
			if (giftList.size() > position * 3 + 1) {
				gift2 = giftList.get(position * 3 + 1);
				String photoUri = UrlHelpers.getThumbImageUrl(gift2.PhotoUrl,
						FileServicerType.mvpPic);
				PhotoManager.getInstance().loadPhoto(holder.iv_mgift_pic2,
						photoUri, PhotoManager.DefaultPhotoType.giftPhoto,
						PhotoManager.PhotoShapeType.fillet);
				if (gift2.Price <= 0) {
					holder.tv_count2.setText("免费");
				} else {
					holder.tv_count2.setText(gift2.Price + "金币");
				}
				holder.rl_gift2.setVisibility(View.VISIBLE);

				holder.rl_gift2.setOnClickListener(new OnGiftClickListener(
						position * 3 + 1));
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's space, so the remaining cells
				// stay in their columns.
				holder.rl_gift2.setVisibility(View.INVISIBLE);
			}

			if (giftList.size() > position * 3 + 2) {
				gift3 = giftList.get(position * 3 + 2);
				String photoUri = UrlHelpers.getThumbImageUrl(gift3.PhotoUrl,
						FileServicerType.mvpPic);
				PhotoManager.getInstance().loadPhoto(holder.iv_mgift_pic3,
						photoUri, PhotoManager.DefaultPhotoType.giftPhoto,
						PhotoManager.PhotoShapeType.fillet);
				if (gift3.Price <= 0) {
					holder.tv_count3.setText("免费");
				} else {
					holder.tv_count3.setText(gift3.Price + "金币");
				}
				holder.rl_gift3.setVisibility(View.VISIBLE);

				holder.rl_gift3.setOnClickListener(new OnGiftClickListener(
						position * 3 + 2));
			} else {
				holder.rl_gift3.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Opens SendGiftActivity for the gift at indexGift and passes the author, author id, story
		 * id and the gift itself, which is read back there as a Parcelable.
		 */
		class OnGiftClickListener implements View.OnClickListener {
			private int indexGift;

			public OnGiftClickListener(int intGift) {
				this.indexGift = intGift;
			}

			@Override
			public void onClick(View v) {
				// The index is looked up in giftList at click time, not at bind time.
				GiftTypeReturnDTO gift = giftList.get(indexGift);
				if (gift != null) {
					Intent intent = new Intent(SelectGiftActivity.this,
							SendGiftActivity.class);
					intent.putExtra("AUTHOR", storyAuthor);
					intent.putExtra("AUTHOR_ID", storyAuthorId);
					intent.putExtra("STORY_ID", storyId);
					intent.putExtra("GIFT_DTO", gift);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 收礼物适配器
	 */
	private class RecGiftsAdapter extends MVPBaseAdapter {
		private GiftReturnDTO gift1;
		private GiftReturnDTO gift2;
		private GiftReturnDTO gift3;

		@Override
		public int getCount() {
			// Rounds up in the same way as GiftsAdapter: 4 received gifts give 2 rows.
			if(recGiftList.size()%3==0){
				return recGiftList.size() / 3;
			}else{
				return recGiftList.size() / 3+1;
			}
			
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Uses the same three-per-row layout as GiftsAdapter, but each cell shows the received
		 * count instead of a price and has no click listener.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				convertView = LayoutInflater.from(SelectGiftActivity.this)
						.inflate(R.layout.listitem_mygifts, null);
				holder = ViewHolder.findAndCacheViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (recGiftList.size() > position * 3) {
				gift1 = recGiftList.get(position * 3);
				String photoUri = UrlHelpers.getThumbImageUrl(gift1.getPhotoUrl(),
						FileServicerType.mvpPic);
				PhotoManager.getInstance().loadPhoto(holder.iv_mgift_pic1,
						photoUri, PhotoManager.DefaultPhotoType.giftPhoto,
						PhotoManager.PhotoShapeType.fillet);
				// Appending an empty string turns the int count into text; an int passed to
				// setText would be read as a string resource id.
				holder.tv_count1.setText(gift1.getCount() + "");
				holder.rl_gift1.setVisibility(View.VISIBLE);
			}
			if (recGiftList.size() > position * 3 + 1) {
				gift2 = recGiftList.get(position * 3 + 1);
				String photoUri = UrlHelpers.getThumbImageUrl(gift2.getPhotoUrl(),
						FileServicerType.mvpPic);
				PhotoManager.getInstance().loadPhoto(holder.iv_mgift_pic2,
						photoUri, PhotoManager.DefaultPhotoType.giftPhoto,
						PhotoManager.PhotoShapeType.fillet);
				holder.tv_count2.setText(gift2.getCount() + "");
				holder.rl_gift2.setVisibility(View.VISIBLE);
			} else {
				holder.rl_gift2.setVisibility(View.INVISIBLE);
			}
			if (recGiftList.size() > position * 3 + 2) {
				gift3 = recGiftList.get(position * 3 + 2);
				String photoUri = UrlHelpers.getThumbImageUrl(gift3.getPhotoUrl(),
						FileServicerType.mvpPic);
				PhotoManager.getInstance().loadPhoto(holder.iv_mgift_pic3,
						photoUri, PhotoManager.DefaultPhotoType.giftPhoto,
						PhotoManager.PhotoShapeType.fillet);
				holder.tv_count3.setText(gift3.getCount() + "");
				holder.rl_gift3.setVisibility(View.VISIBLE);
			} else {
				holder.rl_gift3.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	//重写刷新方法
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clicks the current tab label again, which rebuilds the adapter and reloads; the old data
		// stays visible until a successful response replaces it.
		if (isSendGift) {
			// 送出的礼物
			tv_send_gift.performClick();
		} else {
			// 收到的礼物
			tv_receive_gift.performClick();
		}
	}
	
	@Override
	protected void onResume() {
		// Keeps the spinner in step with any load still in progress when the screen returns to the
		// front; with no load pending, the spinner is stopped.
		if(!isLoading&&!isLoadingRec){
			lv_gifts.onRefreshComplete();
		}else{
			lv_gifts.setRefreshing();
		}
		super.onResume();
	}
}
