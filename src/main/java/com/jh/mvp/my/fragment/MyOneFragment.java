/*
 * Shows a variant of the "my" tab with no avatar header: an UploadAllView above the same
 * pull-to-refresh category list, whose adapter, MyFragmentOneAdapter, also receives this fragment.
 * Categories come from the cache, and the service is asked only when the cache leaves the list
 * empty. Row clicks and long presses go to MyBaseFragment's handlers, since none are overridden
 * here. Each time the fragment resumes, the upload view gets the current user info.
 */
package com.jh.mvp.my.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.adapter.MyFragmentOneAdapter;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.record.view.UploadAllView;

import java.util.ArrayList;

public class MyOneFragment extends MyBaseFragment {

	private UploadAllView mUploadView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my1, null);
		view.findViewById(R.id.topnav_left_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_left_separator).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_separator).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_center_area).setVisibility(View.VISIBLE);

		// Kept in a field for onResume; onCreateView runs before onResume, so it is set by then.
		mUploadView = (UploadAllView) view.findViewById(R.id.upload_all);
		
		titleView = (TextView) view.findViewById(R.id.topnav_center_area_txt);
		titleView.setText(getString(R.string.tab_my_ower));

		mListViewControl = (RefreshableListView) view.findViewById(R.id.tab_my_listview);
		mListView = mListViewControl.getRefreshableView();
		mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);

		myStoryList = new ArrayList<ExtPlayList>();
		// Unlike the other list adapters, this one receives the fragment itself as well as the
		// shared list.
		mAdapter = new MyFragmentOneAdapter(mContext, this, myStoryList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		// A service request follows only if the cache step leaves myStoryList empty.
		initCacheStoryTypes();
		if (myStoryList.size() == 0) {
			getStoryTypesFromService();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume, so user info that changed while another screen was in front
		// reaches the upload view on return.
		UserInfo mUser = BBStoryApplication.getInst().getUserInfo();
		mUploadView.setUserInfo(mUser);
	}
}
