/*
 * Two-button on/off switch whose state is a boolean stored in the default SharedPreferences under
 * a key starting with "switcher". onFinishInflate inflates and attaches the child layout. init
 * must run after inflation to bind the key, set the title and show the stored state, and before
 * any click, because the click listener reads the key. A click writes the new state with commit,
 * mirrors three known keys into AdvertiseSetting's per-user notification settings, and swaps which
 * button is visible.
 */
package com.jh.mvp.common.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.mvp.R;

/***
 * SwitcherButton,控制开关的view
 * */
public class SwitcherButton extends LinearLayout {

	private Context mContext;

	/**
	 * 标题,外观的两个按钮
	 * */
	private TextView mSwitcherTitle;
	/**
	 * Only one is visible at a time: mButtonOn shows the on state and mButtonOff the off state, so
	 * tapping the visible one flips the switch.
	 */
	private Button mButtonOff, mButtonOn;
	private RelativeLayout mMainLayout;
	/**
	 * Background resource for the inner layout; 0 or a negative value leaves the layout's own
	 * background.
	 */
	private int mBgId;

	/**
	 * 共享preferences对象(用于维持状态)
	 * */
	private SharedPreferences mSharePreferences;

	/**
	 * 控制点击切换的对应Key(SharedPreference)
	 * */
	private String mKey;

	public SwitcherButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		View viewLayout = LayoutInflater.from(getContext()).inflate(
				R.layout.switcher_layout, null);

		mMainLayout = (RelativeLayout) viewLayout
				.findViewById(R.id.player_layout);

		// Applies a background set through setmBgId before inflation finished; later calls to
		// setmBgId apply it themselves.
		if (null != mMainLayout && mBgId > 0) {
			mMainLayout.setBackgroundResource(mBgId);
		}

		mButtonOff = (Button) viewLayout.findViewById(R.id.switcher_off);

		mButtonOn = (Button) viewLayout.findViewById(R.id.switcher_on);

		mSwitcherTitle = (TextView) viewLayout.findViewById(R.id.switcher_title);

		addView(viewLayout);

		mSharePreferences = PreferenceManager
				.getDefaultSharedPreferences(getContext().getApplicationContext());

		mButtonOff.setOnClickListener(mListener);
		mButtonOn.setOnClickListener(mListener);

	}

	/**
	 *初始化,Key的合法性判断,初始化文字及状态
	 * */
	public void init(String key, int resTitle, boolean defaultState) {

		// Rejects null keys, and keys without the "switcher" prefix, with an unchecked exception.
		if (null == key || !key.startsWith("switcher")) {
			throw new RuntimeException();
		}

		mKey = key;

		mSwitcherTitle.setText(resTitle);

		// With no stored value, defaultState decides the first display; nothing is written until a
		// click.
		boolean state = mSharePreferences.getBoolean(key, defaultState);

		updateViewByState(state);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		// A tap on switcher_off stores true and a tap on switcher_on stores false, then the
		// visible button is swapped. For example, with key switcher_newmes_tones in the off state,
		// tapping mButtonOff writes true, calls setIsNotifySound(user, true) and shows mButtonOn.
		// For switcher_push_msg the flag also goes to MesReceiveControlPre, and any other key
		// updates only the preference.
		@Override
		public void onClick(View view) {
			// 开按钮
			if (view.getId() == R.id.switcher_off) {
				// 1.状态保存
				mSharePreferences.edit().putBoolean(mKey, true).commit();

				// 2.消息免打扰走新的功能,收到消息后是否显示通知消息框
				if (mKey.equals("switcher_push_msg")) {
					AdvertiseSetting.getInstance().setIsNotifyShow(
							ContextDTO.getCurrentUserId(), true);
					MesReceiveControlPre.getInstance(mContext)
							.setFeedbackMessageEnable(true);
				}
				// 3.收到消息后是否播放提示音
				else if (mKey.equals("switcher_newmes_tones")) {
					AdvertiseSetting.getInstance().setIsNotifySound(
							ContextDTO.getCurrentUserId(), true);
				} else if (mKey.equals("switcher_newmes_shake")) {
					AdvertiseSetting.getInstance().setIsNotifyVibrate(
							ContextDTO.getCurrentUserId(), true);
				}
				updateViewByState(true);
			}
			// 关按钮
			else if (view.getId() == R.id.switcher_on) {
				// 1.保存状态
				mSharePreferences.edit().putBoolean(mKey, false).commit();

				// 2.消息免打扰走新的功能,收到消息后是否显示通知消息框
				if (mKey.equals("switcher_push_msg")) {
					AdvertiseSetting.getInstance().setIsNotifyShow(
							ContextDTO.getCurrentUserId(), false);
					MesReceiveControlPre.getInstance(mContext)
							.setFeedbackMessageEnable(false);
				}
				// 3.收到消息后是否播放提示音
				else if (mKey.equals("switcher_newmes_tones")) {
					AdvertiseSetting.getInstance().setIsNotifySound(
							ContextDTO.getCurrentUserId(), false);
				} else if (mKey.equals("switcher_newmes_shake")) {
					AdvertiseSetting.getInstance().setIsNotifyVibrate(
							ContextDTO.getCurrentUserId(), false);
				}
				updateViewByState(false);
			}
		}
	};

	/**
	 * 根据按钮状态设置按钮可见状态
	 */
	private void updateViewByState(boolean stateOn) {
		// The hidden button is treated differently: INVISIBLE keeps mButtonOff's space in the on
		// state, while GONE removes mButtonOn's space in the off state.
		if (stateOn) {
			mButtonOff.setVisibility(View.INVISIBLE);
			mButtonOn.setVisibility(View.VISIBLE);
		} else {
			mButtonOff.setVisibility(View.VISIBLE);
			mButtonOn.setVisibility(View.GONE);
		}
	}
	public int getmBgId() {
		return mBgId;
	}

	/**
	 * Applies at once if the layout already exists; otherwise onFinishInflate picks the value up.
	 */
	public void setmBgId(int mBgId) {
		this.mBgId = mBgId;
		if (null != mMainLayout && mBgId > 0) {
			mMainLayout.setBackgroundResource(mBgId);
		}
	}
}
