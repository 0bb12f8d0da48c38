/*
 * Shows the signed-in user's profile (photo, nickname, name, gender, birthday, school, email,
 * city) read-only, and the title-right button switches it into edit mode. onCreate checks the
 * login state and binds the views, initView fills them from the cached UserInfo, and updateView
 * applies the current edit mode. A commit press runs hasModify, which builds a fresh UserUpdateDTO
 * from the changed fields, then checkItemValid, then updateUser. updateUser either uploads a new
 * head photo first (after a network-check dialog) or goes straight to updateUserInfo, and end()
 * folds the result back into the user. The birthday and city dialogs are built on first use and
 * reused, sharing mCalendar and the province/city index fields with the code that opens them.
 */
package com.jh.mvp.more.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.filetransfer.Constants;
import com.jh.mvp.common.filetransfer.UploadHeadPicThread;
import com.jh.mvp.common.filetransfer.UploadListener;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.CityUtil;
import com.jh.mvp.common.utils.FetchImageUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.MyEditText;
import com.jh.mvp.common.view.MyTextView;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.wheel.ArrayWheelAdapter;
import com.jh.mvp.common.view.wheel.NumericWheelAdapter;
import com.jh.mvp.common.view.wheel.OnWheelChangedListener;
import com.jh.mvp.common.view.wheel.OnWheelScrollListener;
import com.jh.mvp.common.view.wheel.WheelView;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.more.entity.UserUpdateDTO;
import com.jh.mvp.more.net.UserUpdateUserInfoAPI;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.start.entity.City;
import com.jh.mvp.start.entity.Province;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class InformationActivity extends MVPBaseActivity implements View.OnClickListener {
    /**
     * Extra key under which the current nickname text is returned to the caller when this screen
     * is left by back or the title-left button.
     */
    private static final String NICK_NAME_KEY = "nick_name";
    /**
     * Year at wheel index 0; the year wheel maps index i to START_YEAR + i, and showDatePicker
     * clamps a stored birthday to no earlier than this.
     */
    public static final int START_YEAR = 1900;
    private static final int TEXT_LENGTH = 50;
    /**
     * Enforced by mTextWatcher, which trims the school field one character at a time past this
     * length.
     */
    private static final int MAX_SCHOOL_LENGTH = 50;
    /**
     * Upper bound of the month wheel, whose values run 1..12 while Calendar months run 0..11.
     */
    private static final int MONUTH_COUNT = 12;
    /**
     * Read once when the class initialises, so LAST_YEAR is the year at that moment;
     * initDatePicker raises mLastYear if the clock has since moved into a later year.
     */
    private static Calendar now = Calendar.getInstance();
    private static final int LAST_YEAR = now.get(Calendar.YEAR);
    private static final String EMAIL_REGEX = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
    private LinearLayout mMainLayout;
    private ImageView mPhotoView;
    private MyEditText mNickView;
    private MyEditText mNameView;
    private MyTextView mSexView;
    private RadioGroup mSexGroupView;
    private LinearLayout mSexLayout;
    private MyTextView mBirthdayView;
    private MyEditText mSchoolView;
    private MyEditText mEmailView;
    private TextView mHeadTextView;
    private MyTextView mCityView;
    private UserInfo mUser;
    private UserUpdateDTO mUserDTO;
    /**
     * False means read-only display; flipped by the title-right button when nothing changed, and
     * by end(true) after a successful save.
     */
    private boolean mEditable;
    private TextView mToggleEdit;
    private FetchImageUtils mImageUtil;
    /**
     * Photo picked during this edit session; non-null counts as a change in hasModify and routes
     * updateUser through the upload step; initView clears it.
     */
    private Bitmap mNewPhoto;
    /**
     * Replaced on every hasModify call so it carries only the fields changed in this attempt;
     * checkItemValid adds the email and the upload callback adds the header URL.
     */
    private UserUpdateDTO mUserUpdateDTO;
    /**
     * Working date behind the date wheels: scrolls write into it and the OK button turns it into
     * the birthday text.
     */
    private Calendar mCalendar;
    private Dialog mDatePickerDialog;
    private WheelView mYear;
    private WheelView mMonth;
    private WheelView mDate;
    private int mLastYear = LAST_YEAR;
    /**
     * Number of date wheels currently scrolling; the OK button is ignored while it is non-zero, so
     * the calendar is not read before a scroll has written its value.
     */
    private int mScroll;
    /**
     * 1 when playback was paused just before opening the camera, telling the pick callback to
     * resume it; 0 otherwise.
     */
    private int curStatus = 0;
    private List<Province> mProvinces;
    private Dialog mChooseCity;
    /**
     * Id from the last city-dialog confirmation: a city id, or the province id when the province
     * has no selectable city.
     */
    private String mCityId;
    private WheelView mProvinceWheelView;
    private WheelView mCityWheelView;
    /**
     * Wheel positions the city dialog opens on; both start at 0, parseCity seeds them from the
     * stored city id, and mCityIndex is -1 when that id named a province.
     */
    private int mProvinceIndex;
    private int mCityIndex;
    /**
     * Email text length after the latest change, written in onTextChanged and read by
     * afterTextChanged of the same watcher.
     */
    protected int length;

    /**
     * Cursor position in the email field, used to cut the overflow that ends at the cursor.
     */
    private int selectionStart;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_information);
        mUser = BBStoryApplication.getInst().getUserInfo();
        mUserDTO = new UserUpdateDTO();
        // No remembered user id: show the network error and close; a remembered id without cached
        // user info sends the user to the login screen instead.
        if (ILoginService.getIntance().getLastUserId() == null) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            finish();
        } else if (mUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();

        } else {
            final ImageView titleLeft = (ImageView)findViewById(R.id.title_left);
            titleLeft.setOnClickListener(this);
            titleLeft.setVisibility(View.VISIBLE);

            final TextView title = (TextView)findViewById(R.id.title_text);
            title.setText(R.string.more_information);

            mMainLayout = (LinearLayout)findViewById(R.id.main_layout);
            mHeadTextView = (TextView)findViewById(R.id.information_upload_photo);
            mSexLayout = (LinearLayout)findViewById(R.id.sex_layout);
            mToggleEdit = (TextView)findViewById(R.id.title_right);
            mToggleEdit.setVisibility(View.VISIBLE);
            mPhotoView = (ImageView)findViewById(R.id.photo);
            mNickView = (MyEditText)findViewById(R.id.nick);

            mNameView = (MyEditText)findViewById(R.id.name);
            mSexView = (MyTextView)findViewById(R.id.sex);
            mSexGroupView = (RadioGroup)findViewById(R.id.sex_group);
            mBirthdayView = (MyTextView)findViewById(R.id.birthday);
            mSchoolView = (MyEditText)findViewById(R.id.school);
            mEmailView = (MyEditText)findViewById(R.id.email);
            // Each setGravity call replaces the whole gravity, so the value that lasts comes from
            // setMyEditTextGravity in updateView.
            mEmailView.setGravity(Gravity.LEFT);
            mEmailView.setGravity(Gravity.CENTER_VERTICAL);

            // Caps the email at 50 characters by deleting the overflow just before the cursor.
            mEmailView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    length = str.length();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (length > 50) {
                            selectionStart = mEmailView.getSelectionStart();
                            Toast toast = Toast.makeText(InformationActivity.this, "已达到最大输入上限", Toast.LENGTH_SHORT);
                            toast.show();
                            // With 48 characters and 5 pasted at the end, length is 53 and the
                            // cursor 53, so characters 50..52 are removed; a delete range outside
                            // the text is caught below and only logged.
                            s.delete(selectionStart - (length - 50), selectionStart);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
            });

            mCityView = (MyTextView)findViewById(R.id.city);
            mCityView.setOnClickListener(this);

            mBirthdayView.setOnClickListener(this);
            mToggleEdit.setOnClickListener(this);
            mPhotoView.setOnClickListener(this);

            // Must load before parseCity, which searches this list for the stored city id.
            mProvinces = CityUtil.getCitys(this);
            findViewById(R.id.sex_male).setOnClickListener(this);
            findViewById(R.id.sex_female).setOnClickListener(this);
            findViewById(R.id.pick_image).setOnClickListener(this);

            parseCity(mUser.getmCityId());

            // The stored head-picture value is formatted into the public image path and loaded
            // with rounded corners and the head-photo placeholder.
            String photoUri = String.format(UrlHelpers.PUBLIC_IMAGE_ORIGINAL_PATH, mUser.getmHeadPicUrl());
            PhotoManager.getInstance().loadPhoto(mPhotoView, photoUri, PhotoManager.DefaultPhotoType.headPhoto,
                PhotoManager.PhotoShapeType.fillet);

            // initView fills the fields, then updateView applies mEditable, which is still false
            // here, so the screen opens read-only.
            initView();
            updateView();
        }
    }

    /**
     * Resets every field from mUser and drops any picked photo; end(true) calls it again so the
     * fields show the saved values.
     */
    private void initView() {
        mNewPhoto = null;
        mNickView.initText(mUser.getmNickName());
        mNameView.initText(mUser.getmName());
        // Gender 0 is shown as male; every other value is shown as female.
        if (0 == mUser.getmGender()) {
            // male
            mSexView.initText(getString(R.string.male));
            mSexGroupView.check(R.id.sex_male);
        } else {
            mSexView.initText(getString(R.string.female));
            mSexGroupView.check(R.id.sex_female);
        }
        mBirthdayView.initText(TimeUtils.timeToDateString(mUser.getmBrithday()));
        mSchoolView.initText(mUser.getmSchool());
        // The school watcher is attached here, so it is added again each time initView runs.
        mSchoolView.addTextChangedListener(mTextWatcher);
        mEmailView.initText(mUser.getmEmail());
        mCityView.initText(mUser.getmCity());
        mToggleEdit.setText(R.string.edit);
    }

    /**
     * Applies mEditable to the whole form: enabled state, text versus radio buttons for gender,
     * the header label colour, padding and field alignment.
     */
    private void updateView() {
        mNickView.setEnabled(mEditable);
        mNameView.setEnabled(mEditable);
        mSexView.setEnabled(mEditable);
        mBirthdayView.setEnabled(mEditable);
        mSchoolView.setEnabled(mEditable);
        mEmailView.setEnabled(mEditable);
        mCityView.setEnabled(mEditable);
        // The city field is never focusable, so it behaves as a button that opens the city dialog
        // instead of taking typed text.
        mCityView.setFocusable(false);
        if (!mEditable) {
            mToggleEdit.setText(R.string.edit);
            mSexView.setVisibility(View.VISIBLE);
            mSexGroupView.setVisibility(View.GONE);
            mHeadTextView.setTextColor(getResources().getColor(R.color.black));

            // Read mode uses 10dp padding around the form and a 10dp top margin on the gender row;
            // edit mode removes both.
            int px = dip2px(this, 10);
            mMainLayout.setPadding(px, px, px, px);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = dip2px(this, 10);
            mSexLayout.setLayoutParams(params);

        } else {
            mToggleEdit.setText(R.string.commit);
            mSexView.setVisibility(View.GONE);
            mSexGroupView.setVisibility(View.VISIBLE);
            mHeadTextView.setTextColor(getResources().getColor(R.color.grey));

            mMainLayout.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = dip2px(this, 0);
            mSexLayout.setLayoutParams(params);
        }

        // Right-aligned values in read mode, left-aligned while editing.
        setMyEditTextGravity(mNickView);
        setMyEditTextGravity(mNameView);
        setMyTextViewGravity(mBirthdayView);
        setMyEditTextGravity(mSchoolView);
        setMyTextViewGravity(mCityView);
        setMyEditTextGravity(mEmailView);

    }

    /**
     * The CENTER_VERTICAL call is replaced by the next setGravity, so the result is just RIGHT or
     * LEFT.
     */
    private void setMyEditTextGravity(MyEditText myEditText) {
        myEditText.setGravity(Gravity.CENTER_VERTICAL);
        if (!mEditable) {
            myEditText.setGravity(Gravity.RIGHT);
        } else {
            myEditText.setGravity(Gravity.LEFT);
        }
    }

    private void setMyTextViewGravity(MyTextView myTextView) {
        myTextView.setGravity(Gravity.CENTER_VERTICAL);
        if (!mEditable) {
            myTextView.setGravity(Gravity.RIGHT);
        } else {
            myTextView.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Scales by screen density and adds 0.5 before truncating to round: 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28px.
     */
    private int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }

    /**
     * Offers camera (item 0) or gallery (item 1); -1 means no item is preselected, and the light
     * theme is applied to both dialog and list.
     */
    private void showPhotoSelector() {
        String[] choices = new String[] { getResources().getString(R.string.string_camera),
            getResources().getString(R.string.string_gallery) };

        Context context = new ContextThemeWrapper(this, android.R.style.Theme_Light);

        ListAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, choices);

        // Created once and kept, because onActivityResult must hand the camera or gallery result
        // back to this same instance.
        if (mImageUtil == null) {
            mImageUtil = new FetchImageUtils(this);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                case 0:
                    // Pausing before the camera starts and setting curStatus to 1 lets
                    // pickCallback resume playback whether the pick succeeds or fails.
                    if (PlayController.getInstance().getPlayState() == MediaPlayerService.State.Playing) {
                        // 调用照相机之前，如果本地音乐在播放，主动暂停一下
                        curStatus = 1;
                        PlayController.getInstance().pause(false);
                    } else {
                        curStatus = 0;
                    }
                    mImageUtil.doTakePhoto(pickCallback);
                    break;
                case 1:
                    curStatus = 0;
                    mImageUtil.doPickPhotoFromGallery(pickCallback);
                    break;
                }
            }
        });

        builder.setTitle(R.string.information_upload_photo);

        Dialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Receives the picked bitmap; a null bitmap leaves the old photo and mNewPhoto unchanged. Both
     * paths resume paused playback and reset curStatus.
     */
    private FetchImageUtils.OnPickFinishedCallback pickCallback = new FetchImageUtils.OnPickFinishedCallback() {

        @Override
        public void onPickSuccessed(Bitmap bm) {
            if (bm != null) {
                mNewPhoto = bm;
                mPhotoView.setImageBitmap(mNewPhoto);
            }
            if (curStatus == 1) {
                // 如果在启动照相机之前，音乐已经处于播放状态，
                // 在关闭照相机或者拍完照后，失去焦点，焦点不再归播放器所有，播放器处于暂停，主动再次开启播放
                PlayController.getInstance().play(false);
            }
            curStatus = 0;
        }

        @Override
        public void onPickFailed() {
            if (curStatus == 1) {
                PlayController.getInstance().play(false);
            }
            curStatus = 0;

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is passed on, and only once the photo chooser has created mImageUtil.
        if (mImageUtil != null && resultCode == RESULT_OK) {
            mImageUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        String nickName = mNickView.getText().toString();
        // Returns whatever the nickname field holds, saved or not.
        setResult(RESULT_OK, this.getIntent().putExtra(NICK_NAME_KEY, nickName));
        finish();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.title_left) {
            String nickName = mNickView.getText().toString();
            setResult(RESULT_OK, this.getIntent().putExtra(NICK_NAME_KEY, nickName));
            finish();
        } else if (v.getId() == R.id.title_right) {
            // edit_commit
            if (mEditable && hasModify()) {
                if (checkItemValid()) {
                    updateUser();
                }
            } else {
                mEditable = !mEditable;
                updateView();
            }

        } else if (v.getId() == R.id.photo) {
            // Delegates to the pick-image button, which opens the chooser only in edit mode.
            findViewById(R.id.pick_image).performClick();
        } else if (v.getId() == R.id.city) {
            showCitySelector();
        } else if (v.getId() == R.id.birthday) {
            showDatePicker();
        } else if (v.getId() == R.id.sex_male) {
            // Updates the hidden text so mSexView.hadChange can see a gender change; the value
            // sent is read from the radio group in hasModify.
            mSexView.setText(getString(R.string.male));
        } else if (v.getId() == R.id.sex_female) {
            mSexView.setText(getString(R.string.female));
        } else if (v.getId() == R.id.pick_image) {
            if (mEditable) {
                showPhotoSelector();
            }
        }
    }

    /**
     * Runs both checks so both toasts can show; an empty email passes because isEmailAddress
     * accepts it, and the email is copied into the DTO only when it changed.
     */
    private boolean checkItemValid() {
        boolean ret = true;
        if (isEmailAddress(mEmailView.getText().toString().trim())) {

            if (mEmailView.hadChange()) {
                mUserUpdateDTO.setEmail(mEmailView.getText().toString().trim());
            }
        } else {
            Toast.makeText(this, R.string.error_email_address, Toast.LENGTH_SHORT).show();
            ret = false;
        }

        if (TextUtils.isEmpty(mNickView.getText().toString().trim())) {
            ret = false;
            Toast.makeText(this, R.string.nick_not_null, Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    /**
     * Each changed field goes into a new DTO. An email change makes the result true here, but its
     * value is added later by checkItemValid.
     */
    private boolean hasModify() {
        boolean ret = false;
        mUserUpdateDTO = new UserUpdateDTO();

        if (mEmailView.hadChange()) {
            ret = true;
        }

        if (mNickView.hadChange()) {
            mUserUpdateDTO.setNickname(mNickView.getText().toString().trim());
            ret = true;
        }

        if (mNameView.hadChange()) {
            mUserUpdateDTO.setName(mNameView.getText().toString().trim());
            ret = true;
        }

        if (mSexView.hadChange()) {
            // Male radio button sends gender 0; anything else sends 1.
            if (mSexGroupView.getCheckedRadioButtonId() == R.id.sex_male) {
                mUserUpdateDTO.setGender(0);
            } else {
                mUserUpdateDTO.setGender(1);
            }
            ret = true;
        }
        if (mBirthdayView.hadChange()) {
            // The displayed date string is parsed to a time value and reformatted into the form
            // the update API receives.
            mUserUpdateDTO.setBirthday(TimeUtils
                .formatTime(TimeUtils.stringToTime(mBirthdayView.getText().toString().trim())));
            ret = true;
        }
        if (mCityView.hadChange()) {
            // Sends both the id from the last city-dialog confirmation and the displayed name.
            mUserUpdateDTO.setCityId(mCityId);
            mUserUpdateDTO.setCity(mCityView.getText().toString());
            ret = true;
        }
        if (mSchoolView.hadChange()) {
            mUserUpdateDTO.setSchool(mSchoolView.getText().toString().trim());
            ret = true;
        }

        if (mNewPhoto != null) {
            ret = true;
        }

        return ret;
    }

    private void updateUser() {
        // Without a network nothing is sent and the form stays editable; otherwise start() locks
        // the button and shows the loading indicator before either path.
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            showToast(R.string.errcode_network_unavailable);
        } else {
            start();
            if (mNewPhoto != null) {
                // A new photo must be uploaded first; netvalid handles the "upload_pic" answer and
                // calls updateUserInfo only after the upload gives a URL.
                NetValidDialog.netValid(this, "upload_pic", netvalid);
            } else {
                updateUserInfo();
            }
        }
    }

    /**
     * Sends mUserUpdateDTO and handles the reply on the callback; replies that arrive after the
     * activity began finishing are dropped.
     */
    private void updateUserInfo() {
        UserUpdateUserInfoAPI userUpdateNameAPI = new UserUpdateUserInfoAPI(mUserUpdateDTO);
        new BBStoryHttpResponseHandler(userUpdateNameAPI, new BasicResponse.APIFinishCallback() {
            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                if (!isFinishing()) {
                    // Success shows a toast and end(true) commits the changes locally; any other
                    // reply shows the server's message and end(false) keeps the form editable.
                    if (response != null && response.getStatus()) {
                        UserDBService db = new UserDBService(getApplicationContext());
                        db.updateUserInfo(mUser);
                        Toast.makeText(InformationActivity.this, R.string.more_information_update_successed,
                            Toast.LENGTH_SHORT).show();
                        end(true);
                    } else {
                        Toast.makeText(InformationActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
                        end(false);
                    }
                }
            }
        });

        BBStoryRestClient.execute(userUpdateNameAPI);
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Removes only the last character, not the one at the cursor. Changing s here runs the
        // watcher again, so a paste reaching 55 characters is trimmed one character per call until
        // 50 remain.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > MAX_SCHOOL_LENGTH) {
                int position = s.length() - 1;
                s.delete(position, position + 1);
                Toast.makeText(InformationActivity.this, R.string.max_lenght_propt, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds the date dialog once; showDatePicker sets the wheel positions each time it opens.
     */
    private void initDatePicker() {
        mCalendar = Calendar.getInstance();
        if (mCalendar.get(Calendar.YEAR) > LAST_YEAR) {
            mLastYear = mCalendar.get(Calendar.YEAR);
        }
        mDatePickerDialog = new Dialog(this, R.style.ChooseLablesDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.date_layout, null);
        mYear = (WheelView)view.findViewById(R.id.year);
        // Year wheel covers START_YEAR to mLastYear; the day wheel gets its adapter from
        // changeDateAdapter because its length depends on year and month.
        mYear.setAdapter(new NumericWheelAdapter(START_YEAR, mLastYear, getString(R.string.more_year_format)));

        mMonth = (WheelView)view.findViewById(R.id.month);
        mMonth.setAdapter(new NumericWheelAdapter(1, MONUTH_COUNT, getString(R.string.more_month_format)));

        mDate = (WheelView)view.findViewById(R.id.date);

        OnWheelScrollListener listener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                ++mScroll;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                --mScroll;
                if (wheel == mYear || wheel == mMonth) {
                    // Wheel indices become values: year index + START_YEAR and month index + 1, so
                    // the day wheel is rebuilt for that month.
                    changeDateAdapter(mYear.getCurrentItem() + START_YEAR, mMonth.getCurrentItem() + 1);
                } else if (wheel == mDate) {
                    // Day index 0 is day 1.
                    mCalendar.set(Calendar.DATE, mDate.getCurrentItem() + 1);
                }
            }
        };

        mYear.addScrollingListener(listener);
        mMonth.addScrollingListener(listener);
        mDate.addScrollingListener(listener);
        OnWheelChangedListener changeListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
            }
        };

        mYear.addChangingListener(changeListener);
        mMonth.addChangingListener(changeListener);
        mDate.addChangingListener(changeListener);

        // The dialog takes the full screen width.
        mDatePickerDialog.setContentView(view, new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        view.findViewById(R.id.chooselables_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mDatePickerDialog.isShowing()) {
                    mDatePickerDialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.chooselables_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Refused while mScroll is non-zero so a wheel still settling cannot leave
                // mCalendar behind the visible choice.
                if (mDatePickerDialog.isShowing() && mScroll == 0) {
                    mBirthdayView.setText(TimeUtils.timeToDateString(mCalendar.getTimeInMillis()));
                    mDatePickerDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds the day wheel for the given month and keeps the chosen day, clamped to the month's
     * length: day 31 moved to February 2001 (28 days) becomes 28 at wheel index 27.
     */
    private void changeDateAdapter(int fullYear, int month) {
        int dates = getMonthLastDay(fullYear, month);
        mDate.setAdapter(new NumericWheelAdapter(1, dates, getString(R.string.more_date_format)));
        // Read before the sets below so the previously chosen day survives a year or month change.
        int date = mCalendar.get(Calendar.DATE);
        date = date < dates ? date : dates;
        mDate.setCurrentItem(date - 1);
        mCalendar.set(Calendar.YEAR, fullYear);
        mCalendar.set(Calendar.MONTH, month - 1);
        mCalendar.set(Calendar.DATE, date);
    }

    /**
     * Opens on the date currently in the birthday field, with its year clamped to
     * START_YEAR..LAST_YEAR so it has a position on the year wheel.
     */
    private void showDatePicker() {
        if (mDatePickerDialog == null) {
            initDatePicker();
        }
        mBirthdayView.getText();
        long time = TimeUtils.stringToTime(mBirthdayView.getText().toString());
        mCalendar.setTimeInMillis(time);

        int year = mCalendar.get(Calendar.YEAR);
        year = year < START_YEAR ? START_YEAR : year;
        year = year > LAST_YEAR ? LAST_YEAR : year;
        mCalendar.set(Calendar.YEAR, year);
        mYear.setCurrentItem(year - START_YEAR);
        // Calendar months are 0-based, so the month value is already the wheel index.
        mMonth.setCurrentItem(mCalendar.get(Calendar.MONTH));
        changeDateAdapter(mYear.getCurrentItem() + START_YEAR, mMonth.getCurrentItem() + 1);
        mDatePickerDialog.show();
    }

    /**
     * Month argument is 1-based. Rolling day 1 back by one wraps within the same month to its last
     * day without changing the month, e.g. February 2000 gives 29.
     */
    private int getMonthLastDay(int fullYear, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, fullYear);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }

    /**
     * Searches provinces in order for a city with this id and stops at the first hit; a province
     * whose own id matches gives that province with city index -1. An empty id or no match leaves
     * the indices as they were.
     */
    private void parseCity(String cityId) {
        if (!TextUtils.isEmpty(cityId)) {
            int pIndex = -1;
            int cIndex = -1;
            if (mProvinces != null) {
                int lenth = mProvinces.size();
                for (int i = 0; i < lenth; ++i) {
                    List<City> citys = mProvinces.get(i).getmCitys();
                    int len = citys.size();
                    for (int j = 0; j < len; ++j) {
                        City city = citys.get(j);
                        if (city.getmCityId().equals(cityId)) {
                            cIndex = j;
                            break;
                        }
                    }
                    if (cIndex >= 0 || mProvinces.get(i).getmProvinceId().equals(cityId)) {
                        pIndex = i;
                        break;
                    }
                }
            }
            if (pIndex >= 0) {
                mProvinceIndex = pIndex;
                mCityIndex = cIndex;
            }
        }
    }

    /**
     * Does nothing when no province list loaded. The dialog is built once; each opening resets the
     * wheels to the last confirmed province and city.
     */
    private void showCitySelector() {
        if (mProvinces != null && !mProvinces.isEmpty()) {
            if (mChooseCity == null) {
                mChooseCity = new Dialog(this, R.style.ChooseLablesDialog);
                View view = LayoutInflater.from(this).inflate(R.layout.city_selector, null);
                mProvinceWheelView = (WheelView)view.findViewById(R.id.province);

                mProvinceWheelView.setAdapter(new ArrayWheelAdapter<Province>(mProvinces.toArray(new Province[0])));

                mCityWheelView = (WheelView)view.findViewById(R.id.city);

                OnWheelScrollListener listener = new OnWheelScrollListener() {

                    @Override
                    public void onScrollingStarted(WheelView wheel) {
                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel) {
                        // Only the province wheel drives a reload; city scrolls are read when OK
                        // is pressed.
                        if (wheel == mProvinceWheelView) {
                            changeCityWheelAdapter(mProvinceWheelView.getCurrentItem());
                        }
                    }
                };

                mProvinceWheelView.addScrollingListener(listener);
                mCityWheelView.addScrollingListener(listener);

                view.findViewById(R.id.chooselables_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (mChooseCity.isShowing()) {
                            mChooseCity.dismiss();
                        }
                    }
                });
                view.findViewById(R.id.chooselables_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (mChooseCity.isShowing()) {
                            setCity(mProvinceWheelView.getCurrentItem(), mCityWheelView.getCurrentItem());
                            mChooseCity.dismiss();
                        }
                    }
                });
                mChooseCity.setContentView(view, new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (mProvinceIndex >= 0) {
                mProvinceWheelView.setCurrentItem(mProvinceIndex);
                changeCityWheelAdapter(mProvinceIndex);
            } else {
                mProvinceWheelView.setCurrentItem(0);
                changeCityWheelAdapter(0);
            }
            mChooseCity.show();
        }
    }

    /**
     * Keeps mCityIndex when it fits the new province's list, otherwise starts at 0; the index is
     * the last confirmed city, even when it belonged to another province.
     */
    private void changeCityWheelAdapter(int pIndex) {
        City[] cities = mProvinces.get(pIndex).getmCitys().toArray(new City[0]);

        mCityWheelView.setAdapter(new ArrayWheelAdapter<City>(cities));
        if (cities.length > 0 && mCityIndex >= 0 && mCityIndex < cities.length) {
            mCityWheelView.setCurrentItem(mCityIndex);
        } else {
            mCityWheelView.setCurrentItem(0);
        }
    }

    /**
     * Out-of-range province indices are ignored. An invalid city index, as for a province without
     * cities, stores the province id and shows only the province name.
     */
    private void setCity(int pIndex, int cIndex) {
        if (pIndex >= 0 && pIndex < mProvinces.size()) {
            Province province = mProvinces.get(pIndex);
            mProvinceIndex = pIndex;
            if (cIndex >= 0 && cIndex < province.getmCitys().size()) {
                mCityIndex = cIndex;
                mCityId = province.getmCitys().get(cIndex).getmCityId();
                // String.valueOf uses City's toString for the city part of the label.
                mCityView.setText(province.getmProvinceName() + String.valueOf(province.getmCitys().get(mCityIndex)));
            } else {
                mCityId = province.getmProvinceId();
                mCityView.setText(province.getmProvinceName());
            }
        }
    }

    /**
     * Empty input counts as valid so the email can be left blank; anything else must fully match
     * EMAIL_REGEX.
     */
    private boolean isEmailAddress(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        } else {
            return Pattern.matches(EMAIL_REGEX, str);
        }
    }

    private NetValidDialog.NetValid netvalid = new NetValidDialog.NetValid() {

        @Override
        public void netValid(String transfer, boolean valid) {
            // Runs for the "upload_pic" tag passed in updateUser; a refused network check ends the
            // update with end(false).
            if ("upload_pic".equals(transfer) && valid) {
                String upload_url = Constants.PUBLIC_UPLOAD_URL;
                // The picked bitmap is sent as PNG bytes with the user id; the result comes back
                // on another thread, hence runOnUiThread.
                new UploadHeadPicThread(bmpToByteArray(mNewPhoto), mUser.getmID(), new UploadListener() {

                    @Override
                    public boolean onUpload(long total, int totalSize, String tips, String key) {
                        return false;
                    }

                    @Override
                    public void onResult(final String url, final boolean successed) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (successed) {
                                    // The new URL goes into the DTO and the cached user before
                                    // updateUserInfo sends the remaining field changes.
                                    mUserUpdateDTO.setHeaderUrl(url);
                                    mUser.setmHeadPicUrl(url);
                                    BBStoryApplication.getInst().setUserInfor(mUser);
                                    updateUserInfo();
                                } else {
                                    Toast.makeText(InformationActivity.this, R.string.errcode_upload_photo_failed,
                                        Toast.LENGTH_SHORT).show();
                                    end(false);
                                }
                            }
                        });
                    }
                }, upload_url).start();
            } else if ("upload_pic".equals(transfer)) {
                end(false);
            }
        }
    };

    /**
     * Locks the commit button while a request is running so a second tap cannot start another
     * update.
     */
    private void start() {
        mToggleEdit.setEnabled(false);
        mToggleEdit.setText(R.string.commit);
        showLoading(R.string.more_information_updateing);
    }

    /**
     * On success returns to read mode, applies the DTO to mUser, copies name, email and school
     * straight from the fields, saves, and reloads the form; on either outcome the button is
     * unlocked and loading hidden.
     */
    private void end(boolean successed) {
        if (successed) {
            mEditable = !mEditable;
            updateView();
            mUserUpdateDTO.updateToUserInfo(mUser);

            mUser.setmName(mNameView.getText().toString().trim());
            mUser.setmEmail(mEmailView.getText().toString().trim());
            mUser.setmSchool(mSchoolView.getText().toString().trim());

            BBStoryApplication.getInst().saveUserInfo(mUser);
            initView();
        }
        mToggleEdit.setEnabled(true);
        hideLoading();
    }

    /**
     * 将Bitmap转换成字节数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp) {

        // PNG is lossless, so the quality value 100 does not change the output.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
