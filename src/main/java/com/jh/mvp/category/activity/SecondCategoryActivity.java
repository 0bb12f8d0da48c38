/*
 * Hosts one category fragment under a title bar, for the category id and name passed in the
 * launching intent. A fragment already registered under the tag "CategoryStyleTwoFragment" is
 * reattached. Otherwise a CategoryStyleSevenFragment is created, given the category id and added.
 * The bar opens search or the player that matches the current story's media type.
 */
package com.jh.mvp.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectFragmentActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.fragment.CategoryBaseFragment;
import com.jh.mvp.category.fragment.CategoryStyleSevenFragment;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;

/**
 * 二级分类的activity,承载fragment在上灰，下面是fragment
 */
public class SecondCategoryActivity extends BaseCollectFragmentActivity implements View.OnClickListener {

	/**
	 * Stays null when the intent lacks the extra. The title then keeps its layout text.
	 */
	private String categoryId = null;
	private Context mContext;

	// 返回按钮
	private LinearLayout topBack;
	private LinearLayout mStoreSearch;
	private Fragment mContent;
	private CategoryBaseFragment fragment;
	private String categoryName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondcategorylayout);

		mContext = this;
		if (getIntent() != null) {
			categoryId = getIntent().getStringExtra("categoryId");
			categoryName = getIntent().getStringExtra("categoryName");
		}
		mStoreSearch = (LinearLayout) findViewById(R.id.secondcategory_search);
		topBack = (LinearLayout) findViewById(R.id.topnav_left_area);
		topBack.setOnClickListener(this);
		findViewById(R.id.topnav_right_area).setOnClickListener(this);
		findViewById(R.id.topnav_center_area).setOnClickListener(this);

		mStoreSearch.setOnClickListener(this);

		if (!TextUtils.isEmpty(categoryName)) {
			TextView tv = (TextView) findViewById(R.id.topnav_center_area_txt);
			tv.setText(categoryName);
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mContent != null) {
			ft.detach(mContent);
		}
		// Looking the fragment up by tag reuses an instance the manager already holds, for example
		// after recreation. Only a newly created fragment receives the category id.
		fragment = (CategoryBaseFragment) getSupportFragmentManager().findFragmentByTag(
				"CategoryStyleTwoFragment");
		if (fragment == null) {
			fragment = (CategoryBaseFragment) Fragment.instantiate(mContext,
					CategoryStyleSevenFragment.class.getName());
			fragment.setCategoryId(categoryId);
			ft.add(R.id.secondcategory_content, fragment, "CategoryStyleTwoFragment");
		} else {
			ft.attach(fragment);
		}
		// The transaction is run at once, so the fragment is added or attached before onCreate
		// returns.
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topnav_left_area) {
			onBackPressed();
		} else if (v.getId() == R.id.secondcategory_search) {
			SearchActivity.startActivity(this);
		} else if (v.getId() == R.id.topnav_right_area) {

			PlayControllerDTO mStory = PlayController.getInstance().getCurrentPlayStory();
			if (mStory == null) {
				Toast.makeText(this, R.string.player_no_story, Toast.LENGTH_SHORT).show();
			} else if (mStory.getMediaType() == StoryUtil.MediaType.video.value()) {
				VideoActivity.startActivity(SecondCategoryActivity.this, mStory, VideoActivity.VideoPlayMode.SIMPLE);
			} else {
				AudioPlayActivity.startActivity(this);
			}
		}
	}

	/**
	 * 与其他界面的启动接口
	 * 
	 * @param context
	 */
	public static void startActivity(Context context, String categoryId, String categoryName) {
		Intent intent = new Intent(context, SecondCategoryActivity.class);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("categoryName", categoryName);
		// With CLEAR_TOP, an instance already in the task is brought forward and the activities
		// above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
