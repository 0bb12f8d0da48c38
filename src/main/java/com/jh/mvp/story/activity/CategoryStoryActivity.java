/*
 * Shows the stories of one category in a single StoryStyleTwoFragment and lets the user change
 * their sort order. onCreate reads the category id, name, parent id and origin from the intent,
 * restores the last sort choice from the default shared preferences, and hands all of it to the
 * fragment. The sort dialog stores a new choice under the same key, reconfigures the fragment and
 * asks it to reload its local stories in that order. The top bar also offers back, search, and a
 * shortcut to the player for the story that is currently playing.
 */
package com.jh.mvp.story.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectFragmentActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.SearchActivity;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.story.fragment.StoryBaseFragment;
import com.jh.mvp.story.fragment.StoryStyleTwoFragment;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.VideoActivity;

/**
 * <pre>
 * 分类故事列表
 * </pre>
 */
public class CategoryStoryActivity extends BaseCollectFragmentActivity
		implements View.OnClickListener {

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_SORT = 0;
	
	private final static String SORT_METHOD = "sortMethod";
	
	private StoryBaseFragment fragment;
	private Fragment mContent;
	private Context mContext;
	
	private LinearLayout topBack;

	private ImageView mSortView;

	private SharedPreferences mSp;
	/**
	 * Position of the chosen sort; it indexes both StoryUtil.SORT_BYS and mListSort and is saved
	 * under SORT_METHOD.
	 */
	private int mCurrentIndex;
	private String[] mListSort;
	
	/** 故事分类ID  */
	private String categoryId = null;
	/** 故事分类名称  */
	private String categoryName = null;
	/** 父故事分类ID  */
	private String parentCategoryId = null;
	
	/** 从精品专辑点过来的1,其它0  */
	private int comeFromPaySpecial = 0;
	
	/** 搜索  */
	private LinearLayout mStoreSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorystorylayout);
		
		mContext = this;
		mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Falls back to 0, the first sort order, when nothing has been saved yet.
		mCurrentIndex = mSp.getInt(SORT_METHOD, 0);

		if(getIntent() != null){
			categoryId = getIntent().getStringExtra("categoryId");
			categoryName = getIntent().getStringExtra("categoryName");
			parentCategoryId = getIntent().getStringExtra("parentCategoryId");
			// Stays 0 unless the caller sets it; only 1 switches the list to the paid special
			// album playlist type.
			comeFromPaySpecial= getIntent().getIntExtra("comeFromPaySpecial", 0);
		}
			
		mStoreSearch = (LinearLayout) findViewById(R.id.categorystory_search);
		
		mSortView = (ImageView) findViewById(R.id.topnav_center_area_img);
		
		mSortView.setImageResource(R.drawable.sort);
		mSortView.setVisibility(View.VISIBLE);
		
		mSortView.setOnClickListener(this);
		topBack = (LinearLayout) findViewById(R.id.topnav_left_area);
		topBack.setOnClickListener(this);
		findViewById(R.id.topnav_right_area).setOnClickListener(this);

		findViewById(R.id.topnav_center_area).setOnClickListener(this);
		mSortView.setOnClickListener(this);

		mStoreSearch.setOnClickListener(this);
	
		if(!TextUtils.isEmpty(categoryName)){
			TextView tv = (TextView)findViewById(R.id.topnav_center_area_txt);
			tv.setText(categoryName);
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mContent != null)
			ft.detach(mContent);
		
		//通过TAG去查找是否有存在的Fragment
		fragment = (StoryBaseFragment) getSupportFragmentManager().findFragmentByTag("StoryStyleTwoFragment");
		if (fragment == null) {
			fragment = (StoryBaseFragment) Fragment.instantiate(mContext,
					StoryStyleTwoFragment.class.getName());
			ft.add(R.id.categorystory_content, fragment, "StoryStyleTwoFragment");
		} else {
			ft.attach(fragment);
		}
		if(comeFromPaySpecial == 1){
			fragment.setStoryListInfo(categoryId,categoryName, StoryUtil.SORT_BYS[mCurrentIndex],PlayListUtil.PlayListType.myPaySpecialMedials,parentCategoryId);
		}else{
			fragment.setStoryListInfo(categoryId,categoryName, StoryUtil.SORT_BYS[mCurrentIndex],PlayListUtil.PlayListType.categoryPlaylist,parentCategoryId);
		}
		fragment.setComeFromPaySpecial(comeFromPaySpecial);
		mContent = (Fragment) fragment;
		// Committing while allowing state loss avoids an exception if the state was already saved;
		// executing pending transactions right after attaches the fragment before onCreate
		// returns.
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();

		// Sort labels for the dialog; their order must match StoryUtil.SORT_BYS because the chosen
		// row's position selects the sort key.
		mListSort = getResources().getStringArray(
				R.array.sort_list);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens the list from a category with its parent id; comeFromPaySpecial is not sent and so
	 * reads as 0. With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing instance in the task
	 * are removed.
	 */
	public static void startActivity(final Context context,final String categoryId,final String categoryName,final String parentCategoryId) {

		Intent intent = new Intent(context, CategoryStoryActivity.class);
		intent.putExtra("categoryId",categoryId);
		intent.putExtra("categoryName",categoryName);
		intent.putExtra("parentCategoryId",parentCategoryId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * Opens the list with an origin flag instead of a parent id, which then arrives as null.
	 */
	public static void startActivity(final Context context,final String categoryId,final String categoryName,int comeFromPaySpecial) {

		Intent intent = new Intent(context, CategoryStoryActivity.class);
		intent.putExtra("categoryId",categoryId);
		intent.putExtra("categoryName",categoryName);
		intent.putExtra("comeFromPaySpecial",comeFromPaySpecial);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topnav_left_area) {
				onBackPressed();
		} else if(v.getId() == R.id.topnav_center_area || v.getId() == R.id.topnav_center_area_img){
			showDialog(DIALOG_SORT);
		} else if(v.getId() == R.id.categorystory_search){
			SearchActivity.startActivity(this);
		}else if(v.getId() == R.id.topnav_right_area){
			// The right top-bar button jumps to the player for whatever is playing: a toast if
			// nothing is, the simple video player for video media, otherwise the audio player.
			PlayControllerDTO mStory = PlayController.getInstance().getCurrentPlayStory();
			if (mStory == null) {
				Toast.makeText(CategoryStoryActivity.this, R.string.player_no_story,
						Toast.LENGTH_SHORT).show();
				return;
			} else{
				if(mStory.getMediaType() == StoryUtil.MediaType.video.value()){
					VideoActivity.startActivity(this, mStory, VideoActivity.VideoPlayMode.SIMPLE);
				}else{
					AudioPlayActivity.startActivity(this);
				}
			}
		} 
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		
		case DIALOG_SORT:
			// 初始化Dialog
			dialog = new Dialog(this,R.style.dialog_style);
			dialog.setContentView(R.layout.sort_layout);
			ListView mListView = (ListView) dialog
					.findViewById(R.id.dialog_list);
			mListView.setAdapter(new ArrayAdapter<String>(this,
									R.layout.list_item_sort, mListSort));
			mListView.setItemsCanFocus(false);
			mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			mListView.setItemChecked(mCurrentIndex, true);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
								int position, long rowId) {
				// Tapping row 2, for example, saves 2 under sortMethod, passes
				// StoryUtil.SORT_BYS[2] to the fragment and reloads its stories; the saved value
				// is what the next onCreate restores.
				mCurrentIndex = position;
				SharedPreferences.Editor edit = mSp.edit();
				edit.putInt(SORT_METHOD, mCurrentIndex);
				edit.commit();
					if (fragment != null) {
						// Uses the paid special album playlist type when opened from there,
						// otherwise the category playlist type.
						fragment.setStoryListInfo(categoryId,categoryName, StoryUtil.SORT_BYS[mCurrentIndex],comeFromPaySpecial == 1 ? PlayListUtil.PlayListType.myPaySpecialMedials : PlayListUtil.PlayListType.categoryPlaylist,parentCategoryId);
						fragment.getStorysFromLocalBySort();
					}
				// Dismissing rather than removing keeps the dialog for the next showDialog call.
				dismissDialog(DIALOG_SORT);
				}
			});
			break;
		}
		return dialog;
	}
}
