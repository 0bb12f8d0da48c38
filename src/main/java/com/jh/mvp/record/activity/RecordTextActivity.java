/*
 * A screen for composing a story from a title, a rich text body with inline images, a cover photo
 * and a category label. onCreate wires the views, then bindView reads "moduleType" from the
 * intent; in edit mode it fills the fields from a JSON "storyDTO" extra. On save, getStory copies
 * the inputs into the shared mStory object. It also re-records the cover and each local inline
 * image as file pieces under storyId, summing their sizes. saveAudio then checks the result and
 * stores it as an unuploaded story. storyId is made lazily from the current time and kept across
 * recreation through saved instance state.
 */
package com.jh.mvp.record.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.db.UploadAttachmentDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.record.view.RichEditText;
import com.jh.mvp.record.view.UploadPictureView;
import com.jh.util.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordTextActivity extends RecordBaseActivity implements View.OnClickListener {

    /**
     * Mode values arrive as the "moduleType" extra; bindView restores fields only for EDIT, while
     * CREATE and UPLOAD both start from an empty DTO.
     */
    public final static int RECORD_TYPE_CREATE = 10;
    public final static int RECORD_TYPE_EDIT = 20;
    public final static int RECORD_TYPE_UPLOAD = 30;

    /**
     * Requested thumbnail width and height (720 by 380) when an edit-mode cover comes from a
     * remote URL.
     */
    private final static int ICON_SIZE_WIDTH = 720;
    private final static int ICON_SIZE_HEIGHT = 380;

    /**
     * Pattern for getStoryId: the quoted prefix is copied literally, then date and time down to
     * the second, so two ids made within the same second are equal.
     */
    private final static String DATA_HEADER = "'ITOLD'_yyyyMMdd_HHmmss";

    private ImageView mPhotoView;
    private EditText mStoryName;
    private RichEditText mStoryContent;
    private ImageButton richTextPhoto;
    private ImageButton richTextCamera;

    private Activity mContext;
    private View view;
    /**
     * Static, so each onCreate reassigns it to the newest screen's label view.
     */
    public static TextView mChooseLables;
    private LinearLayout topnav_left_area;
    private TextView topnav_center_area_txt;
    private UploadPictureView mUploadPictureView;
    private UploadAttachmentDBService dbService;

    private int recordType = RECORD_TYPE_CREATE;
    private MyUploadStoryDTO mStory;

    /**
     * True while the cover shows the placeholder; the long-press dialog receives its negation, and
     * setting or loading a cover clears it.
     */
    private boolean isDefault = true;
    /**
     * Null until edit mode copies it from mStory, state restore supplies it, or getStoryId
     * generates it.
     */
    private String storyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.recordtextlayout, null);
        setContentView(view);
        mContext = this;

        topnav_left_area = (LinearLayout) findViewById(R.id.topnav_left_area);
        topnav_center_area_txt = (TextView) findViewById(R.id.topnav_center_area_txt);
        findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
        findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);

        topnav_center_area_txt.setText(getString(R.string.upload_picture));

        topnav_left_area.setOnClickListener(this);

        mPhotoView = (ImageView) findViewById(R.id.picture);
        mPhotoView.setOnClickListener(this);
        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog ad = getPhotoOperateDialog(!isDefault);
                if (ad != null) {
                    ad.show();
                }
                return true;
            }
        });

        // Loading a null URL shows the default story placeholder with rounded corners until
        // bindView may replace it.
        PhotoManager.getInstance().loadPhoto(mPhotoView, null, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);

        mStoryName = (EditText) findViewById(R.id.story_name);
        mStoryName.addTextChangedListener(getStoryNameWatcher(mStoryName));

        mStoryContent = (RichEditText) findViewById(R.id.recordtext_content);
        mStoryContent.addTextChangedListener(getStoryContentWatcher(mStoryContent));

        richTextPhoto = (ImageButton) findViewById(R.id.recordtext_rich_photo);
        richTextCamera = (ImageButton) findViewById(R.id.recordtext_rich_camera);

        richTextPhoto.setOnClickListener(this);
        richTextCamera.setOnClickListener(this);

        mChooseLables = (TextView) findViewById(R.id.label_choose);
        mChooseLables.setOnClickListener(this);

        UserInfo info = BBStoryApplication.getInst().getUserInfo();
        // Locks the category when the user lacks create-media permission but others may add
        // stories and a category id is configured that is neither empty nor the all-zero id; the
        // label then cannot be clicked.
        if (info != null && !info.ismMVPCreateMediaPermission() && info.isIsAllowAddStoryByOther()
                && !"00000000-0000-0000-0000-000000000000".equals(info.getCategoryIdForOtherAddStory())
                && !TextUtils.isEmpty(info.getCategoryIdForOtherAddStory())) {
            mChooseLables.setClickable(false);
            setCurCategoryId(info.getCategoryIdForOtherAddStory());
            setCurCategoryName(info.getCategoryNameForOtherAddStory());
            mChooseLables.setText(info.getCategoryNameForOtherAddStory());
        } else if (getmCategory() == null || getmCategory().size() == 0) {
            getCategorysFromService();
        }

        mUploadPictureView = (UploadPictureView) findViewById(R.id.recordtext_pictureview);
        initUploadPictureView();

        dbService = new UploadAttachmentDBService(mContext);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        // The body editor receives the screen size in pixels.
        mStoryContent.setScreenSize(width, height);

        bindView();
    }

    /**
     * 绑定数据显示
     */
    private void bindView() {
        if (getIntent() != null) {
            // A missing extra falls back to create mode.
            recordType = getIntent().getIntExtra("moduleType", RECORD_TYPE_CREATE);
        }

        if (recordType == RECORD_TYPE_EDIT) {
            // 编辑状态
            String stroyStr = getIntent().getStringExtra("storyDTO");
            if (!TextUtils.isEmpty(stroyStr)) {
                mStory = GsonUtil.parseMessage(stroyStr, MyUploadStoryDTO.class);
            }

            if (mStory != null) {
                // Names starting with "Record_" are not shown, leaving the title field empty for
                // the user to fill.
                if (!TextUtils.isEmpty(mStory.getName()) && !mStory.getName().startsWith("Record_")) {
                    mStoryName.setText(mStory.getName());
                }
                if (!TextUtils.isEmpty(mStory.getHtml())) {
                    mStoryContent.setContent(mStory.getHtml());
                }
                if (!TextUtils.isEmpty(mStory.getCategoryId())) {
                    setCurCategoryId(mStory.getCategoryId());
                    setCurCategoryName(mStory.getCategoryName());
                    // Label reads as the localized category word, a colon, then the category name.
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(mContext.getString(R.string.store_category));
                    buffer.append(":");
                    buffer.append(mStory.getCategoryName());
                    mChooseLables.setText(buffer.toString());
                }

                storyId = mStory.getId();

                // Without a cover URL, cached image bytes keyed by the story id are tried. Only a
                // cache hit marks the cover as non-default; a miss keeps the placeholder.
                if (TextUtils.isEmpty(mStory.getCoverUrl())) {
                    // 查找是否有图片缓存
                    ImageDBService dbService = new ImageDBService(mContext);
                    byte[] headImage = dbService.getImageCache(mStory.getId());
                    if (headImage != null) {
                        Bitmap photo = BitmapFactory.decodeByteArray(headImage, 0, headImage.length);
                        photo = Helpers.getRoundedCornerBitmap(photo);
                        mPhotoView.setImageBitmap(photo);

                        isDefault = false;
                    } else {
                        PhotoManager.getInstance().loadPhoto(mPhotoView, null, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);
                    }
                } else {
                    isDefault = false;
                    // A remote cover is loaded as a 720 by 380 thumbnail.
                    String photoUri = UrlHelpers.getThumbImageUrl(mStory.getCoverUrl(), ICON_SIZE_WIDTH, ICON_SIZE_HEIGHT,
                            FileServicerType.mvpPic);
                    PhotoManager.getInstance().loadPhoto(mPhotoView, photoUri, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);
                }
            } else {
                // An empty extra or a null parse result still leaves a fresh DTO, so getStory and
                // deleteHeadPhoto have an object to write to.
                mStory = new MyUploadStoryDTO();
            }

        } else if (recordType == RECORD_TYPE_UPLOAD) {
            mStory = new MyUploadStoryDTO();
        } else {
            // Create mode resets the fields and the cover flag.
            isDefault = true;
            mStoryName.setText("");
            mStoryContent.setText("");
            mStory = new MyUploadStoryDTO();
        }
    }

    private void initUploadPictureView() {
        // Bottom view buttons map to this screen: save to saveAudio, re-upload to clearStory, back
        // to backDeal.
        mUploadPictureView.setLinstener(new UploadPictureView.OnUploadPictureClickListener() {

            @Override
            public void save() {
                saveAudio();
            }

            @Override
            public void reUpload() {
                clearStory();
            }

            @Override
            public void back() {
                backDeal();
            }
        });
    }

    /**
     * 编辑上传图片视图
     */
    public static void editStory(Context context, StoryExpandDTO story) {
        // Puts the story in both as the "story" extra and as JSON in "storyDTO", plus a "localUrl"
        // looked up for the last user id; bindView reads only moduleType and storyDTO.
        FileDBService db = new FileDBService(context);
        Intent intent = new Intent();
        intent.setClass(context, RecordTextActivity.class);
        intent.putExtra("moduleType", RecordTextActivity.RECORD_TYPE_EDIT);
        intent.putExtra("localUrl", db.getLocalUrl(ILoginService.getIntance().getLastUserId(), story.getMediaUrl()));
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
        } else if (v.getId() == R.id.picture) {
            // A plain click always passes false, unlike the long-press, which passes whether a
            // real cover is set.
            AlertDialog ad = getPhotoOperateDialog(false);
            if (ad != null) {
                ad.show();
            }
        } else if (v.getId() == R.id.recordtext_rich_photo) {
            doPickPhotoFromGallery(1);
        } else if (v.getId() == R.id.recordtext_rich_camera) {
            doTakePhoto(1);
        }
    }

    @Override
    public void cancleDeal(boolean reUpload, boolean isDealBack) {
        finish();
    }

    @Override
    public void startCameraNotify() {

    }

    @Override
    public void endCameraNotify() {

    }

    @Override
    public void setHeadPhoto(Bitmap thumb) {
        // Any supplied cover counts as non-default from here on.
        mPhotoView.setImageBitmap(thumb);
        isDefault = false;
    }

    /**
     * 恢复成默认图片
     */
    @Override
    public void deleteHeadPhoto() {
        PhotoManager.getInstance().loadPhoto(mPhotoView, null, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet);
        isDefault = true;

        // Clears every cover reference on the DTO so a later save keeps no old cover, then drops
        // the cached cover image for this story id.
        mStory.setScriptUrl(null);
        mStory.setCoverUrl("");
        mStory.setToldLocalHealUrl("");

        ImageDBService dbService = new ImageDBService(mContext);
        dbService.deleteImageCache(storyId);
    }

    @Override
    public void intsertPhotoToContentText(String localUrl) {
        // 插入图片
        mStoryContent.insertImage(localUrl);
    }

    /**
     * 开启上传流程
     */
    public static void startUploadPictureActivityByNew(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecordTextActivity.class);
        intent.putExtra("moduleType", RecordTextActivity.RECORD_TYPE_CREATE);

        ((Activity) context).startActivityForResult(intent, 100);
    }

    public static void startUploadPictureActivityByEdit(Context context, MyUploadStoryDTO storyDTO) {
        Intent intent = new Intent();
        intent.setClass(context, RecordTextActivity.class);
        intent.putExtra("moduleType", RecordTextActivity.RECORD_TYPE_EDIT);
        intent.putExtra("storyDTO", GsonUtil.format(storyDTO));

        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 is handled: the data is passed up as RESULT_CANCELED
        // and this screen closes.
        if (resultCode == Activity.RESULT_OK) {// 将data返回给上一层
            switch (requestCode) {
                case 100:
                    setResult(Activity.RESULT_CANCELED, data);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        backDeal();
    }

    /**
     * 触发返回时的操作
     */
    private void backDeal() {
        // Back, from the nav bar, the hardware key or the bottom view, always goes through this
        // confirmation prompt.
        showCancleAudioPrompt(false, false, getString(R.string.picture_back_prop_msg));
    }

    /**
     * 保存故事
     */
    private void saveAudio() {
        // getStory returns null when no user is logged in. It also rewrites the attachment records
        // even when the checks below fail.
        MyUploadStoryDTO story = getStory();
        if (story == null) {
            return;
        }

        // A title is required, then at least one of body html, local cover path or cover URL.
        if (TextUtils.isEmpty(story.getName())) {
            showToast(R.string.save_story_error_picture_name);
        } else if (TextUtils.isEmpty(story.getHtml()) && TextUtils.isEmpty(story.getToldLocalHealUrl()) && TextUtils.isEmpty(story.getCoverUrl())) {
            showToast(R.string.save_story_error_head_or_content);
        } else {
            MySpeakStorysDBService dbService = new MySpeakStorysDBService(mContext);

            if (recordType == RecordTextActivity.RECORD_TYPE_CREATE || recordType == RecordTextActivity.RECORD_TYPE_UPLOAD) {
                // Both branches insert the same way; editing reuses the stored storyId, so the
                // insert is keyed the same as before.
                dbService.insertUnUploadSpeakStory(ILoginService.getIntance().getLastUserId(), story);
            } else if (recordType == RecordTextActivity.RECORD_TYPE_EDIT) {
                dbService.insertUnUploadSpeakStory(ILoginService.getIntance().getLastUserId(), story);
            }

            // After saving, opens the user's published-story list with this fixed playlist id and
            // closes the editor.
            String playlistId = "MySpeak_00000000-0000-0000-0000-000000000000";
            MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myPublish,
                    playlistId, getString(R.string.tab_my_speak));

            finish();
        }
    }

    /**
     * 根据当前输入组装故事, 未登录时返回null
     */
    public MyUploadStoryDTO getStory() {
        UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
        String userId = ILoginService.getIntance().getLastUserId();
        String storyName;

        if (userId == null) {
            return null;
        }

        // 类型
        if (!TextUtils.isEmpty(getCurCategoryId())) {
            // The DTO keeps its previous category unless one is currently chosen.
            mStory.setCategoryId(getCurCategoryId());
            mStory.setCategoryName(getCurCategoryName());
        }

        // 用户信息
        mStory.setCreatorId(userId);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getmNickName())) {
            mStory.setCreatorNickName(userInfo.getmNickName());
        }
        
        // 故事ID
        mStory.setToldID(getStoryId());
        mStory.setId(getStoryId());
        

        // 发布时间
        mStory.setPublishTime("/Date(" + System.currentTimeMillis() + ")/");

        // 内容
        String storyContent = mStoryContent.getContent();
        mStory.setHtml(storyContent.trim());

        // 名字
        storyName = mStoryName.getText().toString();
        mStory.setName((storyName.trim()));

        // 封面
        if (!TextUtils.isEmpty(getHeadPhotoLocalUrl())) {
            mStory.setToldLocalHealUrl(getHeadPhotoLocalUrl());
            mStory.setCoverUrl(null);
        }

        // 清空之前的临时文件
        dbService.deleteAttachementInfo(storyId, ILoginService.getIntance().getLastUserId());

        // Starts from zero, then adds the size returned for each
        // cover and inline-image piece saved below.
        long totleSize = 0;
        // 封面缓存
        if (!TextUtils.isEmpty(getHeadPhotoLocalUrl())) {
            totleSize = totleSize + saveFilePiece(storyId,
                    getHeadPhotoLocalUrl(), FilePieceType.HeadPiece);
        }
        // 内容中的图片缓存
        if (!TextUtils.isEmpty(storyContent)) {
            // Every local image path found in the body html is saved as a content piece. For
            // example, a cover piece returning 100 and two images returning 50 each give a total
            // of 200.
            List<String> url = RichEditText.getLocalImageUrls(storyContent);
            if (url != null && url.size() > 0) {
                for (String str : url) {
                    totleSize = totleSize
                            + saveFilePiece(storyId, str, FilePieceType.ContentPiece);
                }
            }
        }

        mStory.setToldTotalSize(totleSize);
        // Fixed media, control and status values stamped on every saved text story.
        mStory.setMediaType(2);
        mStory.setToldControl(0);
        mStory.setToldStatus(0);
        mStory.setStatus(2);

        return mStory;
    }

    /**
     * 清空数据
     */
    private void clearStory() {
        // Only the body is cleared; title, cover and category stay.
        mStoryContent.setText("");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // 恢复数据
        if (savedInstanceState != null) {
            recordType = savedInstanceState.getInt("recordType");
            // Restoring storyId keeps getStoryId from generating a new time-based id after
            // recreation.
            storyId = savedInstanceState.getString("createStoryId");
            String storyName = savedInstanceState.getString("mStoryName");
            if (!TextUtils.isEmpty(storyName)) {
                mStoryName.setText(storyName);
            }
            String storyContent = savedInstanceState.getString("mStoryContent");
            if (!TextUtils.isEmpty(storyContent)) {
                mStoryContent.setContent(storyContent);
            }
            // Rebuilds the category label from the base class state in the same "word:name" form
            // as bindView.
            if (!TextUtils.isEmpty(getCurCategoryName())) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(mContext.getString(R.string.store_category));
                buffer.append(":");
                buffer.append(getCurCategoryName());
                mChooseLables.setText(buffer.toString());
            }
        }
    }

    /**
     * 获取StoryId, 为空时按当前时间生成
     */
    @Override
    public String getStoryId() {
        // The id is generated once and then reused for every later call.
        if (TextUtils.isEmpty(storyId)) {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
            storyId = dateFormat.format(date);
        }
        return storyId;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("recordType", recordType);
        outState.putString("createStoryId", storyId);
        // Title and body are saved only when non-empty, matching the empty checks in
        // onRestoreInstanceState.
        if (!TextUtils.isEmpty(mStoryName.getText())) {
            outState.putString("mStoryName", mStoryName.getText().toString());
        }
        if (!TextUtils.isEmpty(mStoryContent.getContent())) {
            outState.putString("mStoryContent", mStoryContent.getContent());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the body editor's image cache and detaches its download listener so it stops
        // calling back into a dead screen.
        mStoryContent.clearCache();
        mStoryContent.removeDownLoadListener();
    }
}
