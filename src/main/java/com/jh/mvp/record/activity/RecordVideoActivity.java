/*
 * Lets the user give a recorded or local video a name, text, category and cover, and saves it as
 * an unuploaded story in the local database. The intent's moduleType selects create, edit or
 * upload mode. bindView reads that mode to set which buttons show and how the shared mStory starts
 * out. Commit shows a progress dialog and runs CopyFileAsyncTask. When the cover is still the
 * default, that task saves a video frame as a PNG in the background, and its onPostExecute then
 * calls saveVideo. saveVideo builds the story through getStory, stores it and opens the user's
 * story list. The fields videoLocalUrl, headFileLocalUrl, isDefault and storyId carry state
 * between these steps.
 */
package com.jh.mvp.record.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.db.UploadAttachmentDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.record.view.RichEditText;
import com.jh.mvp.video.VideoActivity;
import com.jh.mvp.videorecoder.VideoCamera;
import com.jh.mvp.videorecoder.VideoPlayActivity;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * onCreate registers this instance as VideoCamera's static edit listener, so onEditRecord can
 * replace the video while this screen is open.
 */
public class RecordVideoActivity extends RecordBaseActivity implements View.OnClickListener, VideoCamera.OnEditRecordListener {

	private static final String TAG = "CreateStoryFragment";
	private Activity mContext;

	/* 拍摄的视频的图像大小 */
	private static final int ICON_SIZE = 320;

	/**
	 * Folder where saveBitmap writes the cover as <storyId>.png; the path is fixed from the
	 * external storage root when the class loads.
	 */
	private static final File RECORD_MP3_FILE = new File(Environment.getExternalStorageDirectory()+"/com.jh.mvp/record");

	/* 从编辑跳转到重录 */
	public static final int FROM_EDIT_TO_RE_RECORD = 200;

	/* 当前播放状态 */
	private int curStatus = 0;

	/* 视频图片是否为默认图片 */
	private  boolean isDefault = true;

	private TextView topnavCenterAreaTxt;
	private LinearLayout topnavLeftArea;

	/* 缩略图 */
	private ImageView mPhotoView;
	
	private EditText mStoryName;
	private RichEditText mStoryContent;
	private View view;

	/**
	 * Static, so the label view is shared across instances; onCreate assigns it again each time
	 * the activity is created.
	 */
	private static TextView mChooseLables;
	
	private Button reRecord;
	private Button reuplod;
	private View mPreviewSplit;
	private View reRecordSplit;
	/* 本地视频路径 */
	private String videoLocalUrl;

	/*缩略图路径 */
	private String headFileLocalUrl = "";
	
	private SimpleDateFormat sdf;
	
	private static final String PATTERN = "yyyy-MM-dd";
	
	/*record页面类型  ： 10：新建  20：从编辑页面跳转  30：本地上传 */
	private int  recordType = 10;
	
	/*storyId 数据库更新用*/
	private String  storyId;
	
	/**
	 * Duration from the "second" extra or from onEditRecord; getStory uses it only in create mode.
	 */
	private int  second;
	
	/**
	 * Request code for LocalVideosActivity; onActivityResult uses its result to swap in a new
	 * local video.
	 */
	private static final int  REQ_CODE_AUDIO_LOCAL = 5;
	private static final int  REQ_CODE_PHOTO_PICKED = 3;
	
	/**
	 * Values that recordType is compared against; bindView falls back to 10 (create) when the
	 * intent has no moduleType.
	 */
	public static final int RECORD_TYPE_CREATE = 10;
	public static final int RECORD_TYPE_EDIT = 20;
	public static final int RECORD_TYPE_UPLOAD = 30;
	
	/**
	 * The quoted word is literal text, so getStoryId produces ITOLD_ followed by the current date
	 * as yyyyMMdd and the time as HHmmss.
	 */
	private static final String    DATA_HEADER ="'ITOLD'_yyyyMMdd_HHmmss";
	public final static int IMAGE_QUALITY = 100;
	
	public static final String VIDEO_PATH = "video_path";
	
	/**
	 * 97 is the request code used by startRecordActivityByLocal. A result for 100 makes this
	 * activity pass the data back as RESULT_CANCELED and finish. 101 is set as the result when the
	 * user leaves upload mode without choosing another video.
	 */
	public static final int LOCALVIDEO_RESULT_CODE1 = 100;
	public static final int LOCALVIDEO_RESULT_CODE2 = 101;
	public static final int LOCALVIDEO_RESULT_CODE = 97;
	
	/**
	 * Duration for upload mode or for a replaced local video; getStory applies it only outside
	 * create mode and only when it is positive.
	 */
	private long  mSeconds = 0;
	
	/* 故事 */
	private MyUploadStoryDTO mStory;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(RecordVideoActivity.this).inflate(
				R.layout.recordvideolayout, null);

		setContentView(view);
		mContext = this;

		// Static registration, so the camera reaches the instance created most recently.
		VideoCamera.setonEditRecordListener(this);
		
		/*标题栏*/
		topnavLeftArea = (LinearLayout) findViewById(R.id.topnav_left_area);
		topnavCenterAreaTxt = (TextView) findViewById(R.id.topnav_center_area_txt);
		findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
		findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
		topnavCenterAreaTxt.setText(getString(R.string.tag0_publish));
		topnavLeftArea.setOnClickListener(this);


		/* 预览按钮 */
		Button preview = (Button) findViewById(R.id.recordvideo_preview);

		/* 重新上传按钮 */
		reuplod  = (Button)findViewById(R.id.recordvideo_reuplod);

		/* 重新录制按钮 */
		reRecord = (Button)findViewById(R.id.recordvideo_reRecord);
		mPreviewSplit = findViewById(R.id.preview_split);
		reRecordSplit = findViewById(R.id.reuploading_split);
		
		/* 保存 */
		Button commit = (Button)findViewById(R.id.recordvideo_commit);
		
		preview.setOnClickListener(this);
		reuplod.setOnClickListener(this);
		reRecord.setOnClickListener(this);
		commit.setOnClickListener(this);
		
		mPhotoView = (ImageView)findViewById(R.id.picture);
		mPhotoView.setOnClickListener(this);
		mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press passes whether a custom cover is set, while a tap on the picture
				// always passes false.
				AlertDialog ad = getPhotoOperateDialog(!isDefault);
				if (ad != null) {
					ad.show();
				}
				return true;
			}

		});
		// A placeholder is shown first; bindView or setVideoDefaultPhoto may replace it with a
		// stored cover or a video frame.
		PhotoManager.getInstance().loadPhoto(mPhotoView, null,
				PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);
		
		/* 故事名字 */
		mStoryName = (EditText)findViewById(R.id.story_name);
		mStoryName.addTextChangedListener(getStoryNameWatcher(mStoryName));
		
		/* 故事内容 */
		mStoryContent = (RichEditText)findViewById(R.id.recordvideo_content);
		mStoryContent.addTextChangedListener(getStoryContentWatcher(mStoryContent));
		
		/* 标识 */
		mChooseLables = (TextView)findViewById(R.id.label_choose);
		mChooseLables.setOnClickListener(this);
		UserInfo info = BBStoryApplication.getInst().getUserInfo();
		if(info!=null){
			// The label is locked to another user's category only when all of these hold: the user
			// lacks create permission, adding to others is allowed, and that category's id is
			// neither the all-zero GUID nor empty and its name is not empty. Otherwise categories
			// are fetched only when none are cached.
			if(!info.ismMVPCreateMediaPermission() && info.isIsAllowAddStoryByOther() && !"00000000-0000-0000-0000-000000000000".equals(info.getCategoryIdForOtherAddStory()) && !TextUtils.isEmpty(info.getCategoryIdForOtherAddStory()) && !TextUtils.isEmpty(info.getCategoryNameForOtherAddStory())){
				mChooseLables.setClickable(false);
				setCurCategoryId(info.getCategoryIdForOtherAddStory());
				setCurCategoryName(info.getCategoryNameForOtherAddStory());
				mChooseLables.setText(info.getCategoryNameForOtherAddStory());
			}else
				if (getmCategory() == null || getmCategory().size() == 0)
					getCategorysFromService();
		}else 
			if (getmCategory() == null || getmCategory().size() == 0)
				getCategorysFromService();
		
		// Must run after the views are found, because it writes to them, and before the frame
		// fallback below, because it sets videoLocalUrl.
		bindView();

		/* 若为默认封面，用视频帧图做封面图 */
		if (isDefault)
			setVideoDefaultPhoto(false);
		
	}

	@SuppressLint("NewApi")
	private void setVideoDefaultPhoto(boolean isSave){
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			if (videoLocalUrl != null) {
				mmr.setDataSource(videoLocalUrl);
				/*获取视频的帧图片 */
				Bitmap bitmap = mmr.getFrameAtTime(-1);

				if(isSave){
					/* 设置封面图 */
					doStoryThumb(bitmap);
					/* 保存封面图片 */
					saveBitmap(bitmap);

				}else{

					mPhotoView.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap));
				}
			}
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} finally {
			try {
				// Releasing in finally frees the native retriever even when setDataSource or frame
				// extraction throws.
				mmr.release();
			} catch (RuntimeException | java.io.IOException ex) {
			}
		}
	}


	/**
	 * With no moduleType extra the mode stays 10, which is create mode.
	 */
	private void bindView(){
		if (getIntent() != null) {
		 recordType = getIntent().getIntExtra("moduleType", 10);
		 videoLocalUrl = getIntent().getStringExtra("videoLocalUrl");
		 second = getIntent().getIntExtra("second", 0);
		}

		/* 从编辑跳转来 */
		if ( recordType == RECORD_TYPE_EDIT) {
			String str = 	getIntent().getStringExtra("storyDTO");
			if(!TextUtils.isEmpty(str)){
				mStory = GsonUtil.parseMessage(str,MyUploadStoryDTO.class);
			}
			if (mStory != null) {

				/* 故事名字 */
				if(!TextUtils.isEmpty(mStory.getName()) && !mStory.getName().startsWith("Record_")){
					mStoryName.setText(mStory.getName());
				}

				/* 故事内容 */
				if(!TextUtils.isEmpty(mStory.getHtml())){
					mStoryContent.setText(mStory.getHtml());
				}

				/* 故事标识 */
				if (!TextUtils.isEmpty(mStory.getCategoryId())) {
					setCurCategoryId(mStory.getCategoryId());
					setCurCategoryName(mStory.getCategoryName());
					StringBuffer buffer = new StringBuffer();
					buffer.append(mContext.getString(R.string.store_category));
					buffer.append(":");
					buffer.append(mStory.getCategoryName());
					mChooseLables.setText(buffer.toString());
				}

				// Keeping the DTO's id makes getStoryId reuse it, so cached images, attachments
				// and the saved record all stay under the same key.
				storyId = mStory.getId();
				/* 没封面 */
				if (TextUtils.isEmpty(mStory.getCoverUrl())) {
					ImageDBService dbService = new ImageDBService(mContext);
					byte[] headImage = dbService
							.getImageCache(mStory.getId());
					if (headImage != null) {
						Bitmap photo = BitmapFactory.decodeByteArray(headImage,
								0, headImage.length);
						photo = Helpers.getRoundedCornerBitmap(photo);
						mPhotoView.setImageBitmap(photo);
						isDefault = false;
					} else {
						PhotoManager.getInstance().loadPhoto(mPhotoView, null,
								PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);
					}
				} else {
					isDefault = false;
					String photoUri = UrlHelpers.getThumbImageUrl(
							mStory.getCoverUrl(), ICON_SIZE, ICON_SIZE,
							FileServicerType.mvpPic);
					PhotoManager.getInstance().loadPhoto(mPhotoView, photoUri,
							PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);
				}

				// bindView runs from onCreate on the UI thread, so runOnUiThread runs this block
				// at once, before onCreate checks isDefault.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With no remote media URL, the story's local media file name becomes the
						// source for preview and saving.
						if (TextUtils.isEmpty(mStory.getMediaUrl())) {
							videoLocalUrl = mStory.getMediaFileName();
						} else {
							FileDBService db = new FileDBService(
									BBStoryApplication.getInst());
							String filePath = db.getLocalUrl(ILoginService
									.getIntance().getLastUserId(), mStory
									.getMediaUrl());
							if (filePath != null
									&& new File(filePath).exists()) {
								filePath = Uri.fromFile(new File(filePath))
										.toString();
							} else {
								filePath = mStory.getMediaUrl();
							}

							if (filePath == null
									|| !filePath.startsWith("file://")) {
								UrlHelpers.getOriginalFileUrl(
										mStory.getMediaUrl(),
										FileServicerType.videoStream);
							}
						}

					}
				});

			}else{
				// Missing or unparsable JSON still leaves a DTO for getStory to fill.
				mStory = new MyUploadStoryDTO();
			}
			/* 从本地扫描来 */
		} else if  ( recordType == RECORD_TYPE_UPLOAD) {
			videoLocalUrl = getIntent().getStringExtra("localUrl");
			mSeconds = getIntent().getLongExtra("seconds", 0);

			reRecord.setVisibility(View.GONE);
			reRecordSplit.setVisibility(View.GONE);
			mStory = new MyUploadStoryDTO();

			/* 从cameralactivity  */
		} else {
			/* 新建时隐藏重新上传按钮 */
			if (recordType == RECORD_TYPE_CREATE) {
				reuplod.setVisibility(View.GONE);
				mPreviewSplit.setVisibility(View.GONE);
			}

			isDefault = true;

			/* 故事名字 */
			mStoryName.setText("");

			/* 故事内容 */
			mStoryContent.setText("");
			mStory = new MyUploadStoryDTO();
		}
	}
	/**
	 * 编辑故事
	 * @param context
	 */
	public static void editStory(Context context, StoryExpandDTO story) {
		FileDBService db = new FileDBService(context);
		Intent intent = new Intent();
		intent.setClass(context, RecordVideoActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_EDIT);
		// bindView in edit mode reads the story from the "storyDTO" JSON, passed here along with
		// "localUrl" and the "story" extra.
		intent.putExtra("localUrl", db.getLocalUrl(ILoginService.getIntance()
				.getLastUserId(), story.getMediaUrl()));
		intent.putExtra("story", story);
		intent.putExtra("storyDTO", GsonUtil.format(story));
		context.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topnav_left_area) {
			backDeal();
		} else if (v.getId() == R.id.label_choose) {
			showChooseLablesPop(mChooseLables);
		} else if (v.getId() == R.id.recordvideo_preview){
			if(videoLocalUrl != null && !videoLocalUrl.startsWith("http://")){
				VideoPlayActivity.startPlayerActivityByMyAdd(this, videoLocalUrl);
			}else if(mStory!= null){
				PlayControllerDTO playDto = new PlayControllerDTO();
				playDto.setId(mStory.getId());
				playDto.setMediaFileName(null);
				playDto.setMediaType(mStory.getMediaType());
				playDto.setMediaUrl(mStory.getMediaUrl());
				playDto.setName(mStory.getName());
				playDto.setCategoryId(mStory.getCategoryId());
				PlayController.getInstance().play(playDto, false);
				VideoActivity.startActivity(this,playDto,VideoActivity.VideoPlayMode.SIMPLE);
			}
		}else if (v.getId() == R.id.recordvideo_reuplod){
			// Re-upload and re-record differ only in the reUpload flag. Both pass isDealBack
			// false, which tells them apart from the back action.
			showCancleAudioPrompt(false,false,getString(R.string.video_record_back_prop_msg));
		}else if (v.getId() == R.id.recordvideo_reRecord){
			showCancleAudioPrompt(true,false,getString(R.string.video_record_back_prop_msg));
		}else if (v.getId() == R.id.recordvideo_commit){
			// The dialog is shown before the task starts, and the task's onPostExecute closes it
			// after saving.
			showProgressDialog();
			/**
			 * 若为默认封面图、将该图片保持
			 */
			startCopyFileAsyncTask();
		}else if (v.getId() == R.id.picture){
			AlertDialog ad = getPhotoOperateDialog(false);
			if (ad != null) {
				ad.show();
			}
		}
	}

	/**
	 * The cast requires an Activity context.
	 */
	public static void startRecordActivityByNew(Context context, String videoLocalUrl, int second){
		Intent intent = new Intent();
		intent.setClass(context, RecordVideoActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_CREATE);
		intent.putExtra("videoLocalUrl", videoLocalUrl);
		intent.putExtra("second", second);
		((Activity)context).startActivity(intent);
	}

	/**
	 * Started for a result with request code 97, so the caller receives the result codes this
	 * activity sets.
	 */
	public static void startRecordActivityByLocal(Context context,String localUrl,long secondes)
	{
		Intent intent = new Intent();
		intent.setClass(context, RecordVideoActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_UPLOAD);
		intent.putExtra("localUrl",localUrl);
		intent.putExtra("seconds", secondes);
		((Activity)context).startActivityForResult(intent, LOCALVIDEO_RESULT_CODE);
	}


	public static void startRecordActivityByEdit(Context context,MyUploadStoryDTO storyDTO){
		Intent intent = new Intent();
		intent.setClass(context, RecordVideoActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_EDIT);
		LogUtils.getInst().logI("JHGSonUtil", System.currentTimeMillis()+"");
		intent.putExtra("storyDTO", GsonUtil.format(storyDTO));
		context.startActivity(intent);
	}
	
	/**
	 * Request 5 swaps in the chosen local video and resets the cover to one of its frames. A
	 * result for 100 is passed up and this screen closes. A result other than RESULT_OK posts
	 * message 1 so playback paused for the camera can resume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_AUDIO_LOCAL:
				String url = data.getStringExtra("localUrl");
				if(!TextUtils.isEmpty(url)){
					videoLocalUrl = url;
					mSeconds = data.getLongExtra("seconds", 0);
					isDefault = true;
					setVideoDefaultPhoto(false);
				}
				break;
			case LOCALVIDEO_RESULT_CODE1:
				
				setResult(RESULT_CANCELED, data);
				finish();
				break;
			default:
				break;
			}
			

		}else {
			mHandle.sendEmptyMessage(1);
		}

	}
	
	/**
	 * Message 1 resumes the player only if startCameraNotify paused it (curStatus 3), then clears
	 * the status.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				LogUtils.getInst().logI("Camera","curStatus:"+curStatus);
				/* 拍摄前处于播放状态，恢复播放 */
				if (curStatus == 3){
					PlayController.getInstance().play(false);
				}
				curStatus = 0;
			}
		}
	};

	@Override
	public void onBackPressed() {
		backDeal();
	}

	/**
	 * Only edit mode asks with reUpload true, and every mode passes isDealBack true. Any running
	 * copy task is cancelled, so a save in progress will not call saveVideo.
	 */
	private void backDeal(){
		if (recordType == RECORD_TYPE_UPLOAD )
		{
			showCancleAudioPrompt(false,true,getString(R.string.video_record_back_prop_msg));
		}else if (recordType == RECORD_TYPE_CREATE){
			showCancleAudioPrompt(false,true,getString(R.string.video_record_back_prop_msg));
		}else if (recordType == RECORD_TYPE_EDIT){
			showCancleAudioPrompt(true,true,getString(R.string.video_record_back_prop_msg));
		}else{
			showCancleAudioPrompt(false,true,getString(R.string.video_record_back_prop_msg));
		}
		if (mCopyFileAsyncTask != null && ! mCopyFileAsyncTask.isCancelled()) {
			mCopyFileAsyncTask.cancel(true);
			mCopyFileAsyncTask = null;
		}
	}
	


	/**
	 * Create, upload and edit modes all insert the story the same way. Afterwards the user's
	 * published-story list opens, the play list is reset, and this activity finishes before the
	 * application-wide exit call.
	 */
	private void saveVideo() {


		MyUploadStoryDTO story = getStory();
		if(TextUtils.isEmpty(story.getName())){
			showToast(R.string.save_story_error_name);
		}else {
			MySpeakStorysDBService dbService = new MySpeakStorysDBService(mContext);

			if (recordType == RECORD_TYPE_CREATE || recordType == RECORD_TYPE_UPLOAD ) {
				dbService.insertUnUploadSpeakStory(ILoginService.getIntance().getLastUserId(),
						story);
			} else if (recordType == RECORD_TYPE_EDIT) {
				dbService.insertUnUploadSpeakStory(ILoginService.getIntance().getLastUserId(),
						story);
			}

			String playlistId = "MySpeak_00000000-0000-0000-0000-000000000000";
			MyStoryActivity.startActivity(mContext,
					MyStoryActivity.MyStoryListType.myPublish,playlistId,getString(R.string.tab_my_speak));
			PlayController.getInstance().resetPlayList();
			Log.d(TAG, "MediaType()==0 localpath: " + story.getMediaFileName());

			finish();
			BBStoryApplication.getInst().exit();
		}
	}
	/**
	 * 获取故事对象
	 *
	 * @return
	 *
	 */

	public MyUploadStoryDTO getStory() {

		UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();

		String userId = ILoginService.getIntance().getLastUserId();
		if (userId != null) {
			if (!TextUtils.isEmpty(getCurCategoryId())) {
				mStory.setCategoryId(getCurCategoryId());
				mStory.setCategoryName(getCurCategoryName());
			}
			mStory.setCreatorId(userId);
			if (userInfo != null
					&& !TextUtils.isEmpty(userInfo.getmNickName())) {
				mStory.setCreatorNickName(userInfo.getmNickName());
			}
			mStory.setToldID(getStoryId());
			mStory.setId(getStoryId());
			mStory.setPublishTime("/Date(" + System.currentTimeMillis() + ")/");
			/* 设置内容 */
			String storyContent = mStoryContent.getText().toString();
				mStory.setHtml(storyContent);
			/* 设置名字 */
			String storyName = mStoryName.getText().toString();
			if(TextUtils.isEmpty(storyName.trim())){
				if(sdf==null){
					sdf = new SimpleDateFormat(PATTERN);
				}
				storyName = nameStoryName();
			}
			mStory.setName(storyName);
			// A local video or cover clears the remote URL, so the stored story points to the
			// local files.
			if (!TextUtils.isEmpty(videoLocalUrl)) {
				mStory.setMediaFileName(videoLocalUrl);
				mStory.setToldLocalAdudioUrl(videoLocalUrl);
				mStory.setMediaUrl(null);
			}

			if (!TextUtils.isEmpty(headFileLocalUrl)) {
				mStory.setToldLocalHealUrl(headFileLocalUrl);
				mStory.setCoverUrl(null);
			}

			/* 设置附件 */
			UploadAttachmentDBService dbService = new UploadAttachmentDBService(
					mContext);
			// getStoryId above has already filled storyId, so old attachment rows are deleted and
			// the new pieces are saved under one id, and repeated saves do not pile up rows.
			dbService.deleteAttachementInfo(storyId, ILoginService
					.getIntance().getLastUserId());

			// The total starts from zero, then adds the size of each piece saved now.
			long totleSize = 0;
			if (!TextUtils.isEmpty(videoLocalUrl)) {
				totleSize += saveFilePiece(storyId, videoLocalUrl,
						FilePieceType.VideoPiece);
			}

			if (!TextUtils.isEmpty(headFileLocalUrl)) {
				totleSize += saveFilePiece(storyId, headFileLocalUrl,
						FilePieceType.HeadPiece);
			}

			mStory.setToldTotalSize(totleSize);
			mStory.setStatus(2);
			mStory.setMediaType(1);
			mStory.setToldStatus(0);
			mStory.setToldControl(0);
			// In create mode the int duration from the camera is used. In other modes mSeconds
			// applies only when positive; otherwise the DTO keeps its existing value.
			if ( recordType == RECORD_TYPE_CREATE)
			{
				mStory.setSeconds(second);
			}else if (mSeconds > 0)
			{
				mStory.setSeconds((int)mSeconds);
			}
			return mStory;
		}
		return null;
	}

	/**
	 * Overwrites <storyId>.png in the record folder; PNG is lossless, so the quality value has no
	 * effect. headFileLocalUrl is set only after the write succeeds, so if the write fails
	 * getStory attaches no cover piece.
	 */
	private void saveBitmap(Bitmap bm) {
		File f = new File(RECORD_MP3_FILE, getStoryId() + ".png");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			headFileLocalUrl = f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after onCreate, so the values restored here overwrite what bindView read from the
	 * intent; empty texts are skipped, matching onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			/*当前播放状态 */
			curStatus = savedInstanceState.getInt("curStatus");

			recordType = savedInstanceState.getInt("recordType");
			mSeconds = savedInstanceState.getLong("mSeconds");

			/* 本地视频路径 */
			videoLocalUrl = savedInstanceState.getString("videoLocalUrl");

			String storyName = savedInstanceState.getString("mStoryName");
			if(!TextUtils.isEmpty(storyName))
				mStoryName.setText(storyName);
			

			String storyContent = savedInstanceState.getString("mStoryContent");
			if(!TextUtils.isEmpty(storyContent))
				mStoryContent.setText(storyContent);
			
			// Rebuilds the label from the category name held by the base class, in the same
			// "category:name" form bindView uses.
			if (!TextUtils.isEmpty(getCurCategoryName())) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(mContext.getString(R.string.store_category));
				buffer.append(":");
				buffer.append(getCurCategoryName());
				mChooseLables.setText(buffer.toString());
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("curStatus", curStatus);
		outState.putInt("recordType", recordType);
		outState.putString("videoLocalUrl", videoLocalUrl);
		outState.putLong("mSeconds", mSeconds);
		if (!TextUtils.isEmpty(mStoryName.getText()))
			outState.putString("mStoryName", mStoryName.getText().toString());
		if (!TextUtils.isEmpty(mStoryContent.getText()))
			outState.putString("mStoryContent", mStoryContent.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private ProgressDialog mProgressDialog;
	/**
	 * Created once and reused. A user cancel stops the copy task, and because AsyncTask then skips
	 * onPostExecute, nothing is saved.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// cancelProgressDialog also calls cancel(), so after a normal save this
					// listener runs too and clears the finished task's reference.
					if (mCopyFileAsyncTask != null && ! mCopyFileAsyncTask.isCancelled()) {
						mCopyFileAsyncTask.cancel(true);
						mCopyFileAsyncTask = null;
					}
				}
			});
			mProgressDialog.setMessage(getString(R.string.saving));

		}
		mProgressDialog.show();
	}
	
	private CopyFileAsyncTask mCopyFileAsyncTask;
	/**
	 * A new task is created on each commit, because an AsyncTask can run only once.
	 */
	private void startCopyFileAsyncTask() {
		mCopyFileAsyncTask =  new CopyFileAsyncTask();
		mCopyFileAsyncTask.execute();
	}
	
	/**
	 * doInBackground writes the frame cover off the UI thread, and only while the cover is still
	 * the default. onPostExecute then saves on the UI thread, where headFileLocalUrl is already
	 * set.
	 */
	class CopyFileAsyncTask extends AsyncTask<String ,String,String>{
		@Override
		protected String doInBackground(String... params) {
			
			if (isDefault)
			{
				setVideoDefaultPhoto(true);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			saveVideo();
			cancelProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			Log.d(TAG, "start copy onPreExecute");
		}

	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	@Override
	public void onEditRecord(String videoPath,int second) {
		if (videoPath != null)
		{
			videoLocalUrl = videoPath;
			this.second = second;
			isDefault = true;
			setVideoDefaultPhoto(false);
			
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	public void deleteHeadPhoto() {
		PhotoManager.getInstance().loadPhoto(mPhotoView, null,
				PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);

		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			if (videoLocalUrl != null) {
				mmr.setDataSource(videoLocalUrl);
				Bitmap bitmap = mmr.getFrameAtTime(-1);
				mPhotoView.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap));
				
					
			}
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} finally {
			try {
				mmr.release();
			} catch (RuntimeException | java.io.IOException ex) {
			}
		}
		isDefault = true;
		headFileLocalUrl = "";
		mStory.setCoverUrl("");
		mStory.setScriptUrl(null);
		ImageDBService dbService = new ImageDBService(mContext);
		dbService.deleteImageCache(storyId);
	}


	@Override
	public void cancleDeal(boolean reUpload,boolean isDealBack) {
		if( recordType == RECORD_TYPE_UPLOAD){
			if (reUpload)
			{
				LocalVideosActivity.startLocalVideosActivity(mContext,1,REQ_CODE_AUDIO_LOCAL,videoLocalUrl);
			}else
			{
				setResult(LOCALVIDEO_RESULT_CODE2);
				finish();
			}

		}else if (recordType == RECORD_TYPE_CREATE){

			if (reUpload)
			{
				Intent intent = new Intent(mContext, VideoCamera.class);
				intent.putExtra("moduleType", 10);
				startActivity(intent);
				finish();
			}else
			{
				 finish();
					BBStoryApplication.getInst().exit();
			}

		}else if (recordType == RECORD_TYPE_EDIT){

			if (reUpload)
			{
				if (isDealBack)
					finish();
				else {
					Intent intent = new Intent(mContext, VideoCamera.class);
					intent.putExtra("moduleType", 20);
					startActivity(intent);

				}
			}else
			{
				LocalVideosActivity.startLocalVideosActivity(mContext,1,REQ_CODE_AUDIO_LOCAL,videoLocalUrl);
			}

		}


	}


	@Override
	public void startCameraNotify() {
		if(PlayController.getInstance().getPlayState() == MediaPlayerService.State.Playing)
		{
			PlayController.getInstance().pause(false);
			curStatus = 3;
		}else 
		{
			curStatus = 0;
		}
	}


	@Override
	public void endCameraNotify() {
		mHandle.sendEmptyMessage(1);
	}
	
	@Override
	public void setHeadPhoto(Bitmap thumb) {
		mPhotoView.setImageBitmap(thumb);
		isDefault = false;
		headFileLocalUrl = getHeadPhotoLocalUrl();
	}
	
	@Override
	public void intsertPhotoToContentText(String localUrl) {
		
	}

	/**
	 * 获得故事ID
	 *
	 */
	@Override
	public String getStoryId() {

		if (TextUtils.isEmpty(storyId)) {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
			storyId = dateFormat.format(date);
		}
		return storyId;
	}
}
