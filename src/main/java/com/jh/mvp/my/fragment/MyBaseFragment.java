package com.jh.mvp.my.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.BasicResponse.APIFinishCallback;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.MyStoryTypeCreateDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.my.net.DeleteExtPlaylistAPI;
import com.jh.mvp.my.net.GetExtPlaylistsAPI;
import com.jh.mvp.my.net.UpdateExtPlaylistAPI;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.pelmedor.gold.util.ViewUtil;

import java.util.List;

/**
 * What the variants of the "My" tab (MyDefaultFragment, MyOneFragment, MyTwoFragment) share: the
 * list of the user's play lists, read from MyDbService and refreshed from the server, where the
 * four built-in lists come first, then the user's own and last the row that makes a new one
 * (MyTwoFragment also lists audited stories, bought specials and bought files before it). The
 * subclasses build the view and fill the fields; renaming (message ITEM_NAME_UPDATE) and deleting
 * (ITEM_NAME_DELETE) a list arrive through mHandler with its 1-based row in "position".
 */
public abstract class MyBaseFragment extends BaseFragment implements OnRefreshListener2<ListView>,
		OnItemClickListener, OnItemLongClickListener, OnClickListener {

	/**
	 * Values of msg.what for mHandler; the sender puts the list row into the message data under
	 * "position".
	 */
	protected static final int ITEM_NAME_UPDATE = 0x2;
	protected static final int ITEM_NAME_DELETE = 0x3;

	/** 保存视频和音频录音的允许的最小可用空间大小, 100M */
	protected long RECORD_AVALIABLE_BYTES = 100 * 1024 * 1024;

	protected Activity mContext;
	protected MyDbService dbService;
	protected Handler mHandler;

	protected TextView titleView;
	protected TextView recordTitleView;
	protected RefreshableListView mListViewControl;
	protected ListView mListView;
	protected MVPBaseAdapter mAdapter;

	/**
	 * The rows of the list, shared with mAdapter; list position n shows index n - 1.
	 */
	protected List<ExtPlayList> myStoryList;

	/** 创建分类dialog */
	protected MyStoryTypeCreateDialog createTypeDialog;
	/** 修改故事分类dialog */
	protected MyStoryTypeCreateDialog updateTypeDialog;

	/** Set when the screen was left, so it reads the lists again when it comes back. */
	private boolean reFreshing = false;

	@Override
	public String getNavigationTag() {
		return Constants.TAG0_MY;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		dbService = new MyDbService(mContext);
		dbService.deleteOldCache(ILoginService.getIntance().getLastUserId());
		// 每次启动是都去同步我的故事列表
		StoryOperateUtils.synOffLinExtPlayLists();
		initMyHandle();
	}

	private void initMyHandle() {
		// A Handler made without a Looper binds to the thread that creates it, here the main
		// thread in onCreate, so handleMessage may touch myStoryList and open dialogs.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ITEM_NAME_UPDATE:
					showUpdateDialog(msg.getData().getInt("position"));
					break;
				case ITEM_NAME_DELETE:
					int pos = msg.getData().getInt("position");
					// 删除分类
					deleteMyStoryType(myStoryList.get(pos - 1).getId());
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onResume() {
		// Skipped on the first resume, because only onPause sets reFreshing; after a return the
		// lists are read again from the database.
		if (reFreshing) {
			initCacheStoryTypes();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		reFreshing = true;
		super.onPause();
	}

	/**
	 * The variants open the rows themselves.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down always reloads the lists from the server.
		getStoryTypesFromService();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * 从数据库读取故事分类; nothing changes while the four built-in lists are not stored yet.
	 */
	protected void initCacheStoryTypes() {
		// Cleared first, so the next resume reads again only if the screen was left in between.
		reFreshing = false;
		List<ExtPlayList> types = dbService.getMyStoryTypes(ILoginService.getIntance().getLastUserId());
		if ((types != null) && (types.size() > 3)) {
			// The action rows come after the stored lists, with the create row always last. They
			// also take part in the duplicate-name checks of the dialogs, so no list can take one
			// of their names.
			if (this instanceof MyTwoFragment) {
				types.add(newActionRow(getString(R.string.my_audit)));
				types.add(newActionRow(getString(R.string.my_apecial)));
				types.add(newActionRow(getString(R.string.my_file)));
			}
			types.add(newActionRow(getString(R.string.tab_my_add)));
			// clear and addAll keep the list object that mAdapter shows; assigning a new list
			// would leave the adapter on the old one.
			myStoryList.clear();
			myStoryList.addAll(types);
			mAdapter.notifyDataSetChanged();
		}
	}

	private ExtPlayList newActionRow(String name) {
		ExtPlayList ext = new ExtPlayList();
		ext.setName(name);
		ext.setIsSystem(2);
		return ext;
	}

	/**
	 * 从服务端获取故事分类. The first four lists of the answer are the built-in ones, in the order
	 * published, collected, downloaded, recently played; their ids get the prefix of that list.
	 */
	protected void getStoryTypesFromService() {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			mListViewControl.onRefreshComplete();
			return;
		}
		CacheRefreshManager.getInstance().refresh_My();
		mListViewControl.setRefreshing();
		GetExtPlaylistsAPI api = new GetExtPlaylistsAPI(AppSystem.getInstance().getAppId());
		new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if ((response != null) && response.getStatus()) {
					GetExtPlaylistsAPI.MyGetExtPlaylistsAPI resp = (GetExtPlaylistsAPI.MyGetExtPlaylistsAPI) response;
					List<ExtPlayList> types = resp.getPlayLists();
					// An answer with fewer than four lists is neither prefixed nor stored, but the
					// screen is still redrawn from the database.
					if ((types != null) && (types.size() > 3)) {
						// The prefix marks which built-in list an id belongs to. Example: a first
						// list with id "12" is stored as "MySpeak_12".
						for (int i = 0; i < types.size(); i++) {
							if (i == 0) {
								types.get(i).setId("MySpeak_" + types.get(i).getId());
							} else if (i == 1) {
								types.get(i).setId("MyCollect_" + types.get(i).getId());
							} else if (i == 2) {
								types.get(i).setId("MyDownload_" + types.get(i).getId());
							} else if (i == 3) {
								types.get(i).setId("MyRecentPlay_" + types.get(i).getId());
							}
							// Indexes 0 to 3 are built-in (IsSystem 1), the rest are the user's
							// own. Every list in the answer already exists at the server.
							types.get(i).setIsSystem(i < 4 ? 1 : 0);
							types.get(i).setIsUpload(1);
						}
						dbService.deleteUploadMyStoryTypes(ILoginService.getIntance().getLastUserId());
						dbService.insertMyStoryTypes(types, ILoginService.getIntance().getLastUserId());
					}
					initCacheStoryTypes();
				}
				// The answer arrives later, when the view may be gone. The refresh indicator is
				// stopped on success and on failure alike.
				if (mListViewControl != null) {
					mListViewControl.onRefreshComplete();
				}
			}
		});
		BBStoryRestClient.execute(api);
	}

	/**
	 * Asks for the name of a new list (the last row). An empty name, one of spaces only or one
	 * that a list already has is refused; otherwise the list is stored at once and made at the
	 * server.
	 */
	public void makeList() {
		if (createTypeDialog == null) {
			createTypeDialog = new MyStoryTypeCreateDialog(mContext);
			createTypeDialog.setCancleClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					createTypeDialog.dismiss();
				}
			});
			createTypeDialog.setOKClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String newName = createTypeDialog.getNewName();
					// A name of spaces only is refused as well, but an accepted name is stored
					// untrimmed.
					if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(newName.trim())) {
						// 提示不能为空
						Toast.makeText(mContext, getString(R.string.create_extplaylist_name_empty), Toast.LENGTH_SHORT).show();
						return;
					}
					// 判断是否和所有的故事类型名冲突
					for (ExtPlayList dto : myStoryList) {
						// The comparison is exact and case-sensitive, and runs over the action
						// rows too.
						if (newName.equals(dto.getName())) {
							Toast.makeText(mContext, getString(R.string.create_extplaylist_exist), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// The local id is "MyCreate" plus the current time in milliseconds; at 5000 ms
					// it would be "MyCreate5000".
					String createId = "MyCreate" + System.currentTimeMillis();
					ExtPlayList ext = new ExtPlayList();
					ext.setCount(0);
					ext.setId(createId);
					ext.setIsSystem(0);
					ext.setIsUpload(0);
					ext.setName(newName);
					// 先添加到数据库缓存
					dbService.insertMyStoryType(ext, ILoginService.getIntance().getLastUserId());
					addMyStoryType(newName, createId);
					createTypeDialog.dismiss();
				}
			});
			setDialogWidth(createTypeDialog);
		}
		// The dialog and its listeners are made once and reused, so the text is cleared on every
		// opening.
		createTypeDialog.setEditText("");
		createTypeDialog.show();
	}

	/**
	 * Asks for the new name of the list at the 1-based row; a name that another list has is
	 * refused, an unchanged one just closes the dialog.
	 */
	private void showUpdateDialog(int position) {
		if (updateTypeDialog == null) {
			updateTypeDialog = new MyStoryTypeCreateDialog(mContext);
			updateTypeDialog.setDialogTitle(getString(R.string.update_extplaylist_title));
			updateTypeDialog.setDialogEditHit(getString(R.string.update_extplaylist_hint));
			updateTypeDialog.setCancleClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateTypeDialog.dismiss();
				}
			});
			updateTypeDialog.setOKClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String newName = updateTypeDialog.getNewName();
					// Only an empty name is refused here; a name of spaces only passes this check.
					if (TextUtils.isEmpty(newName)) {
						// 提示不能为空
						Toast.makeText(mContext, getString(R.string.update_extplaylist_name_empty), Toast.LENGTH_SHORT).show();
						return;
					}
					String oldName = updateTypeDialog.getOldName();
					// The old name is compared with the trimmed new name, so surrounding spaces
					// alone count as no change.
					if (!TextUtils.isEmpty(oldName) && oldName.equals(newName.trim())) {
						updateTypeDialog.dismiss();
						return;
					}
					for (ExtPlayList dto : myStoryList) {
						if (newName.equals(dto.getName())) {
							Toast.makeText(mContext, getString(R.string.update_extplaylist_exist), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					updateMyStoryType(oldName, newName);
					updateTypeDialog.dismiss();
				}
			});
			setDialogWidth(updateTypeDialog);
		}
		// The row is 1-based, so position - 1 indexes myStoryList.
		updateTypeDialog.setEditText(myStoryList.get(position - 1).getName());
		updateTypeDialog.show();
	}

	/**
	 * The dialog spans the screen less padding_large on each side.
	 */
	private void setDialogWidth(MyStoryTypeCreateDialog dialog) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		int w = (int) getResources().getDimension(R.dimen.padding_large);
		// Example: a screen 1080 px wide with a padding_large of 24 px gives a dialog 1032 px
		// wide.
		wmlp.width = dm.widthPixels - w * 2;
		dialog.getWindow().setAttributes(wmlp);
	}

	/**
	 * Makes the list stored under the local id typeId at the server; when that fails the list is
	 * dropped again. Without a network it stays local until StoryOperateUtils.synOffLinExtPlayLists.
	 */
	protected void addMyStoryType(final String typeName, final String typeId) {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			// Offline, the list stays stored with IsUpload 0 and is only shown again.
			initCacheStoryTypes();
			return;
		}
		// The progress view is shown here and closed in the callback, whatever the answer.
		ViewUtil.showProgressView(mContext, R.string.playlist_add_new);
		CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), typeName, typeId, null);
		new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if ((response != null) && response.getStatus()) {
					CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
					// 更新playlistId
					dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(), typeId, resp.getPlayId(), 1);
				} else {
					// 删除刚才添加
					dbService.deleteMyStoryType(typeId, ILoginService.getIntance().getLastUserId());
					Toast.makeText(mContext, getString(R.string.create_extplaylist_error), Toast.LENGTH_SHORT).show();
				}
				initCacheStoryTypes();
				ViewUtil.dimissProgressView(getActivity());
			}
		});
		BBStoryRestClient.execute(api);
	}

	/**
	 * 删除分类: a list only stored here goes at once, one at the server only after the server
	 * dropped it.
	 */
	protected void deleteMyStoryType(final String playlistId) {
		// The choice depends on the stored IsUpload flag, not on the network.
		boolean isUpload = dbService.checkPlayListIsUpload(ILoginService.getIntance().getLastUserId(), playlistId);
		if (!isUpload) {
			dbService.deleteMyStoryType(playlistId, ILoginService.getIntance().getLastUserId());
			Toast.makeText(mContext, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
			initCacheStoryTypes();
			return;
		}
		// An uploaded list cannot be deleted offline; nothing changes except the toast.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			return;
		}
		DeleteExtPlaylistAPI api = new DeleteExtPlaylistAPI(AppSystem.getInstance().getAppId(), playlistId);
		new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				// When the server refuses, the list stays and no message is shown.
				if ((response != null) && response.getStatus()) {
					dbService.deleteMyStoryType(playlistId, ILoginService.getIntance().getLastUserId());
					initCacheStoryTypes();
				}
			}
		});
		BBStoryRestClient.execute(api);
	}

	/**
	 * 修改故事分类: a list at the server is renamed there first; a list only stored here is made
	 * at the server under the new name, with the stories filed in it.
	 */
	protected void updateMyStoryType(final String oldName, final String newName) {
		// A network is needed on both paths, even to rename a list that exists only here.
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			return;
		}
		final String userId = ILoginService.getIntance().getLastUserId();
		// The id is looked up by the old name, which works because the dialogs keep list names
		// unique.
		final String typeId = dbService.getTypeIdByTypeName(userId, oldName);
		if (dbService.checkPlayListIsUpload(userId, typeId)) {
			UpdateExtPlaylistAPI api = new UpdateExtPlaylistAPI(AppSystem.getInstance().getAppId(), typeId, newName);
			new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					if ((response != null) && response.getStatus()) {
						dbService.updateMyStoryType(userId, typeId, newName);
						initCacheStoryTypes();
						Toast.makeText(getActivity(), R.string.update_extplaylist_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.update_extplaylist_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			BBStoryRestClient.execute(api);
		} else {
			List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(userId, typeId);
			// The local id goes along so the answer can be matched to the stored row; entities
			// carry the stories filed under it.
			final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), newName, typeId, entities);
			new BBStoryHttpResponseHandler(api, new APIFinishCallback() {
				@Override
				public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					if ((response != null) && response.getStatus()) {
						CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
						// Order matters: first the row's id is replaced by the server id, then the
						// row is renamed by that new id, then the stories move from the old id to
						// the new. Renaming by typeId after the swap would find no row.
						dbService.updateMyStoryType(userId, api.getOldPlayListId(), resp.getPlayId(), 1);
						dbService.updateMyStoryType(userId, resp.getPlayId(), newName);
						// 同步更新故事表的ExtPlaylistid
						new MyCustomStorysDBService(mContext).updateStoryPlayListId(userId, api.getOldPlayListId(), resp.getPlayId());
						initCacheStoryTypes();
						Toast.makeText(getActivity(), R.string.update_extplaylist_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.update_extplaylist_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			BBStoryRestClient.execute(api);
		}
	}
}
