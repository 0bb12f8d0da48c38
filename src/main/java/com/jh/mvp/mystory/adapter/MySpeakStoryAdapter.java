/*
 * Binds the current user's story items to list rows, showing each local item's upload progress as
 * a tappable button and each uploaded item's review state as a label. Progress arrives through a
 * listener registered with UploadStoryThread when the adapter is constructed. Each report becomes
 * a RefreshTask run on a background executor, which writes the new state into the matching item
 * from the id-keyed map and posts a coalesced notifyDataSetChanged and result toasts through the
 * handler. getView maps the stored state to button text and progress through updateStoryStatus,
 * recording a simplified upload status that onClick reads on the next tap. A tap on an item that
 * is not running first asks the server about storage, then uploadStory routes to login or hands
 * the item to the ClickDeal callback.
 */
package com.jh.mvp.mystory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.RunnableExecutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.filetransfer.UploadStoryThread;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.TextProgressBar;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.entity.IsAppOverStorageDTO;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.entity.StoryUploadStatus;
import com.jh.mvp.my.net.IsCanUploadStoryAPI;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.record.activity.RecordAudioActivity;
import com.jh.mvp.video.widget.MyImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MySpeakStoryAdapter extends MVPBaseAdapter implements
		View.OnClickListener {
	/**
	 * Optional callback for upload taps and refresh requests; every use checks it for null, so
	 * without one those taps and refreshes do nothing.
	 */
	private ClickDeal clickDeal;

	private static final int PROGRESS_UPLOAD_SCRIPT = 10;// 脚本上传进度各为10%，剩余80%为文件上传
	private static final int PROGRESS_UPLOAD_COVER = 10;
	/**
	 * File transfer fills this share on top of the script offset, so a running upload shows 10
	 * plus up to 80, e.g. 500 of 1000 bytes gives 500*80/1000 + 10 = 50.
	 */
	private static final int UPLOAD_PROGRESS_MAX = 80;
	private static final int ICON_SIZE = 160;
	/**
	 * Also used as the handler's message code for a missing sound file, next to the codes 1 and 2.
	 */
	private static final int PROGRESS_CREATE_STORY = 100;// 故事制作完成进度为100

	private MySpeakStorysDBService mMySpeakService;

	/** The context of this adapter's screen */
	private Context mContext;

	private List<MyUploadStoryDTO> mUploadList;
	/**
	 * Keyed by item id; RefreshTask finds the item to update here, while positions in getView and
	 * onClick index mUploadList.
	 */
	private HashMap<String, MyUploadStoryDTO> mUploadHashMaps;

	private LayoutInflater inflater;

	/**
	 * Optional image bytes keyed by story id, set through setLocalImageBytes and decoded by
	 * getStoryCover for items without a cover URL.
	 */
	private HashMap<String, byte[]> localImageBytes;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter; RefreshTask and the listener use it to bring UI work back from other threads.
	 * Code 1 is a finished publish, 2 a failed one, PROGRESS_CREATE_STORY a missing file.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UserInfo uInfo = BBStoryApplication.getInst().getUserInfo();
				// A user without create permission only gets the publish_sucess_for_examine toast;
				// the early return also skips the refresh callback and notifyDataSetChanged here,
				// although RefreshTask has already posted refreshData.
				if (uInfo != null && !uInfo.ismMVPCreateMediaPermission()) {
					Toast.makeText(mContext,
							mContext.getString(R.string.publish_sucess_for_examine), Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle data = msg.getData();
				if (data != null) {
					String cate = data.getString("categoryName");
					int mediaType = data.getInt("mediatype");
					if (!TextUtils.isEmpty(cate)) {
						// Media type 1 gets the video message; any other type formats the category
						// name into the generic success text. An empty category shows no toast but
						// still refreshes.
						if (mediaType == 1) {
							Toast.makeText(mContext,
									mContext.getString(R.string.publish_sucess_for_video),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									String.format(mContext.getString(R.string.publish_sucess),cate),
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				if (clickDeal != null) {
					clickDeal.refresh();
				}
				notifyDataSetChanged();
			} else if (msg.what == 2) {
				Toast.makeText(mContext, mContext.getString(R.string.publish_error),
						Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
			} else if(msg.what == PROGRESS_CREATE_STORY){// 声音文件不存在弹出提示
				Toast.makeText(mContext, R.string.file_not_exists,
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}

	};

	public MySpeakStoryAdapter(Context context,
			List<MyUploadStoryDTO> uploadList,
			HashMap<String, MyUploadStoryDTO> uploadHashMaps) {
		// The context is kept per adapter instance; the static ViewHolder factory uses the row
		// view's resources instead.
		mContext = context;
		mUploadList = uploadList;
		mUploadHashMaps = uploadHashMaps;

		inflater = LayoutInflater.from(mContext);
		mMySpeakService = new MySpeakStorysDBService(context);

		// Field initializers run before this body, so listener is already built here; registration
		// goes through the UploadStoryThread class, not an instance.
		UploadStoryThread.setListener(listener);
	}

	public void cancelListener() {
		UploadStoryThread.setListener(null);
	}

	public int getCount() {
		return mUploadList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position outside mUploadList throws, since getCount reports its size.
		MyUploadStoryDTO itemData = mUploadList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_my_publish, null);
			// Rows are recycled, so the branches below set the visibility of progress and status
			// explicitly on each bind.
			holder = ViewHolder.findAndCacheViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置数据
		holder.title.setText(itemData.getName());
		holder.author.setText(itemData.getPublishTimeStr());
		
		holder.picture.setMediatType(itemData.getMediaType());

		Bitmap photo = null;
		// A local image is tried only when there is no cover URL; if that yields nothing, the URL
		// path still runs with the empty cover URL.
		if (TextUtils.isEmpty(itemData.getCoverUrl()))
			photo = getStoryCover(itemData.getId());
		if (photo != null) {
			holder.picture.setImageBitmap(photo);
		} else {
			String photoUri = UrlHelpers.getThumbImageUrl(
					itemData.getCoverUrl(), ICON_SIZE, ICON_SIZE,  FileServicerType.mvpPic);

			PhotoManager.getInstance().loadPhoto(holder.picture, photoUri,
					PhotoManager.DefaultPhotoType.storyPhoto,PhotoManager.PhotoShapeType.fillet);
		}
		// Users lacking both create permission and the add-by-others permission never see the
		// upload button.
		if(BBStoryApplication.getInst().getUserInfo() != null && !BBStoryApplication.getInst().getUserInfo().ismMVPCreateMediaPermission()
				&& !BBStoryApplication.getInst().getUserInfo().isIsAllowAddStoryByOther()){//权限判断
			holder.progress.setVisibility(View.GONE);
		}

		UserInfo uInfo = BBStoryApplication.getInst().getUserInfo();
		if (itemData.isLocal()) { // 未处理（未上传）的文件
			// A logged-out user gets the button without state mapping; tapping it leads through
			// onClick to uploadStory, which opens LoginActivity.
			if (!ILoginService.getIntance().isUserLogin()) {// 未登陆
				holder.status.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
				// These tags are read back in onClick and uploadStory to find the item and pass
				// its id to ClickDeal.
				holder.progress.setTag(R.id.tag_position, position);
				holder.progress.setTag(R.id.tag_upload_id, itemData.getId());
				holder.progress.setOnClickListener(this);
			} else {
				if (uInfo != null && !uInfo.ismMVPCreateMediaPermission() && !uInfo.isIsAllowAddStoryByOther()) {// 无播报权限
					holder.progress.setVisibility(View.GONE);
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText(mContext
							.getString(R.string.publish_status_powerout));
				} else {
					holder.status.setVisibility(View.GONE);
					holder.progress.setVisibility(View.VISIBLE);
					holder.progress.setTag(R.id.tag_position, position);
					holder.progress.setOnClickListener(this);
					holder.progress.setTag(R.id.tag_upload_id, itemData.getId());
					updateStoryStatus(holder, itemData);
				}
			}

		} else {
			// Items no longer local show a text label; with create permission each reads as
			// published, otherwise status 1, 3 and 4 pick the sucess, waite and error strings and
			// any other value hides the label.
			holder.progress.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);

			// 有播报权限则直接显示发布成功，否则按审核状态显示
			if (uInfo != null && uInfo.ismMVPCreateMediaPermission()) {
				holder.status.setText(mContext
						.getString(R.string.publish_status_sucess));
			} else {

				// 已处理的文件
				if (itemData.getStatus() == 1) {
					holder.status.setText(mContext
							.getString(R.string.publish_status_sucess));
				} else if (itemData.getStatus() == 3) {
					holder.status.setText(mContext
							.getString(R.string.publish_status_waite));
				} else if (itemData.getStatus() == 4) {
					holder.status.setText(mContext
							.getString(R.string.publish_status_error));
				} else {
					holder.status.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	private String formatTime(MyUploadStoryDTO itemData) {
		// Returns the text before the first space of the trimmed publish time, e.g. "A B" yields
		// "A"; a value without spaces comes back whole.
		String time = itemData.getPublishTimeStr().trim();
		return time.split(" ")[0];
	}

	private static class ViewHolder {

		private MyImageView picture;
		private TextView title;
		private TextView author;
		private TextView status;
		private TextProgressBar progress;

		@SuppressLint("ResourceAsColor")
		private static ViewHolder findAndCacheViews(View root) {
			ViewHolder holder = new ViewHolder();
			holder.picture = (MyImageView) root.findViewById(R.id.picture);

			holder.title = (TextView) root.findViewById(R.id.title);
			holder.author = (TextView) root.findViewById(R.id.author);
			holder.status = (TextView) root.findViewById(R.id.status);
			holder.progress = (TextProgressBar) root
					.findViewById(R.id.progress);
			// Style and label are set once per inflated row; updateStoryStatus overwrites the
			// label text on later binds.
			holder.progress.setTextColor(root.getResources().getColor(R.color.black));
			holder.progress.setTextSize(root.getResources().getDimension(
					R.dimen.text_size_medium));
			holder.progress.setText(R.string.publish);
			return holder;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the picture or the add-to-playlist view are ignored.
		if (v.getId() == R.id.picture || v.getId() == R.id.action_add_playlist) {
			return;
		} else if (v.getId() == R.id.progress) {
			MyUploadStoryDTO myUpload = mUploadList.get((Integer) v
					.getTag(R.id.tag_position));
			if (NetworkUtils.isNetworkAvaliable(mContext)) {
				// A running upload goes straight to uploadStory; any other state first asks the
				// server about storage.
				if (myUpload.getUploadStatus() == StoryUploadStatus.STATUS_RUNNING) {
					uploadStory(myUpload, v);
				} else {
					// 判断文件是否可以上传
					isCanUpload(myUpload, v);
				}
			} else {
				Toast.makeText(mContext, R.string.no_net_publish,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.action_upload) {
			// Forwards the tapped item to ClickDeal.action_upload only when a callback is set.
			if (clickDeal != null) {
				MyUploadStoryDTO myUpload = mUploadList.get((Integer) v
						.getTag(R.id.tag_position));
				clickDeal.action_upload(myUpload);
			}
		}
	}

	/**
	 * Maps the last reported state to button text, bar progress and a simplified upload status:
	 * error states fall back to STATUS_DEFAULT so the next tap runs the storage check again, and
	 * VERSION is stored as RUNNING so the next tap skips it.
	 */
	private void updateStoryStatus(ViewHolder holder, MyUploadStoryDTO story) {
		long currentBytes = story.getToldCurrentSize();
		long totalBytes = story.getToldTotalSize();

		int storyStatus = story.getToldStatus();
		long progress;
		holder.progress.setVisibility(View.VISIBLE);
		// A logged-out user with a default item sees a plain publish button, as in the
		// STATUS_DEFAULT case.
		if (!ILoginService.getIntance().isUserLogin() && storyStatus == StoryUploadStatus.STATUS_DEFAULT) {
			holder.progress.setText(R.string.publish);
			story.setUploadStatus(StoryUploadStatus.STATUS_DEFAULT);
			holder.progress.setProgress(0);
			return;
		}
		switch (storyStatus) {
		case StoryUploadStatus.STATUS_DEFAULT:
			holder.progress.setText(R.string.publish);
			holder.progress.setProgress(0);
			story.setUploadStatus(StoryUploadStatus.STATUS_DEFAULT);
			break;
		case StoryUploadStatus.STATUS_RUNNING:
			// Integer division; with no known total the bar keeps its previous value while the
			// text still switches to pause.
			if (totalBytes > 0) {
				progress = currentBytes * UPLOAD_PROGRESS_MAX / totalBytes
						+ PROGRESS_UPLOAD_SCRIPT;
				holder.progress.setProgress((int) progress);
			}
			holder.progress.setText(R.string.pause);
			story.setUploadStatus(StoryUploadStatus.STATUS_RUNNING);
			break;
		case StoryUploadStatus.STATUS_PENDING:
			holder.progress.setProgress(0);
			holder.progress.setText(R.string.publish);
			story.setUploadStatus(StoryUploadStatus.STATUS_PENDING);
			break;
		case StoryUploadStatus.STATUS_UPLOAD_ERROR:
			holder.progress.setProgress(0);
			holder.progress.setText(R.string.publish);
			story.setUploadStatus(StoryUploadStatus.STATUS_DEFAULT);
			break;
		case StoryUploadStatus.STATUS_CREATE_STORY_ERROR:
			holder.progress.setText(R.string.publish);
			story.setUploadStatus(StoryUploadStatus.STATUS_DEFAULT);
			holder.progress.setProgress(0);
			break;
		// Only the bar moves to full; text and stored upload status stay as they were.
		case StoryUploadStatus.STATUS_CREATE_STORY_SUCCESS:
			holder.progress.setProgress(PROGRESS_CREATE_STORY);
			break;
		case StoryUploadStatus.STATUS_CREATE_STORY_VERSION:
			holder.progress.setText(R.string.pause);
			story.setUploadStatus(StoryUploadStatus.STATUS_RUNNING);
			break;
		case StoryUploadStatus.STATUS_CREATE_STORY_VERSION_ERROR:
			holder.progress.setText(R.string.publish);
			story.setUploadStatus(StoryUploadStatus.STATUS_DEFAULT);
			holder.progress.setProgress(0);
			break;
		case StoryUploadStatus.STATUS_CREATE_STORY_VERSION_SUCCESS:
			// Final success swaps the button for a label, chosen by the create permission as in
			// getView.
			holder.progress.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			// 有播报权限则直接发布
			UserInfo uInfo = BBStoryApplication.getInst().getUserInfo();
			if (uInfo != null && uInfo.ismMVPCreateMediaPermission()) {
				holder.status.setText(mContext
						.getString(R.string.publish_status_sucess));
			} else {
				holder.status.setText(mContext
						.getString(R.string.publish_status_waite));
			}
			break;
		default:
			break;
		}
	}

	public void setClickDeal(ClickDeal clickDeal) {
		this.clickDeal = clickDeal;
	}

	public interface ClickDeal {
		/**
		 * Called from uploadStory with the row's tag_upload_id value, which getView sets to the
		 * item's id.
		 */
		void progress(MyUploadStoryDTO myUpload, String storyFileName);

		void action_upload(MyUploadStoryDTO storyFileName);

		void refresh();
	}

	/**
	 * One shared instance, so RefreshTask can remove a pending copy before posting, keeping at
	 * most one queued notifyDataSetChanged during bursts of progress reports.
	 */
	private Runnable refreshData = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
			LogUtils.getInst().logI("updateStatus", "通知adapter更改");
		}
	};

	/**
	 * Carries one progress report; run on the executor, it updates the matching item found by id
	 * in mUploadHashMaps, then hands all UI work to the handler.
	 */
	private class RefreshTask implements Runnable {
		private String guid;
		private int status;
		private long totalbytes;
		private long uploadedbytes;

		public RefreshTask(String guid, int status, long totalbytes,
				long uploadedbytes) {
			this.guid = guid;
			this.status = status;
			this.totalbytes = totalbytes;
			this.uploadedbytes = uploadedbytes;
		}

		public void run() {
			// Reports for ids not in the map, or when no map was given, are dropped.
			if (null == mUploadHashMaps || !mUploadHashMaps.containsKey(guid)) {
				return;
			}
			MyUploadStoryDTO dto = mUploadHashMaps.get(guid);
			dto.setStatus(3);
			if (dto != null) {
				dto.setStatus(status);
				dto.setToldStatus(status);
				dto.setToldTotalSize(totalbytes);
				dto.setToldCurrentSize(uploadedbytes);
				handler.removeCallbacks(refreshData);
				handler.post(refreshData);
				// A final success also sends code 1 with the category name and media type used for
				// the toast text.
				if (status == StoryUploadStatus.STATUS_CREATE_STORY_VERSION_SUCCESS) {
					Message msg = new Message();
					msg.what = 1;
					Bundle data = new Bundle();
					data.putString("categoryName", dto.getCategoryName());
					data.putInt("mediatype", dto.getMediaType());
					msg.setData(data);
					handler.sendMessage(msg);
				} else if (status == StoryUploadStatus.STATUS_CLEAR_CATEGORY) {// 上传失败
					// Category is cleared and status reset so the item can be published again;
					// code 2 shows the failure toast.
					dto.setCategoryId("");
					dto.setCategoryName("");
					dto.setStatus(StoryUploadStatus.STATUS_DEFAULT);
					handler.sendEmptyMessage(2);
				}
			}
		}
	}

	private UploadStoryThread.UploadListener listener = new UploadStoryThread.UploadListener() {

		@Override
		public void updateStatus(String guid, int status, long totalbytes,
				long uploadedbytes) {
			// Each report runs on the executor rather than on the calling thread.
			executor.executeTask(new RefreshTask(guid, status, totalbytes, uploadedbytes));
		}

		@Override
		public void noticeFileNull(String storyId) {
			// The missing-file toast is sent before the id check, so it appears even for an empty
			// id.
			handler.sendEmptyMessage(PROGRESS_CREATE_STORY);
			if (TextUtils.isEmpty(storyId)) {
				return;
			}
			MyUploadStoryDTO storyDto = null;
			// Ids with this prefix are looked up among un-uploaded stories of the last logged-in
			// user, others among uploaded ones; a story found opens RecordAudioActivity for
			// editing.
			if (storyId.startsWith("ITold")) {
				storyDto = mMySpeakService.queryUnUploadSpeakStory(ILoginService
						.getIntance().getLastUserId(), storyId);
			} else {
				storyDto = mMySpeakService.queryUploadedSpeakStory(ILoginService
						.getIntance().getLastUserId(), storyId);
			}
			if (storyDto != null) {
				RecordAudioActivity.startRecordActivityByEdit(mContext, storyDto);
			}
		}
	};
	/**
	 * Declared after listener; the listener reads this field only when updateStatus runs, after
	 * construction has finished.
	 */
	private RunnableExecutor executor = new RunnableExecutor(5);

	public void setLocalImageBytes(HashMap<String, byte[]> localImageBytes) {
		this.localImageBytes = localImageBytes;
	}

	private Bitmap getStoryCover(String storyId) {
		if (localImageBytes != null) {
			byte[] thumb = localImageBytes.get(storyId);
			if (thumb != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Sample size 4 decodes at a quarter of width and height, one sixteenth of the
				// pixels, before Helpers.getRoundedCornerBitmap rounds the result.
				options.inSampleSize = 4;
				Bitmap photo = BitmapFactory.decodeByteArray(thumb, 0,
						thumb.length, options);
				photo = Helpers.getRoundedCornerBitmap(photo);
				return photo;
			}
		}
		return null;
	}

	// 判断文件是否可以上传
	private boolean isCanUpload(MyUploadStoryDTO story, View v) {
		// Returns true in every case; the actual decision happens later in the callback.
		boolean isCan = true;
		IsAppOverStorageDTO dto = new IsAppOverStorageDTO();
		long fileSize = 0;
		// Sums the media file and the local picture; a null path or missing file counts as 0, e.g.
		// 3000000 and 200000 bytes are sent as "3200000".
		if (story.getMediaFileName() != null) {
			File f = new File(story.getMediaFileName());
			if (f.exists() && f.isFile()) {
				fileSize = f.length();
			}
		}
		if (story.getToldLocalHealUrl() != null) {
			File pictureFile = new File(story.getToldLocalHealUrl());
			if (pictureFile.exists()
					&& pictureFile.isFile()) {
				fileSize = fileSize + pictureFile.length();
			}
		}
		dto.setAppId(AppSystem.getInstance().getAppId());
		dto.setFileSize(fileSize + "");
		IsCanUploadStoryAPI api = new IsCanUploadStoryAPI(dto);
		// The response handler is created with api and this callback before
		// BBStoryRestClient.execute sends the request.
		new BBStoryHttpResponseHandler(api,
				new BasicResponse.APIFinishCallback() {
					@Override
					public void onRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						IsCanUploadStoryAPI.IsCanUploadResponseAPI responseAPI = (IsCanUploadStoryAPI.IsCanUploadResponseAPI) response;
						if (responseAPI != null) {
							// A false success flag lets the upload go on through uploadStory; a
							// true one shows the no-storage message, and a null response the
							// no-network message.
							if (!responseAPI.getIsSuccess()) {
								uploadStory(story, v);
							} else {
								Toast.makeText(mContext,
										R.string.no_storage_publish,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mContext, R.string.no_net_publish,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		BBStoryRestClient.execute(api);
		return isCan;
	}

	private void uploadStory(MyUploadStoryDTO myUpload, View v) {
		// A running upload goes straight to ClickDeal.progress with no network or login check;
		// other states need network and a logged-in user first.
		if (myUpload.getToldStatus() == StoryUploadStatus.STATUS_RUNNING) {
			if (clickDeal != null) {
				clickDeal.progress(myUpload, (String) v
						.getTag(R.id.tag_upload_id));
			}
		} else if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			Toast.makeText(mContext, R.string.no_net_publish,
					Toast.LENGTH_SHORT).show();
		} else if (!ILoginService.getIntance().isUserLogin()) {// 未登录
			// A logged-out user is sent to LoginActivity and the upload is not started.
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
		} else {
			if (clickDeal != null) {
				clickDeal.progress(myUpload, (String) v
						.getTag(R.id.tag_upload_id));
			}
		}
	}
}
