/*
 * A chooser screen for creating content. Each icon opens the matching picker, recorder or camera
 * activity and then finishes this one, and a tap on the background closes it. Audio recording and
 * video capture first check that external storage has at least 100 MB free.
 */
package com.jh.mvp.record.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.videorecoder.VideoCamera;

import java.io.File;

public class AddActivity extends MVPBaseActivity implements View.OnClickListener
{
	/**
	 * Points to this activity once onCreate has run and is cast back to Activity for the launch
	 * helpers.
	 */
	private Context mContext;
	
	private ImageView mAudioIV;
	private ImageView mLocalVideoIV;
	private ImageView mPictureIV;
	private ImageView mRecordIV;
	private ImageView mVideoIV;
	/**
	 * The full-screen container; taps that land on it rather than an icon close the screen.
	 */
	private RelativeLayout mAllRL;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		mContext = this;
		initView();
	}
	
	private void initView()
	{
		mAudioIV = (ImageView) findViewById(R.id.audio);
		mLocalVideoIV = (ImageView) findViewById(R.id.localVideo);
		mPictureIV = (ImageView) findViewById(R.id.picture);
		mRecordIV = (ImageView) findViewById(R.id.record);
		mVideoIV = (ImageView) findViewById(R.id.video);
		mAllRL = (RelativeLayout) findViewById(R.id.all);
		
		mAudioIV.setOnClickListener(this);
		mLocalVideoIV.setOnClickListener(this);
		mPictureIV.setOnClickListener(this);
		mRecordIV.setOnClickListener(this);
		mVideoIV.setOnClickListener(this);
		
		mAllRL.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.audio)
		{
			LocalAudiosActivity.startLocalAudiosActivity((Activity)mContext, 0, 98, null);
			finish();
		} else if (v.getId() == R.id.head)
		{
			if (ILoginService.getIntance().isUserLogin())
			{
				((Activity) mContext).startActivity(new Intent((Activity)mContext,InformationActivity.class));
			} else
			{
				((Activity) mContext).startActivity(new Intent((Activity)mContext,LoginActivity.class));
				finish();
			}
		} else if (v.getId() == R.id.localVideo)
		{
			LocalVideosActivity.startLocalVideosActivity((Activity)mContext,0,98,null);
			finish();
		} else if (v.getId() == R.id.picture)
		{
			RecordTextActivity.startUploadPictureActivityByNew((Activity)mContext);
			finish();
		} else if (v.getId() == R.id.record)
		{
			File root = Environment.getExternalStorageDirectory();
			// The limit is 1024 * 1024 * 100 = 104,857,600 bytes. With less space the screen shows
			// the warning and closes without recording.
			if (Helpers.getAvailableBytes(root) < (1024 * 1024 * 100))
			{
				Toast.makeText((Activity) mContext, R.string.record_check, Toast.LENGTH_SHORT).show();
				finish();
			} else
			{
				RecordAudioActivity.startRecordActivityByNew((Activity)mContext);
				finish();
			}
		} else if (v.getId() == R.id.video)
		{
			File root = Environment.getExternalStorageDirectory();
			// Same 100 MB limit as recording, but on low space this branch only shows the warning
			// and keeps the screen open.
			if (Helpers.getAvailableBytes(root) < (1024 * 1024 * 100))
			{
				Toast.makeText(mContext,R.string.record_check, Toast.LENGTH_SHORT).show();
			} else
			{
				Intent intent = new Intent(mContext, VideoCamera.class);
				((Activity)mContext).startActivity(intent);
				finish();
			}
			
		}else if(v.getId() == R.id.all){
			finish();
		}
	}

}
