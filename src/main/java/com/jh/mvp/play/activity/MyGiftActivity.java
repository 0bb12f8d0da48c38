/*
 * Shows the logged-in user's gifts as a grid with three gifts per row, all read from the shared
 * giftList. On create it reads a cached list from a file, binds the adapter and then requests a
 * page of up to COUNT gifts. The request callback either replaces the list or appends to it, then
 * refreshes the adapter. Pulling up sends the id of the last gift held, so the next page is
 * appended. Tapping a cell opens the detail screen for that gift, and on destroy at most the first
 * COUNT gifts are written back to the cache file.
 */
package com.jh.mvp.play.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.BasicResponse.APIFinishCallback;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.photoload.PhotoManager.DefaultPhotoType;
import com.jh.mvp.common.photoload.PhotoManager.PhotoShapeType;
import com.jh.mvp.common.utils.CacheFileUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.Mode;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.play.entity.GetUserGiftsList;
import com.jh.mvp.play.net.GetUserGiftsAPI;
import com.jh.mvp.play.net.GetUserGiftsAPI.GetUserGiftResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述： 我的礼物界面
 */
public class MyGiftActivity extends MVPBaseActivity implements OnClickListener, OnRefreshListener2<ListView>{
	private LinearLayout topBack;
	private TextView topText;
	private RefreshableListView lv_gifts;
	private ListView listView;
	private TextView mEmptyView;
	/**
	 * Holds every gift loaded so far; the adapter reads index row * 3 + column from it, and
	 * setData may replace this instance with the cached list.
	 */
	protected ArrayList<GetUserGiftsList> giftList = new ArrayList<GetUserGiftsList>();
	private GiftsAdapter mGiftsAdapter;
	/**
	 * Paging cursor sent with each request, where an empty value asks for the first page;
	 * setLastId updates it before each refresh.
	 */
	private String mLastId = "";
	/**
	 * Number of gifts asked for per request, and also the cap on how many gifts onDestroy caches.
	 */
	private static final int COUNT = 15;
	private static final String CACHE_FILE_NAME = "giftlistcache.out";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_mygift);
		// The order matters: initView assigns listView, which setData needs in order to attach the
		// adapter, and the adapter must exist before loadData's callback calls
		// notifyDataSetChanged.
		initView();
		setListenner();
		setData();
		loadData(false);
	}
	
	/**
	 * Without a network only a toast is shown and the list keeps whatever it already holds.
	 */
	private void loadData(final boolean isloadMore){
		//先判断网络
		if(!NetworkUtils.isNetworkAvaliable(this)){
			showToast(R.string.errcode_network_unavailable);
		}else{
			GetUserGiftsAPI api = new GetUserGiftsAPI(AppSystem.getInstance().getAppId(), COUNT, mLastId, ILoginService.getIntance().getLoginUserId());
			BBStoryHttpResponseHandler responseHandler = new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
				
				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					// Results that arrive after the screen has begun finishing are dropped, so the
					// views of a closing activity are not touched.
					if(MyGiftActivity.this.isFinishing()||MyGiftActivity.this==null){
						return;
					}
					// On success the typed response is merged into the list; on failure a
					// non-empty error message is toasted instead.
					if (response != null && response.getStatus()) {
						GetUserGiftResponse resp = (GetUserGiftResponse) response;
						if(giftList!=null){
							addOrClearData(isloadMore, resp);
							}
					} else if (displayErrMessage != null && !displayErrMessage.equalsIgnoreCase("")) {
						showToast(displayErrMessage);
					} 
					// Runs after both success and failure, so the pull-up indicator is reset
					// whenever the request answers.
					lv_gifts.onRefreshComplete();
				}
			});
			
			
			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * A fresh load (isloadMore false) clears the list first, so the page replaces it, while a
	 * load-more appends; for example, 15 held plus a 7-gift page gives 22. An empty or null page
	 * shows the "no more" toast only on load-more.
	 */
	private void addOrClearData(boolean isloadMore, GetUserGiftResponse resp) {
		if(!isloadMore){
			giftList.clear();
		}
		List<GetUserGiftsList> temp = resp.getUserGiftsList();
		if(temp!=null&&temp.size()!=0){
			giftList.addAll(temp);
		}else if(isloadMore){
			showToast(R.string.toast_no_more);
		}
		mGiftsAdapter.notifyDataSetChanged();
	}
	
	private void setListenner() {
		topBack.setOnClickListener(this);
	}
	@SuppressWarnings("deprecation")
	private void initView() {
		topBack = (LinearLayout)findViewById(R.id.topnav_left_area);		
		topText = (TextView)findViewById(R.id.topnav_center_area_txt);
		findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
		findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
		topText.setText(getString(R.string.tag0_my_gift));
		lv_gifts = (RefreshableListView) findViewById(R.id.lv_gifts);
		mEmptyView = (TextView) findViewById(R.id.empty);
		// Only pulling up is enabled, which is the load-more gesture handled by onPullUpToRefresh.
		lv_gifts.setMode(Mode.PULL_UP_TO_REFRESH);
		lv_gifts.setOnRefreshListener(this);
		listView = lv_gifts.getRefreshableView();
		
	}
	private void setData() {
		// The cached object is cast unchecked to the gift list; when nothing is cached, the empty
		// list stays in place.
		Object object = CacheFileUtils.readCaheFromFile(this, CACHE_FILE_NAME);
		if(object!=null){
			giftList = (ArrayList<GetUserGiftsList>) object;
		}
		mGiftsAdapter = new GiftsAdapter();
		listView.setAdapter(mGiftsAdapter);
	}

	private class GiftsAdapter extends MVPBaseAdapter{
		private GetUserGiftsList gift1;
		private GetUserGiftsList gift2;
		private GetUserGiftsList gift3;

		@Override
		public int getCount() {
			// Rows are the gift count divided by three, rounded up: 7 gifts give 7 / 3 = 2 with
			// remainder 1, so 3 rows, and the last row holds one gift.
			return giftList.size()%3==0?giftList.size()/3:(giftList.size()/3+1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup paramViewGroup) {
			ViewHolder holder = null;
			if(convertView!=null){
				holder = (ViewHolder) convertView.getTag();
			}else{
				// Image sizing happens only when a row is inflated, because recycled rows keep the
				// layout params set here.
				convertView = LayoutInflater.from(MyGiftActivity.this).inflate(R.layout.listitem_mygifts, null);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Each column gets a third of the screen width, for example 360 px on a 1080 px
				// wide display.
				int screenWidth=dm.widthPixels/3;
				holder = ViewHolder.findAndCacheViews(convertView);
				setImageHeight(holder.iv_mgift_pic1,screenWidth);
				setImageHeight(holder.iv_mgift_pic2,screenWidth);
				setImageHeight(holder.iv_mgift_pic3,screenWidth);
				convertView.setTag(holder);
			}
			// Each of the three cells is filled only if its index exists. With 7 gifts, row 2 has
			// only index 6, so its second and third cells become INVISIBLE, which keeps their
			// space and leaves the first cell in its column.
			if(giftList.size()>position*3){
				gift1 = giftList.get(position*3);
				String photoUri = UrlHelpers.getThumbImageUrl(gift1.getPhotoUrl(), FileServicerType.mvpPic);
				PhotoManager.getInstance().loadPhoto(holder.iv_mgift_pic1, photoUri, DefaultPhotoType.giftPhoto,PhotoShapeType.fillet);
				holder.tv_count1.setText(gift1.getCount()+"");
				holder.rl_gift1.setVisibility(View.VISIBLE); 
				// The listener keeps the absolute list index, and the gift is looked up when the
				// tap happens.
				holder.rl_gift1.setOnClickListener(new MyOnclickListenner(position*3));
			}else{
				holder.rl_gift1.setVisibility(View.INVISIBLE);
			}
			if(giftList.size()>position*3+1){
				gift2 = giftList.get(position*3+1);
				String photoUri = UrlHelpers.getThumbImageUrl(gift2.getPhotoUrl(), FileServicerType.mvpPic);
				PhotoManager.getInstance().loadPhoto(holder.iv_mgift_pic2, photoUri, DefaultPhotoType.giftPhoto,PhotoShapeType.fillet);
				holder.tv_count2.setText(gift2.getCount()+"");
				holder.rl_gift2.setVisibility(View.VISIBLE); 
				holder.rl_gift2.setOnClickListener(new MyOnclickListenner(position*3+1));
			}else{
				holder.rl_gift2.setVisibility(View.INVISIBLE);
			}
			if(giftList.size()>position*3+2){
				gift3 = giftList.get(position*3+2);
				String photoUri = UrlHelpers.getThumbImageUrl(gift3.getPhotoUrl(), FileServicerType.mvpPic);
				PhotoManager.getInstance().loadPhoto(holder.iv_mgift_pic3, photoUri, DefaultPhotoType.giftPhoto,PhotoShapeType.fillet);
				holder.tv_count3.setText(gift3.getCount()+"");
				holder.rl_gift3.setVisibility(View.VISIBLE); 
				holder.rl_gift3.setOnClickListener(new MyOnclickListenner(position*3+2));
			}else{
				holder.rl_gift3.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Width becomes two less than the given size and height five more; from 360 this gives 358
		 * by 365. FIT_XY then stretches the picture to fill that area inside a 1 px padding.
		 */
		private void setImageHeight(ImageView imageView,int height) {
			LayoutParams param = imageView.getLayoutParams();
			param.width = height-2;
			param.height= height+5;
			 imageView.setLayoutParams(param);
			 imageView.setPadding(1, 1, 1, 1);
			 imageView.setScaleType(ScaleType.FIT_XY);
		}		
	}
	
	/**
	 * Caches the nine child views of one row so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private ImageView iv_mgift_pic1,iv_mgift_pic2,iv_mgift_pic3;
		private RelativeLayout rl_gift1,rl_gift2,rl_gift3;
		private TextView tv_count1,tv_count2,tv_count3;	
		
		public static ViewHolder findAndCacheViews(final View view) {
			final ViewHolder holder = new ViewHolder();
			holder.rl_gift1 = (RelativeLayout) view.findViewById(R.id.rl_gift1);
			holder.iv_mgift_pic1 = (ImageView) view.findViewById(R.id.iv_mgift_pic1);
			holder.tv_count1 = (TextView) view.findViewById(R.id.tv_count1);
			
			holder.rl_gift2 = (RelativeLayout) view.findViewById(R.id.rl_gift2);
			holder.iv_mgift_pic2 = (ImageView) view.findViewById(R.id.iv_mgift_pic2);
			holder.tv_count2 = (TextView) view.findViewById(R.id.tv_count2);
			
			holder.rl_gift3 = (RelativeLayout) view.findViewById(R.id.rl_gift3);
			holder.iv_mgift_pic3 = (ImageView) view.findViewById(R.id.iv_mgift_pic3);
			holder.tv_count3 = (TextView) view.findViewById(R.id.tv_count3);
			
			return holder;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topnav_left_area:
			finish();
			break;
		}
	}

	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		setLastId();
		loadData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		setLastId();
	    loadData(true);
	}
	
	/**
	 * The last gift's id becomes the cursor for the next request; an empty or null list resets the
	 * cursor to an empty string.
	 */
	private void setLastId(){
		if(giftList!=null&&giftList.size()!=0){
			mLastId = giftList.get(giftList.size()-1).getId();
		}else{
			mLastId = "";
		}
	}
	
	public void switch2GiftInfo(GetUserGiftsList gift){
		Intent intent = new Intent(this, GiftDetailsActivity.class);
		// The gift travels as an intent extra, which compiles only because GetUserGiftsList is
		// Serializable or Parcelable.
		intent.putExtra("gift", gift);
		startActivity(intent);
	}
	
	private class MyOnclickListenner implements OnClickListener{
		private int position;
		public MyOnclickListenner(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch2GiftInfo(giftList.get(position));
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		// The empty view is attached again on each resume and shows while the list has no rows.
		lv_gifts.setEmptyView(mEmptyView);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Only a non-empty list is saved, so an empty result never overwrites an earlier cache. A
		// longer list is cut to the first COUNT gifts, for example 40 down to 15.
		if(giftList!=null&&giftList.size()!=0){
			if(giftList.size()<=COUNT){
				CacheFileUtils.saveCacheToFile(MyGiftActivity.this, giftList,CACHE_FILE_NAME);
			}else{
				// cache only the first page
				CacheFileUtils.saveCacheToFile(MyGiftActivity.this, giftList.subList(0, COUNT),CACHE_FILE_NAME);
			}
		}
		super.onDestroy();
	}
}
