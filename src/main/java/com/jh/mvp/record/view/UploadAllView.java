/*
 * Provides the upload panel as a custom RelativeLayout. It inflates a fixed layout and routes taps
 * on six image buttons to a screen for local audio, local video, picture upload, audio recording
 * or video capture, or to the user's home page. setUserInfo fills the avatar and nickname from a
 * UserInfo, and the set*Res methods swap button icons after construction. The hosting Context must
 * be an Activity, because the click handler casts it to start screens. Audio recording and video
 * capture first check free space on external storage.
 */
package com.jh.mvp.record.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.record.activity.LocalAudiosActivity;
import com.jh.mvp.record.activity.LocalVideosActivity;
import com.jh.mvp.record.activity.RecordAudioActivity;
import com.jh.mvp.record.activity.RecordTextActivity;
import com.jh.mvp.reflection.SquareReflction;
import com.jh.mvp.videorecoder.VideoCamera;

import java.io.File;
import java.util.regex.Pattern;

public class UploadAllView extends RelativeLayout implements
		android.view.View.OnClickListener {

	private Context mContext;
	private ImageView mAudioIV;
	private ImageView mHeadIV;
	private ImageView mLocalVideoIV;
	private ImageView mPictureIV;
	private ImageView mRecordIV;
	private ImageView mVideoIV;
	private TextView mNickNameTV;
	private RelativeLayout mAllRL;

	public UploadAllView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	/**
	 * Runs from the constructor, so every view field is set once an instance exists. The layout is
	 * inflated without a parent and then added at full width and wrapped height. Every button
	 * shares this object as its listener, so onClick tells them apart only by view id.
	 */
	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_upload_all, null);
		mAudioIV = (ImageView) view.findViewById(R.id.audio);
		mHeadIV = (ImageView) view.findViewById(R.id.head);
		mLocalVideoIV = (ImageView) view.findViewById(R.id.localVideo);
		mPictureIV = (ImageView) view.findViewById(R.id.picture);
		mRecordIV = (ImageView) view.findViewById(R.id.record);
		mVideoIV = (ImageView) view.findViewById(R.id.video);
		mNickNameTV = (TextView) view.findViewById(R.id.nickNameTV);
		mAllRL = (RelativeLayout) view.findViewById(R.id.all_bg);
		mAudioIV.setOnClickListener(this);
		mHeadIV.setOnClickListener(this);
		mLocalVideoIV.setOnClickListener(this);
		mPictureIV.setOnClickListener(this);
		mRecordIV.setOnClickListener(this);
		mVideoIV.setOnClickListener(this);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * A null user is ignored. An empty head URL or nickname leaves the current avatar or text
	 * unchanged instead of clearing it.
	 */
	public void setUserInfo(UserInfo mUser) {
		if (mUser != null) {
			String hUlr = mUser.getmHeadPicUrl();
			if (!TextUtils.isEmpty(hUlr)) {
				// The regex matches one backslash, so a stored path such as img\a.jpg becomes
				// img/a.jpg before any URL check.
				Pattern pp = Pattern.compile("\\\\");
				hUlr = pp.matcher(hUlr).replaceAll("/");
				if (!hUlr.trim().startsWith("http://")) {
					hUlr = String
							.format(UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH, hUlr);
				}
				PhotoManager.getInstance().loadPhoto(mHeadIV, hUlr, PhotoManager.DefaultPhotoType.headPhoto, PhotoManager.PhotoShapeType.circle);
			}
			if (!TextUtils.isEmpty(mUser.getmNickName())) {
				mNickNameTV.setText(mUser.getmNickName());
			}
		}
	}

	/**
	 * Clears the background of the inner all_bg layout. The annotation silences lint's API-level
	 * warning for setBackground.
	 */
	@SuppressLint("NewApi")
	public void setBgToNULL() {
		mAllRL.setBackground(null);
	}

	/**
	 * Each icon setter replaces one button's drawable by resource id and leaves its click handling
	 * unchanged.
	 */
	public void setAudioRes(int resId) {
		mAudioIV.setImageResource(resId);
	}

	public void seHeadRes(int resId) {
		mHeadIV.setImageResource(resId);
	}

	public void setLocalVideoRes(int resId) {
		mLocalVideoIV.setImageResource(resId);
	}

	public void setPictureRes(int resId) {
		mPictureIV.setImageResource(resId);
	}

	public void setRecordRes(int resId) {
		mRecordIV.setImageResource(resId);
	}

	public void setVideoRes(int resId) {
		mVideoIV.setImageResource(resId);
	}

	@Override
	public void onClick(View arg0) {
		// Ids outside the listed branches fall through without any action.
		int id = arg0.getId();
		if (id == R.id.audio) {
			// 本地音频文件
			LocalAudiosActivity.startLocalAudiosActivity((Activity) mContext,
					0, 98, null);

		} else if (id == R.id.head) {
			// A logged-in user is sent to their own square home page, with an empty signature and
			// the current app id. Anyone else gets the login screen.
			if (ILoginService.getIntance().isUserLogin()) {
				UserInfo user = BBStoryApplication.getInst().getUserInfo();
				SquareReflction.gotoHome(mContext, ContextDTO
						.getCurrentUserId(), user.getmName(), user
						.getmHeadPicUrl(), "", AppSystem.getInstance().getAppId());
				
			} else {
				((Activity) mContext).startActivity(new Intent(
						(Activity) mContext, LoginActivity.class));
			}
		} else if (id == R.id.localVideo) {
			// Uses the same start arguments as the local audio branch.
			LocalVideosActivity.startLocalVideosActivity((Activity) mContext,
					0, 98, null);
		} else if (id == R.id.picture) {
			RecordTextActivity
					.startUploadPictureActivityByNew((Activity) mContext);
		} else if (id == R.id.record) {
			final File root = Environment.getExternalStorageDirectory();// 默认获取SD的路径
			final long spaceAvailable = Helpers.getAvailableBytes(root);
			// The threshold is 100 * 1024 * 1024 = 104,857,600 bytes. With less free space a short
			// toast is shown and the recorder is not opened.
			if (spaceAvailable < 100 * 1024 * 1024) {
				Toast.makeText((Activity) mContext, R.string.record_check,
						Toast.LENGTH_SHORT).show();
			} else {
				RecordAudioActivity
						.startRecordActivityByNew((Activity) mContext);
			}
		} else if (id == R.id.video) {
			final File root = Environment.getExternalStorageDirectory();// 默认获取SD的路径
			final long spaceAvailable = Helpers.getAvailableBytes(root);

			if (spaceAvailable < 100 * 1024 * 1024) {
				Toast.makeText(mContext, R.string.record_check,
						Toast.LENGTH_SHORT).show();
			} else {
				// The video camera screen is opened directly by class, with no extras.
				Intent intent = new Intent(mContext, VideoCamera.class);
				((Activity) mContext).startActivity(intent);
			}
		}
	}
}
