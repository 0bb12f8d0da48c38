/*
 * A compound view for playing back one audio clip, with a play/pause image, a seek bar, an
 * elapsed-time text, and back, re-record, re-upload and commit buttons whose clicks go to a
 * PlayDeal callback. setDataUrl stores the source and prepares a fresh MediaPlayer, caching its
 * length in whole seconds in mAudioTime. The play button chooses between starting, resuming and
 * pausing, and each of these first requests or abandons audio focus, touching the player only when
 * that call succeeds. Elapsed time comes from the wall clock rather than the player: mSampleStart
 * marks when position zero would have played. updatePlayTimerView reposts itself every 200 ms
 * through mHandler to refresh the text and bar, until pause, stop, completion or a drag removes
 * the callback.
 */
package com.jh.mvp.record.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.utils.LogUtils;

import java.io.IOException;

public class PlayStoryView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "PlayStoryView";

    private static final int MESSAGE_UPDATE_STORY = 0;
    private static final int MESSAGE_UPDATE_STORY_FAIL = 1;
    private static final int MESSAGE_PROGRESS_VOICE = 2;


    /**
     * Button states passed to updatePlayButton.
     */
    private static final int STATE_PLAYING = 0;
    private static final int STATE_PLAY_PAUSE = 1;
    private static final int STATE_PLAY_STOP = 2;

    private ImageView mPlayButton;
    private SeekBar mPlayProgess;
    private TextView mPlayTime;
    private Button mBackButton;
    private Button mReRecordButton;
    private View reRecordSplit;
    private Button mReUploadButton;
    private View reUploadSplit;
    private Button mCommitButton;

    private DataSourseType dataSourseType;

    private ProgressDialog mProgressDialog;

    private MediaPlayer mPlayer;
    private String mTimerFormat;

    /**
     * Wall-clock milliseconds at which playback position zero would have played; getProgress
     * subtracts it from the current time.
     */
    private long mSampleStart = 0;
    /**
     * Clip length in whole seconds, set by initOrigPlay and never below 1 after it runs, so the
     * seek math that divides by it cannot divide by zero.
     */
    private int mAudioTime;

    /**
     * True while the user drags the seek bar; only then does onProgressChanged rewrite the time
     * text.
     */
    private boolean mIsTracking;
    private PlayDeal playDeal;
    private Context mContext;
    private AudioManager mAudioManager;
    /**
     * Set by pauseStory and cleared on resume or stop; onClick uses it to resume rather than
     * restart.
     */
    private boolean bPlayerPause;
    /**
     * AUDIOFOCUS_GAIN after a focus request and -1 after abandoning; tryToGainAudioFocus skips the
     * request while it equals GAIN.
     */
    private int mAudioFocusState = -1;
    /**
     * Holds the uptime at which playback paused, then is turned into the pause length on resume.
     */
    private long mPlayDelay;
    private String dataUrl;


    public static enum DataSourseType {
        record, upload, all;
    }

    /**
     * 播放界面的各种操作
     */
    public interface PlayDeal {
        void reRecord();

        void reUpload();

        void back();

        void save(int audioTime);
    }

    /**
     * Posted by updatePlayTimerView; because it calls back with false, each run schedules the next
     * one 200 ms later.
     */
    Runnable mUpdateTimer = new Runnable() {
        public void run() {
            updatePlayTimerView(false);
        }
    };

    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_STORY:

                    break;
                case MESSAGE_UPDATE_STORY_FAIL:

                    break;
                case MESSAGE_PROGRESS_VOICE:
                    break;

                default:
                    break;
            }
        }
    };


    public PlayStoryView(Context context) {
        super(context);
        mContext = context;
        intiView();
    }

    public PlayStoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        intiView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PlayStoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        intiView();
    }

    /**
     * Inflates the panel, routes every button and the seek bar to this object's listeners, and
     * adds the panel as a full-width child. The timer format resource is later filled by
     * String.format with hours, minutes and seconds as longs.
     */
    private void intiView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.pretiffy_sound_effect, null);
        mPlayButton = (ImageView) contentView.findViewById(R.id.play_button);
        mBackButton = (Button) contentView.findViewById(R.id.back_record);
        mReRecordButton = (Button) contentView.findViewById(R.id.rerecording);
        reRecordSplit = contentView.findViewById(R.id.rerecording_split);
        mReUploadButton = (Button) contentView.findViewById(R.id.reuploading);
        reUploadSplit = contentView.findViewById(R.id.reuploading_split);
        mPlayProgess = (SeekBar) contentView.findViewById(R.id.seeker);
        mPlayTime = (TextView) contentView.findViewById(R.id.play_time);
        mCommitButton = (Button) contentView.findViewById(R.id.commit);


        mPlayProgess.setOnSeekBarChangeListener(this);
        mBackButton.setOnClickListener(this);
        mReRecordButton.setOnClickListener(this);
        mReUploadButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mCommitButton.setOnClickListener(this);

        this.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        Resources res = mContext.getResources();
        mTimerFormat = res.getString(R.string.timer_format);
    }

    @Override
    public void onClick(View view) {
        // When dataUrl is empty the play button does nothing.
        if (view.getId() == R.id.play_button) {
            if (!TextUtils.isEmpty(dataUrl)) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    pauseStory();
                } else {
                    // After a pause the flag routes to contiuePlayStory, which shifts the clock by
                    // the pause length; otherwise startPlayStory resets the clock and bar to zero.
                    if (bPlayerPause) {
                        contiuePlayStory();
                    } else {
                        startPlayStory();
                    }
                }
            }
        } else if (view.getId() == R.id.back_record) {
            if (playDeal != null) {
                playDeal.back();
            }
        } else if (view.getId() == R.id.rerecording) {
            if (playDeal != null) {
                playDeal.reRecord();
            }
        } else if (view.getId() == R.id.reuploading) {
            if (playDeal != null) {
                playDeal.reUpload();
            }
        } else if (view.getId() == R.id.commit) {
            if (playDeal != null) {
                playDeal.save(mAudioTime);
            }
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mIsTracking) {
            int time = (int) ((progress * mAudioTime) / mPlayProgess.getMax());
            updateCurTime(time);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsTracking = true;
        mHandler.removeCallbacks(mUpdateTimer);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsTracking = false;

        if (tryToGainAudioFocus()) {
            if (mPlayer != null) {
                int pos = seekBar.getProgress();
                // Converts the bar position to milliseconds. With the default maximum of 100,
                // progress 50 on a 30 s clip yields 15000, which seekTo treats as 15 s.
                pos = (int) ((pos * 1000L * mAudioTime) / seekBar.getMax());
                mPlayer.start();
                updatePlayButton(STATE_PLAYING);
                mPlayer.seekTo(pos);
                // Rebasing makes getProgress report pos / 1000 seconds and restarts the timer
                // loop.
                resetmSampleStart(pos);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.getInst().logD(TAG, "onAudioFousChange" + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            audioChange();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            audioChange();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            LogUtils.getInst().logD(TAG, "focusChange = -3");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            LogUtils.getInst().logD(TAG, "focusChange = 1");
        }
    }

    private void audioChange() {
        pauseStory();
    }

    /**
     * Sets the start so that now minus start equals pos: pos 15000 makes getProgress return 15.
     */
    private void resetmSampleStart(long pos) {
        mSampleStart = System.currentTimeMillis() - pos;
        updatePlayTimerView(false);
    }

    /**
     * Splits a second count for display: 3725 becomes 62 minutes and 5 seconds, then 1 hour, 2
     * minutes and 5 seconds.
     */
    private void updateCurTime(int time) {
        long secondCounter = time;
        long minuteCounter = 0;
        long hourCounter = 0;

        if (secondCounter > 59) {
            minuteCounter = (secondCounter / 60);
            secondCounter = (secondCounter % 60);
        }
        if (minuteCounter > 59) {
            hourCounter = (minuteCounter / 60);
            minuteCounter = (minuteCounter % 60);
        }

        String timeString = String.format(mTimerFormat, hourCounter, minuteCounter, secondCounter);
        mPlayTime.setText(timeString);
    }

    private void resetPlayProgress() {
        if (mPlayProgess != null) {
            mPlayProgess.setProgress(0);
        }
        if (mPlayTime != null) {
            mPlayTime.setText("");
        }

    }

    /**
     * Releases any previous player and prepares a new one synchronously, so the call blocks until
     * the source is ready. On IllegalStateException or IOException the player is released and left
     * null, so play and seek calls skip it.
     */
    private void initOrigPlay() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer = new MediaPlayer();
        try {
            if (TextUtils.isEmpty(dataUrl)) {
                mPlayer.setDataSource("/sdcard/new.wav");
            } else {
                mPlayer.setDataSource(dataUrl);
            }
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepare();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            mPlayer.release();
            mPlayer = null;
        } catch (IOException e1) {
            e1.printStackTrace();
            mPlayer.release();
            mPlayer = null;
        }

        if (mPlayer != null) {
            // Truncates milliseconds to seconds: a duration of 2500 gives 2. Durations of 0 or 1
            // second then become 1. If preparing failed, the previous value is kept and clamped.
            mAudioTime = mPlayer.getDuration() / 1000;
        }
        mAudioTime = mAudioTime > 1 ? mAudioTime : 1;
    }

    /**
     * Resets the clock to now and the bar to zero before starting, then begins the timer loop.
     */
    private void startPlayStory() {
        if (tryToGainAudioFocus()) {
            if (mPlayer != null) {
                mSampleStart = System.currentTimeMillis();
                resetPlayProgress();
                mPlayer.start();
                updatePlayTimerView(false);
                updatePlayButton(STATE_PLAYING);
            }
        }
    }

    public void contiuePlayStory() {
        if (tryToGainAudioFocus()) {
            if (mPlayer != null) {
                mPlayer.start();
                bPlayerPause = false;
                // Pause uptime subtracted from the current uptime gives the pause length. Paused
                // at 10000 and resumed at 13000 gives 3000, which moves mSampleStart 3 s later so
                // elapsed time excludes the pause.
                mPlayDelay = SystemClock.uptimeMillis() - mPlayDelay;
                setPauseTime(mPlayDelay);
                updatePlayTimerView(false);
                updatePlayButton(STATE_PLAYING);
            }
        }
    }

    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Acts only when abandoning focus is granted.
     */
    public void stopStory() {

        if (giveUpAudioFocus()) {
            if (mPlayer != null) {
                mPlayer.stop();
                // The player is released and set to null, and a later play needs
                // setDataUrl to run again.
                mPlayer.release();
                mPlayer = null;
                if (bPlayerPause) {
                    bPlayerPause = false;
                    mPlayDelay = 0;
                }
                mHandler.removeCallbacks(mUpdateTimer);
                updatePlayButton(STATE_PLAY_STOP);
                resetPlayProgress();
            }
        }
    }

    /**
     * Acts only when abandoning focus is granted; also runs on audio focus loss. It records the
     * uptime for contiuePlayStory and stops the timer loop.
     */
    public void pauseStory() {
        if (giveUpAudioFocus()) {
            if (mPlayer != null) {
                mPlayer.pause();
                bPlayerPause = true;
                mPlayDelay = SystemClock.uptimeMillis();
                mHandler.removeCallbacks(mUpdateTimer);
                updatePlayButton(STATE_PLAY_PAUSE);
            }
        }
    }

    /**
     * The text uses the clock's elapsed seconds. The bar uses max * seconds / mAudioTime, with
     * seconds replaced by mAudioTime when slower is true or the clip is 1 s long, which fills the
     * bar. For example, 15 s of a 30 s clip with max 100 gives 50. With slower false it schedules
     * the next refresh.
     */
    public void updatePlayTimerView(boolean slower) {
        int seconds = getProgress();
        long secondCounter = seconds;
        long minuteCounter = 0;
        long hourCounter = 0;

        seconds = slower || (mAudioTime == 1) ? mAudioTime : seconds;

        // convert seconds into hh:mm:ss format

        if (secondCounter > 59) {
            minuteCounter = (secondCounter / 60);
            secondCounter = (secondCounter % 60);
        }
        if (minuteCounter > 59) {
            hourCounter = (minuteCounter / 60);
            minuteCounter = (minuteCounter % 60);
        }

        String timeString = String.format(mTimerFormat, hourCounter, minuteCounter, secondCounter);

        mPlayTime.setText(timeString);
        int progress = (mAudioTime == 0) ? 0 : mPlayProgess.getMax() * seconds / (mAudioTime);
        mPlayProgess.setProgress(progress);

        if (!slower) {
            mHandler.postDelayed(mUpdateTimer, 200);
        }
    }


    /**
     * Whole seconds since mSampleStart, truncated, so 2999 ms gives 2.
     */
    public int getProgress() {
        long t = System.currentTimeMillis();
        return (int) ((t - mSampleStart) / 1000);
    }

    /**
     * STATE_PLAYING selects one drawable; pause, stop and any other value select the other.
     */
    public void updatePlayButton(int state) {
        if (mPlayButton != null) {
            if (state == STATE_PLAY_PAUSE) {
                mPlayButton.setImageResource(R.drawable.recorder_play_pause);

            } else if (state == STATE_PLAYING) {
                mPlayButton.setImageResource(R.drawable.recorder_play_button);
            } else {
                mPlayButton.setImageResource(R.drawable.recorder_play_pause);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mHandler.removeCallbacks(mUpdateTimer);
        updatePlayButton(STATE_PLAY_STOP);
    }

    /**
     * Moves the start forward by the pause length in milliseconds.
     */
    private void setPauseTime(long pauseTime) {
        mSampleStart += pauseTime;
    }

    /**
     * Dismisses the dialog only while it is showing, then drops the reference.
     */
    public void hideProgessDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Shows a progress dialog with an empty title and the save-in-progress message.
     */
    public void showSaveStoryDialog() {
        LogUtils.getInst().logD(TAG, "showSaveStoryDialog");
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.save_story_processing));
    }


    public void setPlayDeal(PlayDeal playDeal) {
        this.playDeal = playDeal;
    }

    /**
     * The argument must not be null because equals is called on it. record hides the re-upload
     * button and its divider, upload hides the re-record pair, and all leaves both visible.
     */
    public void setDataSourseType(DataSourseType dataSourseType) {
        this.dataSourseType = dataSourseType;
        if (dataSourseType.equals(DataSourseType.record)) {
            mReUploadButton.setVisibility(GONE);
            reUploadSplit.setVisibility(GONE);
        } else if (dataSourseType.equals(DataSourseType.upload)) {
            mReRecordButton.setVisibility(GONE);
            reRecordSplit.setVisibility(GONE);
        }
    }

    /**
     * 在设置播放源的时候初始化播放
     */
    public void setDataUrl(String dataUrl) {
        // Rebuilds the player each time; call again after stopStory or a player error, since both
        // leave mPlayer null.
        this.dataUrl = dataUrl;
        initOrigPlay();
    }

    /**
     * Requests focus only when the cached state is not GAIN. The state becomes GAIN whether or not
     * the request was granted, so later calls return true without asking until giveUpAudioFocus
     * resets it.
     */
    private boolean tryToGainAudioFocus() {
        boolean gainfous = true;
        if (mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
            gainfous = (mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
        }

        return gainfous;
    }

    /**
     * Resets the cached state to -1 in both branches and returns whether the abandon was granted;
     * callers pause or stop only on true.
     */
    private boolean giveUpAudioFocus() {
        boolean dropfous = true;
        dropfous = (mAudioManager.abandonAudioFocus(this)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        if (dropfous) {
            mAudioFocusState = -1;
        } else {
            mAudioFocusState = -1;
        }
        return dropfous;
    }

    /**
     * Hides the re-record button together with its divider.
     */
    public void hideReRecording() {
        mReRecordButton.setVisibility(GONE);
        reRecordSplit.setVisibility(GONE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.stop();
        mp.release();
        mPlayer = null;
        return false;
    }
}
