package com.jh.square.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.jh.app.util.BaseToastV;
import com.jh.common.image.ImageLoader;
import com.jh.square.R;
import com.jh.square.task.SaveImageTask;
import com.jh.square.util.ExcutorControl;

import java.util.ArrayList;

/**
 * Pictures one by one, swiped, from the extras that startViewPicToChat passes on. "imgShow" names
 * the mode and the key of the pictures' list; "index" is the first one shown.
 * "noticeShow": a notice's pictures; a long press saves the picture.
 * "selectshowpic": pictures of the picker (SelectPicShowImageActivity) with the selection
 * ("selected": positions as strings, at most "maxSelect"); each change of the selection goes back to
 * the picker in the SELECTPIC broadcast, and the send button asks it to send them.
 */
public class PublishImgShowActivity extends BaseActivity {
	private ArrayList<String> mUrls;
	private ArrayList<String> mSelected;
	private int mMaxSelect;
	private boolean mSelectMode;
	private ViewPager mPager;
	private ImageView mIvCheck;
	private TextView mBtnSend;

	public static void startViewPicToChat(Context context, Bundle bundle) {
		Intent intent = new Intent(context, PublishImgShowActivity.class);
		intent.putExtras(bundle);
		// The context may be other than an Activity, which can start an activity only with
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.squ_activity_publish_img_show);
		Bundle extras = getIntent().getExtras();
		String mode = extras.getString("imgShow");
		// Any mode other than "selectshowpic" behaves as the notice mode: no check mark, no send
		// button, and a long press saves.
		mSelectMode = "selectshowpic".equals(mode);
		// The pictures' list is stored under the mode string itself, so "noticeShow" reads the
		// list keyed "noticeShow".
		mUrls = extras.getStringArrayList(mode);
		// A copy: the picker clears its own list before it takes this one in.
		mSelected = new ArrayList<String>(mSelectMode ? extras.getStringArrayList("selected") : new ArrayList<String>());
		// With no "maxSelect" extra, up to 9 may be selected.
		mMaxSelect = extras.getInt("maxSelect", 9);
		mIvCheck = (ImageView) findViewById(R.id.squ_img_check);
		mIvCheck.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
		mIvCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click listener reads mPager only when clicked, after onCreate has assigned
				// it below.
				toggleSelect(mPager.getCurrentItem());
			}
		});
		mPager = (ViewPager) findViewById(R.id.squ_img_pager);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// The page's key object is the view itself, which is what isViewFromObject
				// compares and destroyItem removes.
				ImageView image = new ImageView(mContext);
				ImageLoader.getInstance(mContext).load1(image, mUrls.get(position), R.drawable.squ_friends_sends_pictures_no);
				if (!mSelectMode) {
					image.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The url is taken at press time from the position captured when the
							// page was built.
							ExcutorControl.getInstance().excutorTask(new SaveImageTask(mUrls.get(position), mContext));
							return true;
						}
					});
				}
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		int index = extras.getInt("index", 0);
		// On a fresh pager, moving to the item already current (0) fires no onPageSelected, so the
		// title and check mark are set directly below.
		mPager.setCurrentItem(index);
		showPosition(index);
	}

	private void showPosition(int position) {
		// Position 2 of 10 pictures shows "3/10".
		mActionBar.setTitle((position + 1) + "/" + mUrls.size());
		if (mSelectMode) {
			mIvCheck.setImageResource(mSelected.contains(String.valueOf(position))
					? R.drawable.squ_friends_sends_pictures_select_icon_selected
					: R.drawable.squ_friends_sends_pictures_select_icon_unselected);
		}
	}

	/**
	 * Selects or deselects the picture; no more than maxSelect may be selected.
	 */
	private void toggleSelect(int position) {
		// The selection holds positions as strings. Passing the String makes remove(Object) remove
		// by value; an int would remove by index.
		String index = String.valueOf(position);
		if (mSelected.contains(index)) {
			mSelected.remove(index);
		} else if (mSelected.size() < mMaxSelect) {
			mSelected.add(index);
		} else {
			BaseToastV.getInstance(mContext).showToastShort(getString(R.string.square_str_max_num_nine));
		}
		showPosition(position);
		showSendButton();
		// Every change goes to the picker with isSend false, so the picker mirrors the selection
		// without sending.
		sendSelected(false);
	}

	private void sendSelected(boolean isSend) {
		Intent intent = new Intent(SelectPicShowImageActivity.SELECTPIC);
		intent.putStringArrayListExtra("selected", mSelected);
		intent.putExtra("isSend", isSend);
		sendBroadcast(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no menu in notice mode, so mBtnSend stays null.
		if (!mSelectMode) {
			return false;
		}
		getSupportMenuInflater().inflate(R.menu.squ_menu_publish_notice, menu);
		LinearLayout ll = (LinearLayout) menu.findItem(R.id.menu_publish_notice).getActionView();
		mBtnSend = (TextView) ll.findViewById(R.id.menu_btn_send);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSelected(true);
				// The picker gets the final selection with isSend true before this screen closes.
				finish();
			}
		});
		// The menu can be created after toggleSelect has already run, so the button is brought up
		// to date here.
		showSendButton();
		return true;
	}

	private void showSendButton() {
		// mBtnSend is null before the menu is created and in notice mode.
		if (mBtnSend != null) {
			mBtnSend.setEnabled(mSelected.size() > 0);
			// With two of nine selected, the label reads the ok text followed by "(2/9)".
			mBtnSend.setText(getString(R.string.square_str_ok) + "(" + mSelected.size() + "/" + mMaxSelect + ")");
		}
	}
}
