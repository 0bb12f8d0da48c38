/*
 * Shows a third variant of the "my" tab: an UploadAllView above a pull-to-refresh category list
 * using MyTwoFragmentAdapter. Whether the service is asked depends on CacheRefreshManager rather
 * than on an empty list. Rows are 1-based: rows 1–4 are fixed categories, and the last four rows
 * are audit, special and paid media (each needs login) and a create row. Custom categories sit in
 * between. The create row opens a reusable dialog that checks the name, stores the new category
 * through dbService under the last user id and adds it with addMyStoryType. Long presses on custom
 * rows post rename (what 2) or delete (what 3) messages to mHandler.
 */
package com.jh.mvp.my.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.view.MyStoryTypeCreateDialog;
import com.jh.mvp.common.view.MyStoryTypeEditDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.adapter.MyTwoFragmentAdapter;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.record.view.UploadAllView;

import java.util.ArrayList;

public class MyTwoFragment extends MyBaseFragment {

	private UploadAllView mUploadView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my2, null);
		view.findViewById(R.id.topnav_left_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_area).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_left_separator).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_right_separator).setVisibility(View.GONE);
		view.findViewById(R.id.topnav_center_area).setVisibility(View.VISIBLE);

		mUploadView = (UploadAllView) view.findViewById(R.id.upload_all);
		
		titleView = (TextView) view.findViewById(R.id.topnav_center_area_txt);
		titleView.setText(getString(R.string.tab_my_ower));

		mListViewControl = (RefreshableListView) view.findViewById(R.id.tab_my_listview);
		mListView = mListViewControl.getRefreshableView();
		mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);

		myStoryList = new ArrayList<ExtPlayList>();
		mAdapter = new MyTwoFragmentAdapter(mContext, myStoryList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		initCacheStoryTypes();
		// The refresh manager decides the fetch, so a cached list can still be refreshed and an
		// empty one is not fetched unless a refresh is due.
		if(CacheRefreshManager.getInstance().needRefresh_My()){
			getStoryTypesFromService();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume so the upload view follows the current user info.
		UserInfo mUser = BBStoryApplication.getInst().getUserInfo();
		mUploadView.setUserInfo(mUser);
	}

	/**
	 * An empty override, so clicks delivered to this fragment as a click listener do nothing.
	 */
	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View v,
			final int position, long id) {
		// This check excludes the first four rows, the audit, special and paid media rows and the
		// create row, so only custom rows open the rename/delete dialog.
		if(position != 1 && position!= 2 && position != 3 && position != 4 && position != myStoryList.size() - 3 && position != myStoryList.size() - 2 && position != myStoryList.size() - 1 && position != myStoryList.size()){
			 // A new dialog is built for each long press; the captured position tells mHandler
			 // which row to rename or delete.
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
	 				// what 2 asks mHandler to rename the row stored under key "position".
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
					// Delete needs confirmation; only the positive button posts what 3 for the
					// same row.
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
	         // Anchored to the bottom with the bottom enter/exit style, set before show().
	         Window window = dialog.getWindow();
	         window.setGravity(Gravity.BOTTOM);
	         window.setWindowAnimations(R.style.dialog_bottom_enterandout);
	         dialog.show();
	         // Consumes the long press so no item click follows.
	         return true;
		}		
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
		// Example with 10 entries: rows 1–4 are fixed categories, 7 is audit, 8 special, 9 paid
		// media, 10 the create row, and 5–6 open custom lists by the row's id and name.
		if (myStoryList != null && myStoryList.size() >= postion) {
			ExtPlayList ext = myStoryList.get(postion - 1);
			if (postion == 1) {
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myPublish, ext.getId(), ext.getName());
			} else if (postion == 2) {
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCollect, ext.getId(), ext.getName());
			} else if (postion == 3) {
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myDownload, ext.getId(), ext.getName());
			} else if (postion == 4) {
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myRecentPlay, ext.getId(), ext.getName());
			} else if (postion == myStoryList.size() - 3) {
				if (ILoginService.getIntance().isUserLogin()) {
					// These three rows open by list type with an empty id and a title from string
					// resources, not the row's entry; without login the login screen opens
					// instead.
					MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myAudit, "",mContext.getResources().getString(R.string.my_audit));
				} else {
					getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			} else if (postion == myStoryList.size() - 2) {
				if (ILoginService.getIntance().isUserLogin()) {
					MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.mySpecial, "",mContext.getResources().getString(R.string.my_apecial));
				} else {
					getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			} else if (postion == myStoryList.size() - 1) {
				if (ILoginService.getIntance().isUserLogin()) {
					MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myPayMedia, "",mContext.getResources().getString(R.string.my_file));
				} else {
					getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			} else if (postion == myStoryList.size()) {
				// Built once and cached in createTypeDialog, so the listeners and window width are
				// set only on the first tap.
				if (createTypeDialog == null) {
					createTypeDialog = new MyStoryTypeCreateDialog(mContext);
					createTypeDialog.setCancleClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							createTypeDialog.dismiss();
						}
					});
					createTypeDialog.setOKClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final String newName = createTypeDialog.getNewName();
							// Null, empty and whitespace-only names get a toast and leave the
							// dialog open.
							if (!TextUtils.isEmpty(newName) && !TextUtils.isEmpty(newName.trim())) {
								// Compares the entered text exactly, case-sensitive, with each
								// existing name; a match shows a toast and returns with the dialog
								// still open.
								for (ExtPlayList tempDto : myStoryList) {
									if (tempDto.getName().equals(createTypeDialog.getNewName())) {
										Toast.makeText(mContext,getString(R.string.create_extplaylist_exist),Toast.LENGTH_SHORT).show();
										return;
									}
								}
								// The id is "MyCreate" followed by the current milliseconds, so a
								// time of 12345 gives "MyCreate12345".
								long curTime = System.currentTimeMillis();
								String createId = "MyCreate" + curTime;
								// The new entry starts with count 0, is non-system and not
								// uploaded, and is saved for the last user id before it is added
								// to the list.
								ExtPlayList ext = new ExtPlayList();
								ext.setCount(0);
								ext.setId(createId);
								ext.setIsSystem(0);
								ext.setIsUpload(0);
								ext.setName(createTypeDialog.getNewName());
								dbService.insertMyStoryType(ext, ILoginService.getIntance().getLastUserId());
								addMyStoryType(createTypeDialog.getNewName(),createId);
								createTypeDialog.dismiss();
							} else {
								Toast.makeText(mContext,getString(R.string.create_extplaylist_name_empty),Toast.LENGTH_SHORT).show();
							}
						}
					});
					// Width is the screen width minus padding_large on each side: 1080 px with 32
					// px padding gives 1016 px, centered.
					DisplayMetrics dm = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					int screenWidth = dm.widthPixels;
					WindowManager.LayoutParams wmlp = createTypeDialog
							.getWindow().getAttributes();
					wmlp.gravity = Gravity.CENTER;
					int w=(int) getResources().getDimension(R.dimen.padding_large);
					wmlp.width = screenWidth - w*2;
					createTypeDialog.getWindow().setAttributes(wmlp);
				}
				// Cleared on every show, because the reused dialog would otherwise keep the
				// previous text.
				createTypeDialog.setEditText("");
				createTypeDialog.show();
			} else {
				// Any other row is a custom category, opened by its id and name.
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCustom, ext.getId(), ext.getName());
			}
		}
	
	}
}
