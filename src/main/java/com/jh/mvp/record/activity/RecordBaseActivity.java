/*
 * Base for the record and upload screens; subclasses supply the story id and the UI reactions
 * through abstract hooks. doTakePhoto and doPickPhotoFromGallery remember the purpose, pause sound
 * through startCameraNotify and start FetchImageUtils, and onActivityResult hands the results back
 * to it. mPickCallback saves the bitmap as a PNG, then either sets the cover or inserts the path
 * into the content, and calls endCameraNotify on both success and failure. The category tree is
 * fetched into a static list and shown in a ChooseLabelsPop, and saveFilePiece splits a file into
 * fixed-size pieces recorded for upload.
 */
package com.jh.mvp.record.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.category.entity.CategoryTreeDTO;
import com.jh.mvp.category.net.GetCategoryTreeListAPI;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.FetchImageUtils;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.my.db.UploadAttachmentDBService;
import com.jh.mvp.my.entity.AttachementInfo;
import com.jh.mvp.record.view.ChooseLabelsPop;
import com.jh.mvp.record.view.RichEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 录制/上传故事页面的基类：封面和正文图片的拍照与选图、分类选择、放弃提示，以及把要上传的文件分片记入
 * 上传附件表。
 */
public abstract class RecordBaseActivity extends MVPBaseActivity {

	/**
	 * 上传文件的种类，value() 存入上传附件表的 FileType 列；All 只用于查询（不按种类过滤）
	 */
	public enum FilePieceType {
		/**
		 * These numbers are written to the database, so changing them breaks rows already stored.
		 */
		All(0), HeadPiece(1), ContentPiece(2), AudioPiece(3), VideoPiece(4);

		private final int value;

		FilePieceType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/** 上传时每一分片的大小 */
	private static final int PIECE_LENGTH = 4096;
	/**
	 * Enforced by getStoryNameWatcher, which cuts off anything typed past this many characters.
	 */
	private static final int NAME_MAX_LENGTH = 30;
	/**
	 * Built once when the class loads; saveBitmap creates the directory on each save if it is
	 * missing.
	 */
	private static final File RECORD_DIR = new File(Environment.getExternalStorageDirectory() + "/com.jh.mvp/record");
	/**
	 * Reluctant match: each marker ends at the first "/>" after its "<--", so "a<--x/>b<--y/>"
	 * counts as two images, not one.
	 */
	private static final Pattern IMAGE_MARKER = Pattern.compile("<--.*?/>");

	/** 选图用途：0 封面，1 插入正文 */
	private static final int PICK_HEAD = 0;

	/**
	 * Static, so the fetched tree is shared by every subclass instance in the process and outlives
	 * the screen; it is null until the first successful fetch.
	 */
	private static List<CategoryTreeDTO> mCategory;
	private String curCategoryId;
	private String curCategoryName;
	private String headPhotoLocalUrl;
	private FetchImageUtils mImageUtil;
	/**
	 * Set before each picker starts and read in mPickCallback, because the callback does not say
	 * what the picture is for; any value other than PICK_HEAD means insert into the content.
	 */
	private int mPickType;

	public abstract String getStoryId();

	/** 封面已选好（圆角缩略图） */
	public abstract void setHeadPhoto(Bitmap thumb);

	/** 删除封面，恢复默认 */
	public abstract void deleteHeadPhoto();

	/** 把一张本地图片插入正文 */
	public abstract void intsertPhotoToContentText(String localUrl);

	/** 放弃提示确认后的处理 */
	public abstract void cancleDeal(boolean reUpload, boolean isDealBack);

	/** 打开相机/相册之前，暂停正在录制或播放的声音 */
	public abstract void startCameraNotify();

	/** 相机/相册返回之后，恢复之前暂停的声音 */
	public abstract void endCameraNotify();

	public List<CategoryTreeDTO> getmCategory() {
		return mCategory;
	}

	public String getCurCategoryId() {
		return curCategoryId;
	}

	public void setCurCategoryId(String curCategoryId) {
		this.curCategoryId = curCategoryId;
	}

	public String getCurCategoryName() {
		return curCategoryName;
	}

	public void setCurCategoryName(String curCategoryName) {
		this.curCategoryName = curCategoryName;
	}

	public String getHeadPhotoLocalUrl() {
		return headPhotoLocalUrl;
	}

	public void setHeadPhotoLocalUrl(String headPhotoLocalUrl) {
		this.headPhotoLocalUrl = headPhotoLocalUrl;
	}

	/**
	 * 从服务端取分类树，供选择分类使用
	 */
	public void getCategorysFromService() {
		// The request runs asynchronously. mCategory changes only on a successful response of the
		// expected type, and nothing is notified, so the user has to open the chooser again.
		GetCategoryTreeListAPI api = new GetCategoryTreeListAPI(AppSystem.getInstance().getAppId(), true);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String errorMessage) {
				if (response instanceof GetCategoryTreeListAPI.GetCategoryTreeListResponse && response.getStatus()) {
					mCategory = ((GetCategoryTreeListAPI.GetCategoryTreeListResponse) response).getCategoryTreeList();
				}
			}
		});
		BBStoryRestClient.execute(api);
	}

	/**
	 * 在 anchor 下弹出分类选择；选中后记下分类并显示在 anchor 上
	 */
	public void showChooseLablesPop(final TextView anchor) {
		// With no tree yet, the user gets a toast and a new fetch starts, so a later tap can open
		// the popup.
		if (mCategory == null || mCategory.size() == 0) {
			Toast.makeText(this, R.string.save_story_error_category, Toast.LENGTH_SHORT).show();
			getCategorysFromService();
			return;
		}
		final ChooseLabelsPop pop = new ChooseLabelsPop(this, ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDisplayMetrics().heightPixels / 2, mCategory);
		// Selected flags kept on the cached tree are passed to the popup so the last choice shows
		// again; a selected child also has its group expanded.
		for (int i = 0; i < mCategory.size(); i++) {
			CategoryTreeDTO group = mCategory.get(i);
			if (group.isSelected()) {
				pop.setSelectData(i, -1, -1);
			}
			List<CategoryTreeDTO> children = group.getChildList();
			for (int j = 0; children != null && j < children.size(); j++) {
				if (children.get(j).isSelected()) {
					pop.setSelectData(-1, j, i);
					pop.setExpandGroupPos(i);
				}
			}
		}
		pop.setDealSelected(new ChooseLabelsPop.DealSelected() {
			@Override
			public void deal(String groupName, String groupId, int groupPosition) {
				setCurCategoryId(groupId);
				setCurCategoryName(groupName);
				anchor.setText(getString(R.string.store_category) + ":" + groupName);
				pop.dismiss();
			}
		});
		pop.showAsDropDown(anchor);
	}

	/**
	 * 封面的操作：拍照、从相册选；hasPhoto 时还可删除
	 */
	public AlertDialog getPhotoOperateDialog(boolean hasPhoto) {
		List<String> items = new ArrayList<String>();
		items.add(getString(R.string.string_camera));
		items.add(getString(R.string.string_gallery));
		if (hasPhoto) {
			items.add(getString(R.string.square_str_delete));
		}
		return new AlertDialog.Builder(this)
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The indexes follow the order in which items were added: 0 is camera, 1
						// is gallery, and 2, which exists only when hasPhoto, deletes the cover
						// and clears its local path.
						if (which == 0) {
							doTakePhoto(PICK_HEAD);
						} else if (which == 1) {
							doPickPhotoFromGallery(PICK_HEAD);
						} else {
							setHeadPhotoLocalUrl(null);
							deleteHeadPhoto();
						}
					}
				}).setNegativeButton(R.string.string_cancel, null).create();
	}

	/**
	 * 拍照；type 0 作封面，1 插入正文
	 */
	public void doTakePhoto(int type) {
		mPickType = type;
		// Sound is paused before the camera opens; mPickCallback resumes it on both success and
		// failure.
		startCameraNotify();
		getImageUtil().doTakePhoto(mPickCallback);
	}

	/**
	 * 从相册选图；type 0 作封面，1 插入正文
	 */
	public void doPickPhotoFromGallery(int type) {
		mPickType = type;
		startCameraNotify();
		getImageUtil().doPickPhotoFromGallery(mPickCallback);
	}

	private FetchImageUtils getImageUtil() {
		if (mImageUtil == null) {
			mImageUtil = new FetchImageUtils(this);
		}
		return mImageUtil;
	}

	private FetchImageUtils.OnPickFinishedCallback mPickCallback = new FetchImageUtils.OnPickFinishedCallback() {
		@Override
		public void onPickSuccessed(Bitmap bm) {
			// The story id plus the current millisecond gives each pick its own file, so a new
			// cover does not overwrite an earlier one.
			String name = getStoryId() + "_" + System.currentTimeMillis() + ".png";
			String localUrl = saveBitmap(bm, name);
			// If saving failed, nothing is set or inserted, but sound is still resumed below.
			if (localUrl != null) {
				if (mPickType == PICK_HEAD) {
					setHeadPhotoLocalUrl(localUrl);
					// The full bitmap goes to the image cache, while the screen gets a rounded
					// copy.
					doStoryThumb(bm);
					setHeadPhoto(Helpers.getRoundedCornerBitmap(bm));
				} else {
					intsertPhotoToContentText(localUrl);
				}
			}
			endCameraNotify();
		}

		@Override
		public void onPickFailed() {
			endCameraNotify();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mImageUtil is created by the first picker call; before that there is nothing to forward
		// results to.
		if (mImageUtil != null) {
			mImageUtil.onActivityResult(requestCode, resultCode, data);
		}
	}

	private String saveBitmap(Bitmap bm, String name) {
		// If the directory cannot be made, opening the stream throws FileNotFoundException, an
		// IOException, and null is returned.
		RECORD_DIR.mkdirs();
		File f = new File(RECORD_DIR, name);
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality of 100 does not change the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把封面图存入图片缓存（以故事id为键），故事列表和再次编辑时从这里显示
	 */
	public void doStoryThumb(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Keyed by story id, so the cached cover belongs to the story, not to the file.
		new ImageDBService(this).insertImageCache(getStoryId(), out.toByteArray());
	}

	/**
	 * 把一个本地文件按 PIECE_LENGTH 分片记入上传附件表，返回文件大小；文件不存在时返回 0
	 */
	public long saveFilePiece(String storyId, String localUrl, FilePieceType type) {
		File f = new File(localUrl);
		// A missing path or a directory returns 0, and so does an empty file, which produces no
		// pieces.
		if (!f.exists() || !f.isFile()) {
			return 0;
		}
		long totalSize = f.length();
		List<AttachementInfo> infos = new ArrayList<AttachementInfo>();
		// Example: a 10000-byte file gives pieces at 0, 4096 and 8192, of 4096, 4096 and 1808
		// bytes.
		for (long pos = 0; pos < totalSize; pos += PIECE_LENGTH) {
			AttachementInfo info = new AttachementInfo();
			info.setStoryId(storyId);
			// Time plus start offset keeps the ids distinct within one file even when several
			// pieces are made in the same millisecond.
			info.setAttachementId(System.currentTimeMillis() + "_" + pos);
			info.setFileType(type.value());
			info.setLocalUrl(localUrl);
			info.setNetUrl(null);
			info.setStartPosition(pos);
			info.setTotalBytes(totalSize);
			// Every piece starts with status 0 and no net URL.
			info.setUploadStatus(0);
			// The min is at most PIECE_LENGTH, so the cast to int cannot overflow.
			info.setFilePieceLenght((int) Math.min(PIECE_LENGTH, totalSize - pos));
			infos.add(info);
		}
		if (infos.size() > 0) {
			new UploadAttachmentDBService(this).insertAttachementInfos(
					ILoginService.getIntance().getLastUserId(), infos);
		}
		return totalSize;
	}

	/**
	 * 未填名字时的默认名字，如 "Record_20240102_030405"
	 */
	public String nameStoryName() {
		// Quoting makes Record literal text rather than pattern letters; the time uses the default
		// time zone.
		return new SimpleDateFormat("'Record'_yyyyMMdd_HHmmss").format(new Date());
	}

	/**
	 * 放弃提示：确定后交给 cancleDeal(reUpload, isDealBack)
	 */
	public void showCancleAudioPrompt(final boolean reUpload, final boolean isDealBack, String msg) {
		// The cancel button only closes the dialog, so nothing is discarded unless the user
		// confirms.
		new AlertDialog.Builder(this).setTitle(R.string.record_back_prop_title).setMessage(msg)
				.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancleDeal(reUpload, isDealBack);
					}
				}).setNegativeButton(R.string.string_cancel, null).show();
	}

	/**
	 * 故事名字的长度限制
	 */
	public TextWatcher getStoryNameWatcher(final EditText editText) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Deleting inside afterTextChanged fires the watcher again, but the text is then
				// exactly NAME_MAX_LENGTH long and the second pass stops. Example: pasting 35
				// characters keeps the first 30 and shows the toast.
				if (s.length() > NAME_MAX_LENGTH) {
					s.delete(NAME_MAX_LENGTH, s.length());
					Toast.makeText(RecordBaseActivity.this, R.string.max_lenght_propt, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * 正文的图片计数：插入或删除图片占位符时增减 RichEditText 的图片数
	 */
	public TextWatcher getStoryContentWatcher(final RichEditText editText) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Before the change, the range from start to start+count is the text about to be
				// replaced, so markers in it are subtracted.
				int removed = countImages(s.subSequence(start, start + count));
				if (removed > 0) {
					editText.delImageNumber(removed);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// After the change, the same range holds the new text, so a replacement is counted
				// both ways: pasting one marker over a selection with two gives minus two, then
				// plus one.
				int added = countImages(s.subSequence(start, start + count));
				if (added > 0) {
					editText.addImageNumber(added);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Counts non-overlapping markers; empty text gives 0.
	 */
	private static int countImages(CharSequence text) {
		int number = 0;
		Matcher m = IMAGE_MARKER.matcher(text);
		while (m.find()) {
			number++;
		}
		return number;
	}
}
