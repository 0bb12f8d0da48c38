/*
 * Builds the "my" tab: a header with the signed-in user's avatar and nickname, a record button,
 * and a pull-to-refresh list of story categories held in myStoryList. onCreateView wires the views
 * and fills the list from the cache, asking the service only when the cache leaves the list empty.
 * Tapping the avatar opens the profile or login screen. The record button opens a type-selection
 * dialog, built on first use, whose choices start recording or upload screens. Rows are addressed
 * 1-based: the first four are fixed categories, the last row calls makeList, and only the rows
 * between can be renamed or deleted from a long-press dialog that posts messages to mHandler.
 */
package com.jh.mvp.my.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.MyStoryTypeEditDialog;
import com.jh.mvp.common.view.RecordTypeSelectDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.adapter.MyFragmentAdapter;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.record.activity.LocalAudiosActivity;
import com.jh.mvp.record.activity.LocalVideosActivity;
import com.jh.mvp.record.activity.RecordAudioActivity;
import com.jh.mvp.record.activity.RecordTextActivity;
import com.jh.mvp.videorecoder.VideoCamera;

import java.io.File;
import java.util.ArrayList;

public class MyDefaultFragment extends MyBaseFragment{
	protected ImageView headView;
	protected TextView userNameView;
	protected ImageView recordView;

	/**
	 * Created on the first record tap and then kept, so its listeners are attached once and later
	 * taps show the same instance.
	 */
	protected RecordTypeSelectDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, null);
		// Only the centered title area of the top bar stays visible; both side areas and their
		// separators are hidden.
		view.findViewById(R.id.topnav_left_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_left_separator).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_separator).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_center_area).setVisibility(View.VISIBLE);

		headView = (ImageView) view.findViewById(R.id.my_fragment_heandphoto);
		userNameView = (TextView)view.findViewById(R.id.my_fragment_username);
		recordView = (ImageView) view.findViewById(R.id.my_fragment_record);
		recordTitleView = (TextView) view.findViewById(R.id.my_fragment_record_title);
		
		headView.setOnClickListener(this);
		recordView.setOnClickListener(this);
		
		// User info is read once, at view creation; with no user, or an empty field, the avatar or
		// name keeps its layout default.
		UserInfo mUser = BBStoryApplication.getInst().getUserInfo();
		if(mUser != null){
			if (!TextUtils.isEmpty(mUser.getmHeadPicUrl())) {
				// The stored head picture value fills the placeholder in
				// PUBLIC_IMAGE_ORIGINAL_PATH to give the full image URL, loaded with the category
				// default image and a rounded-corner shape.
				String photoUri = String.format(
						UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH,
						mUser.getmHeadPicUrl());
				PhotoManager
						.getInstance()
						.loadPhoto(
								headView,
								photoUri,
								PhotoManager.DefaultPhotoType.categoryPhoto,
								PhotoManager.PhotoShapeType.fillet);
			}
			if (!TextUtils.isEmpty(mUser.getmNickName())) {
				userNameView.setText(mUser.getmNickName());
			}
		}
		
		titleView = (TextView) view.findViewById(R.id.topnav_center_area_txt);
		titleView.setText(getString(R.string.tab_my_ower));

		mListViewControl = (RefreshableListView) view.findViewById(R.id.tab_my_listview);
		mListView = mListViewControl.getRefreshableView();
		// Only pull-down refresh is enabled, and refresh callbacks come back to this fragment.
		mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);

		// The fragment and the adapter share this one list instance, so entries put into
		// myStoryList are the ones the adapter was built with.
		myStoryList = new ArrayList<ExtPlayList>();
		mAdapter = new MyFragmentAdapter(mContext, myStoryList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		// The cache is tried first, and the service request runs only if the list is still empty
		// afterwards, so a filled cache means no fetch on view creation.
		initCacheStoryTypes();
		if(myStoryList.size() == 0){
			getStoryTypesFromService();
		}
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// A logged-in user goes to the profile screen; anyone else goes to the login screen.
		if (v.getId() == R.id.my_fragment_heandphoto) {
			if(ILoginService.getIntance().isUserLogin()){
				getActivity().startActivity(new Intent(getActivity(), InformationActivity.class));
			}else{
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}else if (v.getId() == R.id.my_fragment_record) {
			// Must run before show(), because it creates the dialog on the first tap.
			initRecordTypeSelectPopup();
			dialog.show();
		}
	}

	/**
	 * RecordActivity 类型选择dialog
	 */
	protected void initRecordTypeSelectPopup() {
		if (dialog == null) {
			dialog = new RecordTypeSelectDialog(getActivity());
			dialog.setRecordAudioClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Dismissed first so the selector closes whether the recording screen opens or
					// the low-space toast appears.
					dialog.dismiss();

					// Free space on the external storage root is compared with
					// RECORD_AVALIABLE_BYTES. For example, with a threshold of 10 MB and 4 MB
					// free, only the toast is shown.
					File fRoot = Environment.getExternalStorageDirectory();
					long availableBytes = Helpers.getAvailableBytes(fRoot);
					if (availableBytes < RECORD_AVALIABLE_BYTES) {
						Toast.makeText(getActivity(), R.string.record_check, Toast.LENGTH_SHORT).show();
					} else {
						RecordAudioActivity.startRecordActivityByNew(getActivity());
					}
				}
			});

			dialog.setUpLoadAudioClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					LocalAudiosActivity.startLocalAudiosActivity(getActivity(), 0, 98, null);
				}
			});

			dialog.setRecordVideoClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// Same free-space check as audio recording, made before the camera screen
					// opens.
					File fRoot = Environment.getExternalStorageDirectory();

					long availableBytes = Helpers.getAvailableBytes(fRoot);
					if (availableBytes < RECORD_AVALIABLE_BYTES) {
						Toast.makeText(getActivity(), R.string.record_check, Toast.LENGTH_SHORT).show();
					} else {
						// Opens the camera screen with no extras.
						Intent intent = new Intent(getActivity(), VideoCamera.class);
						startActivity(intent);
					}
				}
			});

			dialog.setUpLoadVideoClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					LocalVideosActivity.startLocalVideosActivity(getActivity(), 0, 98, null);
				}
			});

			dialog.setUpLoadPitureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					RecordTextActivity.startUploadPictureActivityByNew(getActivity());
				}
			});

			// Touching outside cancels the dialog, and the outside-click listener below also
			// dismisses it.
			dialog.setCanceledOnTouchOutside(true);

			dialog.setOutSideClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
		// Positions are 1-based: row n reads myStoryList.get(n - 1). With 7 entries, rows 1–4 open
		// the publish, collect, download and recent-play lists, row 7 calls makeList, and rows 5–6
		// open custom lists by id and name.
		super.onItemClick(parent, v, postion, id);
		// The size check keeps position - 1 inside the list for positions past its end.
		if(myStoryList != null && myStoryList.size() >= postion){
			ExtPlayList ext = myStoryList.get(postion - 1);
			if(postion == 1){
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myPublish, ext.getId(), ext.getName());
			}else if(postion == 2){
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCollect, ext.getId(), ext.getName());
			}else if(postion == 3){
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myDownload, ext.getId(), ext.getName());
			}else if(postion == 4){
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myRecentPlay, ext.getId(), ext.getName());
			}else if(postion == myStoryList.size()){
				makeList();
			}else{
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCustom, ext.getId(), ext.getName());
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View v,
			final int position, long id) {
		// Rows 1–4 and the last row return false, so no edit dialog opens and the long press is
		// not consumed.
		if(position != 1 && position!= 2 && position != 3 && position != 4 && position != myStoryList.size()){
			 // A new dialog is built for each long press; the final position is captured so both
			 // messages below name the pressed row.
			 final MyStoryTypeEditDialog dialog = new MyStoryTypeEditDialog(mContext);
	         dialog.setCancleClickListener(new View.OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				dialog.dismiss();
	 			}
	         });
	         dialog.setUpdateClickListener(new View.OnClickListener() {
	 			@Override
	 			public void onClick(View v) {
	 				// Message what 2 carries the row under key "position" for mHandler to handle
	 				// the rename, and it is posted before the dialog closes.
	 				Message message = new Message();
					message.what = 2;
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					message.setData(bundle);
					mHandler.sendMessage(message);
					dialog.dismiss();
	 			}
	         });
	         dialog.setDeleteClickListener(new View.OnClickListener() {
	 			@Override
	 			public void onClick(final View v) {
	 				dialog.dismiss();
					// Delete asks for confirmation first; only the positive button posts what 3
					// with the same key, while cancel just closes.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 	        builder.setTitle(R.string.record_back_prop_title);
		 	        builder.setMessage(getString(R.string.play_list_delete_confirm));
		 	        builder.setNegativeButton(getString(R.string.string_cancel),
		 	                new DialogInterface.OnClickListener() {
		 	                    public void onClick(DialogInterface dialog, int which) {
		 	                        dialog.dismiss();
		 	                    }
		 	                });
		 	        
		 	        builder.setPositiveButton(getString(R.string.string_ok),
		 	                new DialogInterface.OnClickListener() {
		 	                    @Override
		 	                    public void onClick(DialogInterface dialog, int which) {
		 	                    	
		 	                    	Message message = new Message();
		 							message.what = 3;
		 							Bundle bundle = new Bundle();
		 							bundle.putInt("position", position);
		 							message.setData(bundle);
		 							mHandler.sendMessage(message);
		 	                        dialog.dismiss();
		 	                    }
		 	                });
		 	        AlertDialog alertDialog = builder.create();
		 	        alertDialog.show();
	 			}
	         });
	         // Set before show() so the dialog appears anchored to the bottom with the bottom
	         // enter/exit style.
	         Window window = dialog.getWindow();
	         window.setGravity(Gravity.BOTTOM);
	         window.setWindowAnimations(R.style.dialog_bottom_enterandout);
	         dialog.show();
	         // Returning true consumes the long press, so no item click is delivered for it.
	         return true;
		}		
		return false;
	}
}
