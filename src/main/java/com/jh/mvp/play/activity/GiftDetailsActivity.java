/*
 * Shows the send log of one gift. A header holds the gift's photo, name and count, taken from the
 * "gift" intent extra, and a paged pull-to-refresh list shows who sent it, for which story, how
 * many and when. The first load replaces the list. Pulling down prepends a page requested with the
 * first entry's id as marker, and pulling up appends a page requested with the last entry's id.
 * isLoading is set around each request and read in onResume to restore the refresh indicator. The
 * adapter reads mGiftDetailList directly, so fillData's edits show after notifyDataSetChanged.
 */
package com.jh.mvp.play.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.play.entity.GetUserGiftsList;
import com.jh.mvp.play.entity.GiftSendLogEntryDTO;
import com.jh.mvp.play.net.GetGiftDetailAPI;

import java.util.ArrayList;
import java.util.List;

public class GiftDetailsActivity extends MVPBaseActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Page size sent with every request.
	 */
	private static final int COUNT = 10;
	private LinearLayout topBack;
	private TextView topText;

	private RefreshableListView mRefreshableListView;
	private TextView mEmptyView;
	private ListView mListView;

	private ImageView mTopIcon;
	private TextView mTopName;
	private TextView mTopCount;
	/**
	 * Required: loadData reads its id without a null check, although setData checks for null.
	 */
	private GetUserGiftsList mGiftData;

	/**
	 * Shared with the adapter. Newer pages go in front and older pages at the end.
	 */
	protected List<GiftSendLogEntryDTO> mGiftDetailList = new ArrayList<GiftSendLogEntryDTO>();
	private GiftDetailAdapter mAdapter = null;
	
	/**
	 * True from sending a request until its callback runs, or reset at once when there is no
	 * network.
	 */
	private boolean isLoading = false;
	
	/**
	 * Paging marker sent with the request. It is empty for the first load and whenever the list is
	 * empty.
	 */
	private String mLastId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_log);
		// The extra is read before setData and loadData use it, and initView runs before
		// setListenner and setData touch the views.
		getDataFromPre();
		initView();
		setListenner();
		setData();
		loadData(false, false);
	}

	private void getDataFromPre() {
		mGiftData = (GetUserGiftsList) this.getIntent().getSerializableExtra(
				"gift");
	}

	/**
	 * Flag pairs: (false, false) is the first load and replaces the list, (false, true) is
	 * pull-down and prepends, and (true, false) is pull-up and appends.
	 */
	private void loadData(final boolean isloadMore, final boolean isFresh) {
		// Without a network, no request is sent. The spinner is stopped and the flag is cleared,
		// so the list is not left in a loading state.
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			showToast(R.string.errcode_network_unavailable);
			if (null != mRefreshableListView) {
				mRefreshableListView.onRefreshComplete();
			}
			isLoading = false;
		} else {
			isLoading = true;
			GetGiftDetailAPI api = new GetGiftDetailAPI(AppSystem.getInstance().getAppId(), 
					mGiftData.getId(), COUNT, mLastId, isFresh);
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

				@Override
				public void onRemoteApiFinish(BasicResponse response,
						String displayErrMessage) {
					// The callback ignores results once the activity is finishing, so no views or
					// toasts are touched after finish.
					if (GiftDetailsActivity.this != null
							&& !GiftDetailsActivity.this.isFinishing()) {
						if (response != null && response.getStatus()) {
							GetGiftDetailAPI.GetGiftInfoResponse resp = (GetGiftDetailAPI.GetGiftInfoResponse) response;
							if (resp != null) {
								fillData(isloadMore, resp, isFresh);
							}
						} else {
							if (displayErrMessage != null
									&& !displayErrMessage.equalsIgnoreCase("")) {
								showToast(displayErrMessage);
							}
						}
						// The spinner is stopped and the flag cleared after both success and
						// failure.
						mRefreshableListView.onRefreshComplete();
						isLoading = false;
					}
				}

			});
			BBStoryRestClient.execute(api);
		}
	}

	protected void fillData(boolean isloadMore, GetGiftDetailAPI.GetGiftInfoResponse resp, boolean isFresh) {
		// Only the first load clears the old entries. Both pull directions keep them.
		if (!isloadMore && !isFresh) {
			this.mGiftDetailList.clear();
		}
		
		// The header count is replaced with the server total except on pull-down.
		if (!isFresh) {
			this.mTopCount.setText("数量：" + resp.getTotalCount());
		}
		List<GiftSendLogEntryDTO> temp = resp.getGiftDetailList();
		if (temp != null && temp.size() != 0) {
			// Example: with entries [A, B], a pull-down page [X, Y] gives [X, Y, A, B], while a
			// pull-up page [C] gives [A, B, C].
			if (isFresh) {
				this.mGiftDetailList.addAll(0, temp);
			} else {
				this.mGiftDetailList.addAll(temp);
			}
		} else {
			// An empty page shows "no more" only on pull-up. Empty first loads and pull-downs stay
			// silent.
			if(isloadMore){
				showToast(R.string.toast_no_more);
			}
		}
		if (mGiftDetailList.size() > 0) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setListenner() {
		topBack.setOnClickListener(this);
	}

	private void initView() {
		topBack = (LinearLayout) this
				.findViewById(R.id.topnav_left_area);
		topText = (TextView) this
				.findViewById(R.id.topnav_center_area_txt);
		this.findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
		topText.setText(getString(R.string.tag0_my_gift_detail));
		mTopIcon = (ImageView) findViewById(R.id.gift_detail_image);
		mTopName = (TextView) findViewById(R.id.gift_detail_name);
		mTopCount = (TextView) findViewById(R.id.gift_detail_count);
		
		mRefreshableListView = (RefreshableListView) this
				.findViewById(R.id.lv_gifts_detail);

		mEmptyView = (TextView) this.findViewById(R.id.empty);
		mListView = mRefreshableListView.getRefreshableView();
		mRefreshableListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshableListView.setOnRefreshListener(this);
	}

	private void setData() {
		if (mGiftData != null) {
			// The thumbnail URL is built for the mvpPic file service and drawn with rounded
			// corners, with the gift placeholder as the default image.
			String photoUri = UrlHelpers.getThumbImageUrl(
					mGiftData.getPhotoUrl(), FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(mTopIcon,
					photoUri, PhotoManager.DefaultPhotoType.giftPhoto,
					PhotoManager.PhotoShapeType.fillet);
			mTopName.setText(mGiftData.getName());
			mTopCount.setText("数量：" + mGiftData.getCount());
		}
		if(mGiftDetailList != null){
			// Within this class the list is never reassigned, so the adapter stays bound to the
			// same list object for the activity's life.
			mAdapter = new GiftDetailAdapter();
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topnav_left_area) {
			this.finish();
		}
	}

	private class GiftDetailAdapter extends MVPBaseAdapter {

		@Override
		public int getCount() {
			return mGiftDetailList == null ? 0 : mGiftDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list or an out-of-range position instead of throwing.
			return ((mGiftDetailList != null && mGiftDetailList.size() > 0)
					&& (position >= 0 && position < mGiftDetailList.size())) ? mGiftDetailList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates the layout and stores its two views in a holder tag. A recycled
			// row reuses the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GiftDetailsActivity.this)
						.inflate(R.layout.item_gift_detail, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.item_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mGiftDetailList != null && mGiftDetailList.size() != 0) {
				GiftSendLogEntryDTO bean = mGiftDetailList.get(position);
				if (bean != null) {
					setData(holder, bean, position);
				}
			}
			return convertView;
		}

		private void setData(ViewHolder holder, GiftSendLogEntryDTO bean,
				int position) {
			// Row text is the sender name, the story name and the count, joined with fixed Chinese
			// connecting text.
			holder.title.setText(bean.getSenderName() + "送  " +bean.getStoryName() +"  " + bean.getCount() +"个小红花");
			// The entry's time string is parsed by TimeUtils and formatted again for display.
			holder.time
					.setText(TimeUtils.timeToString(TimeUtils.parseTime(bean.getTime())));

		}

	}

	private static class ViewHolder {
		TextView time;
		TextView title;
	}
	
	@Override
	protected void onResume() {
		// Restores the spinner to match a request still in flight when the screen comes back. The
		// empty view is attached here rather than in initView.
		if(isLoading){
			mRefreshableListView.setRefreshing();
		}else{
			mRefreshableListView.onRefreshComplete();
		}
		mRefreshableListView.setEmptyView(mEmptyView);
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The first entry's id marks the newest entry held, and the request asks relative to it
		// with isFresh set.
		setLastId(true);
		loadData(false, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		setLastId(false);
		loadData(true, false);
	}
	
	/**
	 * Example: with ids [7, 5, 3], pull-down sends "7" and pull-up sends "3". With an empty list,
	 * both send "", like the first load.
	 */
	private void setLastId(boolean isFirst){
		if(mGiftDetailList == null || mGiftDetailList.size() == 0){
			mLastId = "";
		}else{
			if(isFirst){
				mLastId = mGiftDetailList.get(0).getId();
			}else{
				mLastId = mGiftDetailList.get(mGiftDetailList.size() - 1).getId();
			}
		}
	}
}
