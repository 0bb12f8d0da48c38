/*
 * Screen for recording or picking an audio story, adding a title, rich text with images, a cover
 * photo and a category, then saving it to the local list of stories not yet uploaded. The
 * "moduleType" extra picks the start state: CREATE shows the recorder, UPLOAD plays a chosen local
 * file, and EDIT loads a story from JSON and plays its audio. The recorder and player views hand
 * off through callbacks, so a finished recording switches to the player. Re-record and back
 * actions show a prompt, and cancleDeal switches views, opens the local audio list or finishes,
 * based on the mode and two flags. Camera start and end notifications pause and later resume
 * whatever audio is active, using curStatus and a handler message. Saving calls getStory, which
 * fills the shared mStory field and records attachment pieces.
 */
package com.jh.mvp.record.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.jh.mvp.record.view.PlayStoryView;
import com.jh.mvp.record.view.RecordStoryView;
import com.jh.mvp.record.view.RichEditText;
import com.jh.util.GsonUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 录制音频
 */
public class RecordAudioActivity extends RecordBaseActivity implements View.OnClickListener {

	/**
	 * Launch modes read from the "moduleType" extra in bindView; CREATE is the default when the
	 * extra is absent.
	 */
	public static final int RECORD_TYPE_CREATE = 10;
	public static final int RECORD_TYPE_EDIT = 20; // 编辑故事
	public static final int RECORD_TYPE_UPLOAD = 30; // 上传故事
	/**
	 * Request code for the local audio list opened by cancleDeal; an OK result with this code
	 * replaces the current audio in onActivityResult.
	 */
	protected static final int REQ_CODE_AUDIO_LOCAL = 5; // 本地音频

	private Activity mContext;
	private View view;
	// 顶部
	private LinearLayout topnav_left_area;
	private TextView topnav_center_area_txt;
	/**
	 * Static, so it always holds the label view of the most recently created instance of this
	 * screen.
	 */
	public static TextView mChooseLables;// 选择标签

	private PlayStoryView mPlayStoryView;
	/**
	 * Audio path that getStory writes into the story; it comes from the intent, a finished
	 * recording or a picked local file.
	 */
	private String audioLocalUrl;
	/**
	 * Duration for audio that was not recorded here; it stays 0 when unknown, and getStory then
	 * leaves the story's seconds unchanged.
	 */
	private long mSeconds = 0;

	private ImageView mPhotoView; // 头像
	private String filePath;
	/**
	 * True while the cover shows the default image; the long press passes its negation to the
	 * photo dialog.
	 */
	private boolean isDefHeadPhoto = true;

	private RichEditText mContent;
	private ImageButton richTextCamera;
	private ImageButton richTextPhoto;
	private EditText mStoryName;

	/**
	 * Created lazily by getStoryId and kept across recreation under the "createStoryId" key.
	 */
	private String storyId;
	private RecordStoryView mRecordStoryView;
	/**
	 * SimpleDateFormat pattern: the quoted part is a literal prefix, followed by the date and the
	 * time to the second.
	 */
	private final static String DATA_HEADER = "'ITOLD'_yyyyMMdd_HHmmss";

	protected int recordType = RECORD_TYPE_CREATE;

	/**
	 * Records what startCameraNotify paused: 0 nothing, 1 the recorder, 2 this screen's player, 3
	 * the app-wide PlayController. It is saved in instance state and cleared after the handler
	 * acts on it.
	 */
	private int curStatus = 0;
	// 拍照结束后恢复之前被暂停的录音或播放
	private Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 comes from endCameraNotify and from every non-OK activity result;
			// curStatus is reset afterwards, so a second message does nothing.
			if (msg.what == 1) {
				LogUtils.getInst().logI("Camera", "curStatus:" + curStatus);
				if (curStatus == 1) {
					mRecordStoryView.pauseRecoder();
				} else if (curStatus == 2) {
					mPlayStoryView.contiuePlayStory();
				} else if (curStatus == 3) {
					PlayController.getInstance().play(false);
				}
				curStatus = 0;
			}
		}

	};

	private MyUploadStoryDTO mStory;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.recordaudiolayout, null);
		setContentView(view);
		mContext = this;
		topnav_left_area = (LinearLayout) findViewById(R.id.topnav_left_area);
		topnav_center_area_txt = (TextView) findViewById(R.id.topnav_center_area_txt);
		findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
		findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
		topnav_center_area_txt.setText(getString(R.string.tag0_speak_story));
		topnav_left_area.setOnClickListener(this);

		mPhotoView = (ImageView) findViewById(R.id.picture);
		mPhotoView.setOnClickListener(this);
		mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog ad = getPhotoOperateDialog(!isDefHeadPhoto);
				if (ad != null) {
					ad.show();
				}
				return true;
			}

		});
		// Shows the default story image with rounded corners until bindView loads a real cover.
		PhotoManager.getInstance().loadPhoto(mPhotoView, null, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);

		mStoryName = (EditText) findViewById(R.id.story_name);
		mStoryName.addTextChangedListener(getStoryNameWatcher(mStoryName));

		mContent = (RichEditText) findViewById(R.id.recordaudio_content);
		mContent.addTextChangedListener(getStoryContentWatcher(mContent));

		richTextPhoto = (ImageButton) findViewById(R.id.recordaudio_rich_photo);
		richTextCamera = (ImageButton) findViewById(R.id.recordaudio_rich_camera);
		richTextPhoto.setOnClickListener(this);
		richTextCamera.setOnClickListener(this);

		mChooseLables = (TextView) findViewById(R.id.label_choose);
		mChooseLables.setOnClickListener(this);
		UserInfo info = BBStoryApplication.getInst().getUserInfo();
		// When the user may not create media but may add stories to another's category with a
		// known id and name, that category is fixed: the label becomes unclickable and the base
		// class's current category is preset. Otherwise categories are fetched only if the base
		// class has none loaded.
		if(info != null && !info.ismMVPCreateMediaPermission() && info.isIsAllowAddStoryByOther() && !"00000000-0000-0000-0000-000000000000".equals(info.getCategoryIdForOtherAddStory())&&!TextUtils.isEmpty(info.getCategoryIdForOtherAddStory()) && !TextUtils.isEmpty(info.getCategoryNameForOtherAddStory())){
			mChooseLables.setClickable(false);
			setCurCategoryId(info.getCategoryIdForOtherAddStory());
			setCurCategoryName(info.getCategoryNameForOtherAddStory());
			mChooseLables.setText(info.getCategoryNameForOtherAddStory());
			
	    }else if (this.getmCategory() == null || this.getmCategory().size() == 0) {
			this.getCategorysFromService();
		}
		mRecordStoryView = (RecordStoryView) findViewById(R.id.recordaudio_record);
		mPlayStoryView = (PlayStoryView) findViewById(R.id.recordaudio_play);

		mRecordStoryView.setVisibility(View.GONE);
		mPlayStoryView.setVisibility(View.GONE);
		// Wires the recorder-to-player handoff before bindView arms the recorder in CREATE mode.
		initRecordAndPlayView();

		// 分辨率处理
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		// The rich editor gets the screen size in pixels before bindView loads any content into
		// it.
		mContent.setScreenSize(width, height);
		bindView();
	}

	private void bindView() {

		// 获取页面展现类型
		if (getIntent() != null) {
			recordType = getIntent().getIntExtra("moduleType", RECORD_TYPE_CREATE);
		}

		// 页面展现
		if (recordType == RECORD_TYPE_EDIT) {
			// EDIT mode reads only the "storyDTO" JSON extra; a missing extra leaves mStory null,
			// which sends control to the empty-DTO branch below.
			String stroyStr = getIntent().getStringExtra("storyDTO");
			if (!TextUtils.isEmpty(stroyStr))
				mStory = GsonUtil.parseMessage(stroyStr, MyUploadStoryDTO.class);
			if (mStory != null) {
				// Names that begin with "Record_" are kept out of the field, so the user sees an
				// empty title instead.
				if (!TextUtils.isEmpty(mStory.getName()) && !mStory.getName().startsWith("Record_"))
					mStoryName.setText(mStory.getName());
				if (!TextUtils.isEmpty(mStory.getHtml()))

					mContent.setContent(mStory.getHtml());
				if (!TextUtils.isEmpty(mStory.getCategoryId())) {
					setCurCategoryId(mStory.getCategoryId());
					setCurCategoryName(mStory.getCategoryName());
					// Label text is the localized category word, a colon, then the category name.
					StringBuffer buffer = new StringBuffer();
					buffer.append(mContext.getString(R.string.store_category));
					buffer.append(":");
					buffer.append(mStory.getCategoryName());
					mChooseLables.setText(buffer.toString());
				}

				storyId = mStory.getId();

				// Without a server cover, the cover comes from the local head image path and from
				// cached bytes keyed by story id, decoded and rounded. With a server cover, a
				// 720x1080 thumbnail URL is loaded.
				if (TextUtils.isEmpty(mStory.getCoverUrl())) {

					setHeadPhotoLocalUrl(mStory.getToldLocalHealUrl());

					ImageDBService dbService = new ImageDBService(mContext);
					byte[] headImage = dbService.getImageCache(mStory.getId());
					if (headImage != null) {
						Bitmap photo = BitmapFactory.decodeByteArray(headImage, 0, headImage.length);
						photo = Helpers.getRoundedCornerBitmap(photo);
						mPhotoView.setImageBitmap(photo);
						isDefHeadPhoto = false;
					} else {
						PhotoManager.getInstance().loadPhoto(mPhotoView, null, PhotoManager.DefaultPhotoType.storyPhoto,
								PhotoManager.PhotoShapeType.fillet);
					}
				} else {
					isDefHeadPhoto = false;
					String photoUri = UrlHelpers.getThumbImageUrl(mStory.getCoverUrl(), 720, 1080,
							FileServicerType.mvpPic);
					PhotoManager.getInstance().loadPhoto(mPhotoView, photoUri, PhotoManager.DefaultPhotoType.storyPhoto,
							PhotoManager.PhotoShapeType.fillet);
				}

				mPlayStoryView.setVisibility(View.VISIBLE);
				mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.all);
				if (TextUtils.isEmpty(mStory.getMediaUrl())) {
					audioLocalUrl = mStory.getToldLocalAdudioUrl();
					filePath = audioLocalUrl;
				} else {
					FileDBService db = new FileDBService(BBStoryApplication.getInst());
					filePath = db.getLocalUrl(ILoginService.getIntance().getLastUserId(), mStory.getMediaUrl());
					if (filePath != null && new File(filePath).exists()) {
						filePath = Uri.fromFile(new File(filePath)).toString();
					} else
						filePath = mStory.getMediaUrl();

					if (filePath == null || !filePath.startsWith("file://")) {
						filePath = UrlHelpers.getOriginalFileUrl(mStory.getMediaUrl(), FileServicerType.audio);
					}
				}

				new Thread(new Runnable() {

					@Override
					public void run() {
						mPlayStoryView.setDataUrl(filePath);
					}

				}).start();
			} else {

				// After bindView, mStory is non-null in every mode, so getStory can fill it in.
				mStory = new MyUploadStoryDTO();
			}
		} else if (recordType == RECORD_TYPE_UPLOAD) {
			audioLocalUrl = getIntent().getStringExtra("localUrl");
			// The duration arrives with the file, since nothing is recorded here.
			mSeconds = getIntent().getLongExtra("seconds", 0);
			mPlayStoryView.setVisibility(View.VISIBLE);
			mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.upload);
			mPlayStoryView.setDataUrl(audioLocalUrl);
			mStory = new MyUploadStoryDTO();
		} else {
			isDefHeadPhoto = true;
			mStoryName.setText("");
			mContent.setText("");
			mRecordStoryView.setVisibility(View.VISIBLE);
			// Initialising, starting and at once pausing leaves the recorder armed but paused
			// until the user resumes it; cancleDeal repeats the same sequence.
			mRecordStoryView.initRecoder();
			mRecordStoryView.startRecoder();
			mRecordStoryView.pauseRecoder();
			mStory = new MyUploadStoryDTO();
		}
	}

	// 初始化录制和播放故事的关联
	private void initRecordAndPlayView() {
		mRecordStoryView.setRecordDeal(new RecordStoryView.RecordDeal() {

			@Override
			public void start() {

			}

			@Override
			public void pause() {

			}

			@Override
			public void stop(String url) {
				// Hands off from recorder to player: old playback stops and the new file becomes
				// the story audio. EDIT keeps the "all" source type, and other modes use "record".
				mPlayStoryView.stopStory();
				audioLocalUrl = url;
				mPlayStoryView.setVisibility(View.VISIBLE);
				mRecordStoryView.setVisibility(View.GONE);
				if (recordType == RECORD_TYPE_EDIT)

					mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.all);
				else
					mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.record);
				mPlayStoryView.setDataUrl(audioLocalUrl);
			}
		});

		mPlayStoryView.setPlayDeal(new PlayStoryView.PlayDeal() {

			@Override
			public void back() {
				backDeal();
			}

			@Override
			public void reRecord() {
				// Passes reUpload true and isDealBack false; reUpload below passes the first flag
				// as true only in UPLOAD mode.
				showCancleAudioPrompt(true, false, getString(R.string.record_back_prop_msg));
			}

			@Override
			public void save(int audioDuration) {
				saveAudio();
			}

			// 重传
			@Override
			public void reUpload() {
				if (recordType == RECORD_TYPE_UPLOAD) {
					showCancleAudioPrompt(true, false, getString(R.string.record_back_prop_msg));
				} else {
					showCancleAudioPrompt(false, false, getString(R.string.record_back_prop_msg));
				}
			}
		});
	}

	/**
	 * Started without a request code, so no result returns to the caller.
	 */
	public static void editStory(Context context, StoryExpandDTO story) {
		FileDBService db = new FileDBService(context);
		Intent intent = new Intent();
		intent.setClass(context, RecordAudioActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_EDIT);
		// This launcher passes "story" and "localUrl", and also "storyDTO", the only extra that
		// bindView reads edit data from.
		intent.putExtra("localUrl", db.getLocalUrl(ILoginService.getIntance().getLastUserId(), story.getMediaUrl()));
		intent.putExtra("story", story);
		intent.putExtra("storyDTO", GsonUtil.format(story));
		context.startActivity(intent);
	}

	/**
	 * Started for result with request code 100; the context must be an Activity, or the cast
	 * fails.
	 */
	public static void startRecordActivityByNew(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, RecordAudioActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_CREATE);
		((Activity) context).startActivityForResult(intent, 100);
	}

	/**
	 * UPLOAD launcher with request code 97; bindView turns the path and seconds into audioLocalUrl
	 * and mSeconds.
	 */
	public static void startRecordActivityByLocal(Context context, String localUrl, long secondes) {
		Intent intent = new Intent();
		intent.setClass(context, RecordAudioActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_UPLOAD);
		intent.putExtra("localUrl", localUrl);
		intent.putExtra("seconds", secondes);
		((Activity) context).startActivityForResult(intent, 97);
	}

	/**
	 * Started without a request code; bindView parses the JSON back into mStory.
	 */
	public static void startRecordActivityByEdit(Context context, MyUploadStoryDTO storyDTO) {
		Intent intent = new Intent();
		intent.setClass(context, RecordAudioActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_EDIT);
		LogUtils.getInst().logI("JHGSonUtil", "" + System.currentTimeMillis());
		intent.putExtra("storyDTO", GsonUtil.format(storyDTO));
		context.startActivity(intent);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A picked local file replaces the current audio only when its path is non-empty, and
			// the player is stopped before the switch.
			case REQ_CODE_AUDIO_LOCAL:
				String url = data.getStringExtra("localUrl");
				if (!TextUtils.isEmpty(url)) {
					mPlayStoryView.stopStory();
					audioLocalUrl = url;
					mSeconds = data.getLongExtra("seconds", 0);
					mPlayStoryView.setDataUrl(audioLocalUrl);
				}
				break;
			// An OK result with code 100 is passed on to this screen's caller as RESULT_CANCELED
			// with the same data, and the screen closes.
			case 100:
				setResult(Activity.RESULT_CANCELED, data);
				finish();
				break;
			default:
				break;
			}
		} else {
			// Every non-OK result, such as a cancelled camera or gallery pick, posts message 1 so
			// that paused audio resumes according to curStatus.
			mHandle.sendEmptyMessage(1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		backDeal();
	}

	/**
	 * Every branch shows the same prompt with isDealBack true, and only EDIT passes reUpload true.
	 * In CREATE and EDIT modes nothing happens if neither the recorder nor the player is visible.
	 */
	private void backDeal() {
		if (recordType == RECORD_TYPE_UPLOAD) {
			showCancleAudioPrompt(false, true, getString(R.string.record_back_prop_msg));
		} else if (recordType == RECORD_TYPE_CREATE) {
			if (mRecordStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(false, true, getString(R.string.record_back_prop_msg));
			} else if (mPlayStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(false, true, getString(R.string.record_back_prop_msg));
			}
		} else if (recordType == RECORD_TYPE_EDIT) {
			if (mRecordStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(true, true, getString(R.string.record_back_prop_msg));
			} else if (mPlayStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(true, true, getString(R.string.record_back_prop_msg));
			}
		} else {
			if (mRecordStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(false, true, getString(R.string.record_back_prop_msg));
			} else if (mPlayStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(false, true, getString(R.string.record_back_prop_msg));
			}
		}
	}

	private void saveAudio() {

		MyUploadStoryDTO story = getStory();
		// getStory replaces a blank title with nameStoryName(), so this toast appears only if that
		// also returns empty.
		if (TextUtils.isEmpty(story.getName())) {
			
			showToast(R.string.save_story_error_name);
		}else {

			
				// Both branches insert the story into the local list of stories not yet uploaded,
				// under the last user's id.
				MySpeakStorysDBService dbService = new MySpeakStorysDBService(mContext);
				if (recordType == RECORD_TYPE_CREATE || recordType == RECORD_TYPE_UPLOAD) {
					dbService.insertUnUploadSpeakStory(ILoginService.getIntance().getLastUserId(), story);
				} else if (recordType == RECORD_TYPE_EDIT) {
					dbService.insertUnUploadSpeakStory(ILoginService.getIntance().getLastUserId(), story);
				}

				String playlistId = "MySpeak_00000000-0000-0000-0000-000000000000";
				
				MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myPublish, playlistId,
							getString(R.string.tab_my_speak));
				// Playback stops and the shared playlist resets after MyStoryActivity has been
				// started, and then this screen finishes.
				mPlayStoryView.stopStory();

				PlayController.getInstance().resetPlayList();
				finish();
		}
	}

	/**
	 * Fills and returns the shared mStory rather than a new object, so repeated calls overwrite
	 * the same DTO; it returns null when there is no last user id.
	 */
	public MyUploadStoryDTO getStory() {

		UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
		String userId = ILoginService.getIntance().getLastUserId();
		if (userId == null)
			return null;

		// A category is written only when one is selected, so an edited story otherwise keeps its
		// own.
		if (!TextUtils.isEmpty(getCurCategoryId())) {
			mStory.setCategoryId(getCurCategoryId());
			mStory.setCategoryName(getCurCategoryName());
		}

		mStory.setCreatorId(userId);
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getmNickName())) {
			mStory.setCreatorNickName(userInfo.getmNickName());
		}
		// Both ids come from getStoryId, which creates one on first use.
		mStory.setToldID(this.getStoryId());
		mStory.setId(this.getStoryId());
		// Publish time is written in "/Date(milliseconds)/" form.
		mStory.setPublishTime("/Date(" + System.currentTimeMillis() + ")/");

		String storyContent = mContent.getContent();

		mStory.setHtml(storyContent);

		String storyName = mStoryName.getText().toString();
		// A title made only of spaces counts as blank.
		if (TextUtils.isEmpty(storyName.trim()))
			storyName = this.nameStoryName();
		mStory.setName(storyName);

		mStory.setMediaFileName(audioLocalUrl);
		mStory.setToldLocalAdudioUrl(audioLocalUrl);
		// A new local cover clears the server cover URL, so the local file takes its place.
		if (!TextUtils.isEmpty(getHeadPhotoLocalUrl())) {
			mStory.setToldLocalHealUrl(getHeadPhotoLocalUrl());
			mStory.setCoverUrl(null);
		}

		// Earlier attachment rows for this story and user are deleted before the pieces below are
		// recorded again.
		UploadAttachmentDBService dbService = new UploadAttachmentDBService(this);
		dbService.deleteAttachementInfo(this.getStoryId(),ILoginService.getIntance().getLastUserId());

		// 文件大小------------------------------------
		long totleSize = 0;

		if (!TextUtils.isEmpty(audioLocalUrl)) {
			totleSize += saveFilePiece(this.getStoryId(), audioLocalUrl,
					FilePieceType.AudioPiece);

		}

		if (!TextUtils.isEmpty(getHeadPhotoLocalUrl())) {
			totleSize += saveFilePiece(this.getStoryId(), getHeadPhotoLocalUrl(),
					FilePieceType.HeadPiece);
		}

		if (!TextUtils.isEmpty(storyContent)) {
			// Each local image path found in the content is saved as a ContentPiece.
			List<String> url = RichEditText.getLocalImageUrls(storyContent);
			if (url != null && url.size() > 0) {
				for (String str : url) {
					totleSize += saveFilePiece(this.getStoryId(), str, FilePieceType.ContentPiece);
				}
			}
		}

		mStory.setToldTotalSize(totleSize);

		mStory.setStatus(2);
		mStory.setToldControl(0);
		mStory.setToldStatus(0);
		mStory.setMediaType(0);
		// CREATE takes the length from the recorder. Other modes use mSeconds only when it is
		// positive; otherwise the DTO keeps its earlier value, such as an edited story's duration.
		if (recordType == RECORD_TYPE_CREATE)
			mStory.setSeconds((int) mRecordStoryView.getmRecordSeconds());
		else
			if (mSeconds > 0)
			mStory.setSeconds((int) mSeconds);

		return mStory;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate has already built the widgets, so restored text goes straight into them. The
		// category label is rebuilt from the base class's current name in the same "word:name"
		// form.
		if (savedInstanceState != null) {
			curStatus = savedInstanceState.getInt("curStatus");
			recordType = savedInstanceState.getInt("recordType");
			mSeconds = savedInstanceState.getLong("mSeconds");
			audioLocalUrl = savedInstanceState.getString("audioLocalUrl");
			storyId = savedInstanceState.getString("createStoryId");
			String storyName = savedInstanceState.getString("mStoryName");
			if (!TextUtils.isEmpty(storyName))
				mStoryName.setText(storyName);
			String storyContent = savedInstanceState.getString("mStoryContent");
			if (!TextUtils.isEmpty(storyContent))
				mContent.setContent(storyContent);
			
			
			if (!TextUtils.isEmpty(this.getCurCategoryName())) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(mContext.getString(R.string.store_category));
				buffer.append(":");
				buffer.append(this.getCurCategoryName());
				mChooseLables.setText(buffer.toString());
			}
			
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Title and content are saved only when non-empty, and restore skips them when absent.
		outState.putInt("curStatus", curStatus);
		outState.putInt("recordType", recordType);
		outState.putString("audioLocalUrl", audioLocalUrl);
		outState.putString("createStoryId", storyId);
		outState.putLong("mSeconds", mSeconds);
		if(!TextUtils.isEmpty(mStoryName.getText()))
			outState.putString("mStoryName",mStoryName.getText().toString());
		if(!TextUtils.isEmpty(mContent.getContent()))
			outState.putString("mStoryContent",mContent.getContent());
		super.onSaveInstanceState(outState);
	}

	protected void onDestroy() {
		// Stops the player and the recorder, then releases the rich editor's cache and download
		// listener.
		if (mPlayStoryView != null) {
			mPlayStoryView.stopStory();
		}
		if (mRecordStoryView != null) {
			mRecordStoryView.stopRecoder();
		}
		mContent.clearCache();
		mContent.removeDownLoadListener();
		super.onDestroy();
	}

	@Override
	public void deleteHeadPhoto() {
		// Resets the cover to the default image and clears both cover fields; the cached cover
		// bytes under this story id, which bindView reads in EDIT mode, are deleted.
		PhotoManager.getInstance().loadPhoto(mPhotoView, null, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);
		isDefHeadPhoto = true;
		mStory.setCoverUrl("");
		mStory.setScriptUrl(null);
		ImageDBService dbService = new ImageDBService(mContext);
		dbService.deleteImageCache(this.getStoryId());
	}

	@Override
	public void cancleDeal(boolean reUpload, boolean isDealBack) {
		// Any playing audio pauses first, whatever the mode.
		if (mPlayStoryView != null) {
			if (mPlayStoryView.isPlaying())
				mPlayStoryView.pauseStory();
		}

		// In UPLOAD mode, reUpload opens the local audio list with REQ_CODE_AUDIO_LOCAL;
		// otherwise the screen finishes with result 101.
		if (recordType == RECORD_TYPE_UPLOAD) {
			mPlayStoryView.stopStory();
			if (reUpload) {
				LocalAudiosActivity.startLocalAudiosActivity(mContext, 1, REQ_CODE_AUDIO_LOCAL, audioLocalUrl);
			} else {
				this.setResult(101);

				mContext.finish();

			}
		} else if (recordType == RECORD_TYPE_CREATE) {
			// CREATE with reUpload re-arms a paused recorder; without it, recording stops and the
			// screen finishes without setting a result.
			if (reUpload) {
				mPlayStoryView.stopStory();
				mPlayStoryView.setVisibility(View.GONE);
				mRecordStoryView.setVisibility(View.VISIBLE);
				mRecordStoryView.initRecoder();
				mRecordStoryView.startRecoder();
				mRecordStoryView.pauseRecoder();
			} else {
				mRecordStoryView.stopRecoder();
				mContext.finish();
			}
		} else if (recordType == RECORD_TYPE_EDIT) {
			// EDIT with reUpload from back finishes if the player is showing, or else stops the
			// recorder and returns to the player. reUpload without back switches to an armed,
			// paused recorder. Without reUpload the local audio list opens.
			if (reUpload) {
				if (isDealBack) {
					if (mPlayStoryView.getVisibility() == View.VISIBLE) {
						mContext.finish();
					} else {
						mRecordStoryView.stopRecoder();
						mPlayStoryView.setVisibility(View.VISIBLE);
						mRecordStoryView.setVisibility(View.GONE);
					}
				} else {
					if (mPlayStoryView != null) {
						if (mPlayStoryView.isPlaying())
							mPlayStoryView.pauseStory();
					}
					mPlayStoryView.setVisibility(View.GONE);
					mRecordStoryView.setVisibility(View.VISIBLE);
					mRecordStoryView.initRecoder();
					mRecordStoryView.startRecoder();
					mRecordStoryView.pauseRecoder();
				}
			} else {
				LocalAudiosActivity.startLocalAudiosActivity(mContext, 1, REQ_CODE_AUDIO_LOCAL, audioLocalUrl);
			}
		}

	}

	@Override
	public void startCameraNotify() {
		// Checks in order the recorder, this screen's player, then the app-wide player; only the
		// first active one is paused, and curStatus records which one for endCameraNotify.
		if (mRecordStoryView.isRecording()) {
			mRecordStoryView.pauseRecoder();
			curStatus = 1;
		} else if (mPlayStoryView.isPlaying()) {
			mPlayStoryView.pauseStory();
			curStatus = 2;
		} else if (PlayController.getInstance().getPlayState() == MediaPlayerService.State.Playing) {
			PlayController.getInstance().pause(false);
			curStatus = 3;
		} else {
			curStatus = 0;
		}
	}

	@Override
	public String getStoryId() {
		// The id is created once from the current time and then reused; saved instance state keeps
		// it stable across recreation.
		if (TextUtils.isEmpty(storyId)) {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
			storyId = dateFormat.format(date);
		}
		return storyId;
	}

	@Override
	public void endCameraNotify() {
		// Posts to the handler, so resuming runs after the current callback has returned.
		mHandle.sendEmptyMessage(1);
	}

	@Override
	public void intsertPhotoToContentText(String localUrl) {
		mContent.insertImage(localUrl);
	}

	@Override
	public void setHeadPhoto(Bitmap thumb) {

		// Marks the cover as custom, so a long press passes true to the photo dialog.
		mPhotoView.setImageBitmap(thumb);
		isDefHeadPhoto = false;

	}

	@Override
	public void onClick(View v) {
		// A plain click on the cover always requests the dialog with false, unlike the long press;
		// the two rich-text buttons pass 1 to the gallery and camera helpers.
		if (v.getId() == R.id.topnav_left_area) {
			backDeal();
		} else if (v.getId() == R.id.label_choose) {
			this.showChooseLablesPop(mChooseLables);
		} else if (v.getId() == R.id.picture) {
			AlertDialog ad = getPhotoOperateDialog(false);
			if (ad != null) {
				ad.show();
			}
		} else if (v.getId() == R.id.recordaudio_rich_photo) {
			doPickPhotoFromGallery(1);
		} else if (v.getId() == R.id.recordaudio_rich_camera) {
			doTakePhoto(1);
		}

	}

}
