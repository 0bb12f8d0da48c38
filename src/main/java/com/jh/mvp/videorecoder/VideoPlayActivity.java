/*
 * Plays a local video file with play and pause, a seek bar and an elapsed-time label, either as a
 * preview of an unsaved recording (with re-record and save actions) or as playback of a saved one.
 * onCreate reads the path, play type, module type and length from the launching intent, then
 * confirmPlayVideo attaches prepared, completion and seek listeners and loads the file. Once the
 * video is prepared, a handler message that re-sends itself keeps the seek bar and time label in
 * step with the VideoView. The flags isPlaying, isOnPauseVideoPlay and isCompletion and the field
 * currentPosition carry playback state between the click handlers, onPause and onResume. Saving
 * either starts RecordVideoActivity or hands the file to a static listener registered through
 * setonEditRecordListener, chosen by the moduleType extra.
 */
package com.jh.mvp.videorecoder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.record.activity.RecordVideoActivity;
import com.jh.mvp.videorecoder.ui.VideoView;

public class VideoPlayActivity extends MVPBaseActivity implements View.OnClickListener {
    public static final int ONE_SECOND_TO_M = 1000;
    public static final int ONE_MIN_TO_SECOND = 60;
    /**
     * Delay in milliseconds for UPDATE_RECORD_TIME messages, posted after preparation and after a
     * seek-bar drag ends.
     */
    private static final int TIME = 6868;
    public static final String KEY_VIDEO_POSITION = "key_video_position";
    public static final String KEY_VIDEO_IS_PAUSE = "key_video_is_pause";
    /**
     * Offset in milliseconds that onPrepared seeks to before pausing an unsaved preview; the first
     * play click then rewinds to 0.
     */
    public static final int NORMAL_PAUSE_SEEKTO = 17;
    private static final int PROGRESS_CHANGED = 0;
    private static final int UPDATE_RECORD_TIME = 1;
    private static final int HIDE_CONTROLER = 1;
    private ImageButton mTitleLeft;
    private ImageView btnStart;
    private TextView mTitletv;
    private SeekBar sBar;
    private TextView tvSave; // 保存
    /**
     * Whether the player is playing, or should start once prepared; onCreate sets it true for
     * saved videos so onPrepared starts them.
     */
    private boolean isPlaying = false;
    /**
     * Set by onPause only when it interrupted active playback, so onResume resumes only in that
     * case.
     */
    private boolean isOnPauseVideoPlay = false;
    private TextView reRecoder; // 重录
    private TextView tvTime; // 时间显示
    private VideoView mVideoView;
    private SurfaceHolder mHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Set when onPrepared leaves an unsaved preview paused at NORMAL_PAUSE_SEEKTO; the next play
     * click rewinds to 0 and clears it.
     */
    private boolean isNoSaveFirstPlay = false;
    private String filepath;
    /**
     * True until the first onResume ends, so that first onResume skips the play/pause restore and
     * leaves it to onPrepared.
     */
    private boolean isOnceRun;
    /**
     * Last known position in milliseconds, stored by pause, onCompletion or restored state;
     * onResume seeks back to it.
     */
    private int currentPosition = 0;
    private int playType; // 播放的类型：已保存 和 未保存
    public static final int PLAY_VIDEO_NO_SAVE = 0; // 未保存
    public static final int PLAY_VIDEO_SAVED = 2; // 已保存
    public static final String PLAY_VIDEO_TYPE = "play_video_type";
    private boolean isRecording = false;
    private boolean manualPause = false;
    /**
     * Set by onCompletion; makes onResume seek to the end instead of to currentPosition.
     */
    private boolean isCompletion = false;
    /**
     * Length in seconds from the "second" extra, passed on unchanged when the video is saved.
     */
    private int fileSecond; // 时间
    private PlayController mPlayController = PlayController.getInstance();
    private BroadcastReceiver mReceiver = null;
    /**
     * Added before truncating to int, so dipTopx and pxTodip round to the nearest pixel or dp.
     */
    public static final float DP_AND_PX = 0.5f;
    // Layout
    public static final int TITIL_HEIGHT_DP_P = 50;
    public static final int CONTROL_HEIGHT_DP_P = 100;
    public static final int TITIL_HEIGHT_DP_L = 40;
    public static final int CONTROL_HEIGHT_DP_L = 80;
    /**
     * Pixel heights for the portrait (P) and landscape (L) title and control bars, worked out once
     * by getTitleControlWH.
     */
    private int titleHeightP, titleHeightL, controlHeightP, controlHeightL;
    private LinearLayout titleLayout, controleLayout;

    /**
     * PROGRESS_CHANGED updates the seek bar and time label, then queues itself again, so
     * refreshing goes on until onDestroy removes it; UPDATE_RECORD_TIME has no action.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case PROGRESS_CHANGED:
                // 获取当前播放的位置
                int position = mVideoView.getCurrentPosition();
                // 更新进度条
                sBar.setProgress(position);
                // 更新时间
                position = position / ONE_SECOND_TO_M;
                // 时
                int hour = position / ONE_MIN_TO_SECOND / ONE_MIN_TO_SECOND;
                // 分
                int minute = position / ONE_MIN_TO_SECOND % ONE_MIN_TO_SECOND;
                // 秒
                int second = position % ONE_MIN_TO_SECOND;
                tvTime.setText(String.format("%02d:%02d:%02d", hour, minute,
                        second));
                // 继续刷新进度
                sendEmptyMessage(PROGRESS_CHANGED);
                break;
            case UPDATE_RECORD_TIME:
                break;
            default:
                break;

            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Stops any audio playing through the shared PlayController before the video loads.
        PlayController.getInstance().stop();
        isOnceRun = true;
        Intent intent = this.getIntent();
        filepath = intent.getStringExtra("video_path");
        Log.d("tag", "filepath:" + filepath);
        // A missing play type defaults to PLAY_VIDEO_SAVED; a missing moduleType defaults to 10,
        // which makes save open RecordVideoActivity.
        playType = intent.getIntExtra(PLAY_VIDEO_TYPE, PLAY_VIDEO_SAVED);
        recordType = intent.getIntExtra("moduleType", 10);
        fileSecond = intent.getIntExtra("second", 0);
        initView();
        mTitleLeft.setVisibility(View.VISIBLE);
        // Saved videos hide re-record and save and start automatically; unsaved previews show both
        // and start paused. Any other type keeps the layout's visibility and isPlaying stays
        // false.
        if (playType == PLAY_VIDEO_SAVED) {
            reRecoder.setVisibility(View.INVISIBLE);
            tvSave.setVisibility(View.INVISIBLE);
            isPlaying = true;
        } else if (playType == PLAY_VIDEO_NO_SAVE) {
            reRecoder.setVisibility(View.VISIBLE);
            tvSave.setVisibility(View.VISIBLE);
            isPlaying = false;
        }
        mTitletv.setText(R.string.title_preview);
        mTitleLeft.setOnClickListener(this);

        btnStart.setOnClickListener(this);
        reRecoder.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // Restores the position and paused flag written by onSaveInstanceState; onResume later
        // seeks to that position.
        if (savedInstanceState != null) {
            currentPosition = (Integer) savedInstanceState
                    .get(KEY_VIDEO_POSITION);
            manualPause = (Boolean) savedInstanceState.get(KEY_VIDEO_IS_PAUSE);
        }
        confirmPlayVideo();
    }

    @Override
    protected void onResume() {
        // Sends a pause broadcast to music players, then seeks to the end after completion or to
        // the stored position otherwise.
        this.pauseAudioPlayback();
        if (isCompletion)
            mVideoView.seekTo(mVideoView.getDuration());
        else
            mVideoView.seekTo(currentPosition);
        if (mPlayController.getPlayState().equals(
                MediaPlayerService.State.Playing)) {
            mPlayController.pause(false);
        }
        // On later resumes, playback restarts only if onPause interrupted it; otherwise the video
        // stays paused with the play icon.
        if (!isOnceRun) {
            if (isOnPauseVideoPlay) {
                mVideoView.start();
                isPlaying = true;
                btnStart.setImageResource(R.drawable.btn_ic_video_pause);
            } else {
                mVideoView.pause();
                isPlaying = false;
                btnStart.setImageResource(R.drawable.btn_ic_video_play);
            }
        }
        isOnceRun = false;
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // activity is in the foreground.
        registerHeadsetPlugReceiver();
        cancelNotification();
        super.onResume();
    }

    /**
     * 取消通知栏的通知事件
     */
    private void cancelNotification() {
        // Sends MediaPlayerService its STOP action through startService.
        Intent i = new Intent(this, MediaPlayerService.class);
        i.setAction("com.jh.bbstory.player.action.STOP");
        startService(i);
    }

    private void initView() {
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        controleLayout = (LinearLayout) findViewById(R.id.control_layout);
        mTitleLeft = (ImageButton) findViewById(R.id.title_left);
        mTitletv = (TextView) findViewById(R.id.title_text);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        btnStart = (ImageView) findViewById(R.id.start);
        reRecoder = (TextView) findViewById(R.id.reRecoder);
        tvSave = (TextView) findViewById(R.id.save);
        tvTime = (TextView) findViewById(R.id.play_time);
        sBar = (SeekBar) findViewById(R.id.sb);
        // The heights must exist before changeOrientationLayout applies them.
        getTitleControlWH();
        changeOrientationLayout();
    }

    private void getTitleControlWH() {

        // Example: at density 2.0, 50 dp becomes (int)(100 + 0.5) = 100 px.
        titleHeightP = this.dipTopx(TITIL_HEIGHT_DP_P);
        titleHeightL = this.dipTopx(TITIL_HEIGHT_DP_L);
        controlHeightP = this.dipTopx(CONTROL_HEIGHT_DP_P);
        controlHeightL = this.dipTopx(CONTROL_HEIGHT_DP_L);
    }

    private void confirmPlayVideo() {

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // The seek bar max is the duration, so its progress and the seekTo values are both
                // in milliseconds.
                int duration = mVideoView.getDuration();
                Log.d("onCompletion", "" + duration);
                sBar.setMax(duration);
                myHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIME,
                        (long) TIME);
                if (isPlaying) {
                    mVideoView.start();
                    isPlaying = true;
                    btnStart.setImageResource(R.drawable.btn_ic_video_pause);
                } else {
                    // Unsaved previews stay paused near the start; isNoSaveFirstPlay makes the
                    // first play click rewind to 0.
                    mVideoView.seekTo(NORMAL_PAUSE_SEEKTO);
                    mVideoView.pause();
                    isPlaying = false;
                    isNoSaveFirstPlay = true;
                    btnStart.setImageResource(R.drawable.btn_ic_video_play);
                }
                // The progress loop starts here, once the duration is known and the seek bar max
                // is set.
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                // Stores the end position and clears isOnPauseVideoPlay, so a later pause and
                // resume does not restart a finished video.
                currentPosition = mp.getCurrentPosition();
                isPlaying = false;
                isOnPauseVideoPlay = false;
                btnStart.setImageResource(R.drawable.btn_ic_video_play);
                isCompletion = true;

            }
        });

        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                myHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIME,
                        (long) TIME);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag removes pending UPDATE_RECORD_TIME messages; ending it posts a
                // new one after TIME ms.
                myHandler.removeMessages(UPDATE_RECORD_TIME);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int currentTime,
                    boolean fromUser) {
                // Only user drags seek; the handler's setProgress calls report fromUser false, so
                // they don't feed back into seekTo.
                if (fromUser) {
                    mVideoView.seekTo(currentTime);
                }
            }
        });
        if (filepath != null) {
            if (mVideoView.getVideoHeight() == 0) {
                mVideoView.setVideoPath(filepath);
            }
        } else {
            // With no path nothing is loaded, and the button just shows the play icon.
            isPlaying = false;
            btnStart.setImageResource(R.drawable.btn_ic_video_play);
        }
    }

    private void pause() {
        // The position is stored before pausing so onResume can seek back to it.
        currentPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
        btnStart.setImageResource(R.drawable.btn_ic_video_play);
        isPlaying = false;
    }

    private void stop() {
        // Only clears the flag; the player is released in onDestroy by stopPlayback.
        isPlaying = false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start) {
            if (isPlaying) {
                pause();
            } else {
                // The first play of an unsaved preview rewinds from NORMAL_PAUSE_SEEKTO to 0.
                if (isNoSaveFirstPlay) {
                    mVideoView.seekTo(0);
                    isNoSaveFirstPlay = false;
                }
                mVideoView.start();
                isPlaying = true;
                btnStart.setImageResource(R.drawable.btn_ic_video_pause);
            }
        } else if (view.getId() == R.id.reRecoder) {
            // Re-record goes through onBackPressed, so unsaved previews get the discard
            // confirmation.
            this.onBackPressed();
        } else if (view.getId() == R.id.save) {
            // recordType 10 starts RecordVideoActivity with the path and length; 20 notifies the
            // static listener if one is set; both then finish. Other values do nothing.
            switch (recordType) {
            case 10:
                RecordVideoActivity.startRecordActivityByNew(this, filepath,
                        fileSecond);
                finish();
                break;
            case 20:
                if (onEditRecordListener != null) {
                    onEditRecordListener.onEditRecord(filepath, fileSecond);
                }
                finish();
                break;
            default:
                break;
            }
        } else if (view.getId() == R.id.title_left) {
            this.onBackPressed();
        }

    }

    private void pauseAudioPlayback() {
        // Broadcasts the music service command action with command "pause", which music players
        // may listen for.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        sendBroadcast(i);
    }

    @Override
    protected void onPause() {

        // pause() also stores currentPosition; the flag tells onResume whether to resume.
        if (isPlaying) {
            pause();
            isOnPauseVideoPlay = true;
        } else {
            isOnPauseVideoPlay = false;
        }
        super.onPause();
        if (mReceiver != null) {
            // The field is cleared after unregistering so the receiver is not unregistered a
            // second time.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the player and removes both message types, which stops the self-repeating
        // PROGRESS_CHANGED loop.
        mVideoView.stopPlayback();
        myHandler.removeMessages(PROGRESS_CHANGED);
        myHandler.removeMessages(UPDATE_RECORD_TIME);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Unsaved previews pause and ask for confirmation: OK stops and goes back, Cancel only
        // dismisses. Saved videos go back at once.
        if (playType == PLAY_VIDEO_NO_SAVE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.record_back_prop_title);
            builder.setMessage(getString(R.string.video_record_back_prop_msg));
            builder.setNegativeButton(getString(R.string.string_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(getString(R.string.string_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            stop();
                            // Qualified with the activity name, since plain super would mean the
                            // listener's superclass; this reaches the default back handling
                            // without showing the dialog again.
                            VideoPlayActivity.super.onBackPressed();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            pause();
        } else {
            stop();
            super.onBackPressed();
        }

    }

    /**
     * Starts playback of a saved local file; with no moduleType or second extras, recordType
     * defaults to 10 and fileSecond to 0.
     */
    public static void startPlayerActivityByMyAdd(Context context,
            String videoLocalUrl) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("video_path", videoLocalUrl);
        intent.putExtra(PLAY_VIDEO_TYPE, PLAY_VIDEO_SAVED);
        context.startActivity(intent);
    }

    /**
     * Handles AUDIO_BECOMING_NOISY by pausing; unlike pause(), it does not update currentPosition.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPlaying) {
                mVideoView.pause();
                isPlaying = false;
                btnStart.setImageResource(R.drawable.btn_ic_video_play);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is read from the view at save time, and the paused flag is stored as the
        // inverse of isPlaying.
        outState.putInt(KEY_VIDEO_POSITION, mVideoView.getCurrentPosition());
        outState.putBoolean(KEY_VIDEO_IS_PAUSE, !isPlaying);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the bar heights for the new orientation.
        changeOrientationLayout();
    }

    private void changeOrientationLayout() {
        RelativeLayout.LayoutParams controlLp = null;
        RelativeLayout.LayoutParams titleLp = null;
        // Landscape uses 40 dp and 80 dp bars, portrait uses 50 dp and 100 dp; any other
        // orientation leaves the layout params unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    controlHeightL);
            titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeightL);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            controlLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    controlHeightP);
            titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeightP);
        }
        if (titleLp != null) {
            titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleLayout.setLayoutParams(titleLp);
        }
        if (controlLp != null) {
            controlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            controleLayout.setLayoutParams(controlLp);
        }
    }

    /**
     * Set from the moduleType extra; selects what the save click does.
     */
    private int recordType;

    private void registerHeadsetPlugReceiver() {
        mReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("android.media.AUDIO_BECOMING_NOISY");
        registerReceiver(mReceiver, intentFilter);
    }

    public int pxTodip(float px) {
        float scale = getResources().getDisplayMetrics().density;
        // Example: 300 px at density 1.5 becomes (int)(200 + 0.5) = 200 dp.
        return (int) (px / scale + DP_AND_PX);
    }

    public int dipTopx(float dip) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dip * scale + DP_AND_PX);
    }

    /**
     * Static, so it outlives activity instances; it is called on save when recordType is 20.
     */
    private static OnEditRecordListener onEditRecordListener;

    public interface OnEditRecordListener {

        public void onEditRecord(String filePath, int second);
    }

    public static void setonEditRecordListener(
            OnEditRecordListener mOnEditRecordListener) {
        // Replaces any earlier listener; passing null stops the notification.
        onEditRecordListener = mOnEditRecordListener;
    }
}
