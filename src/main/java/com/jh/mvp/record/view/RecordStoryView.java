/*
 * A compound view for recording a story, with a pause/resume toggle, a stop button, an
 * elapsed-time text and a volume icon. initRecoder must run before startRecoder; it creates a
 * Recorder whose volume callback swaps the volume drawable and a CallTimer whose ticks update the
 * text and mRecordSeconds. startRecoder checks free external storage, gains audio focus and
 * records into a timestamp-named file in the record directory. Pausing and resuming toggle the
 * Recorder and hand the pause length to the timer. Stop requires at least RECORD_MIN_LENGTH
 * seconds, encodes the recording to an .mp3 beside it, deletes the raw file when encoding
 * initialises, and passes the final path to RecordDeal.stop.
 */
package com.jh.mvp.record.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.bbstory.recorder.encode.EnCode;
import com.jh.bbstory.recorder.media.Recorder;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.CallTimer;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordStoryView extends LinearLayout implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener, CallTimer.OnTickListener {
    private static final String TAG = "RecordStoryView";

    //录制音频时，最少需要的可用空间
    private long RECORD_AVALIABLE_BYTES = 100 * 1024 * 1024;
    private long MP3_AVALIABLE_BYTES = 10 * 1024 * 1024;
    private ImageView mRecordPauseRecorder;
    private TextView mRecordTime;
    private RecordDeal recordDeal;
    private Context mContext;
    private AudioManager mAudioManager;

    /**
     * AUDIOFOCUS_GAIN after a focus request and -1 after abandoning; it stays GAIN when
     * audioChange pauses on focus loss.
     */
    private int mAudioFocusState = -1;
    private Recorder mRecorder;
    private String mTimerFormat;
    private int mSoundEffectType = 0;
    private String mRecordName;
    /**
     * Directory on external storage holding both the raw recording and its .mp3; static, so it is
     * resolved once when the class loads.
     */
    private static final File RECORD_MP3_FILE = new File(Environment.getExternalStorageDirectory() + "/com.jh.mvp/" + "record");
    private EnCode mEnCode;
    /**
     * Latest elapsed seconds from timer ticks, reset to 0 by initRecoder; onClick checks it before
     * allowing a stop.
     */
    private long mRecordSeconds = 0;
    /**
     * Uptime at pause, turned into the pause length on resume.
     */
    private long mDelay;
    private ImageView mStopRecorder;
    private ImageView mRecordVolume;
    private CallTimer mCallTimer;

    /**
     * Shortest recording, in seconds, that the stop button accepts.
     */
    private static final int RECORD_MIN_LENGTH = 10;
    private static final int RECORD_MAX_LENGTH = 15;
    /**
     * Path of the current recording: the raw file first, then the .mp3 once encoding initialises.
     */
    private String fileUrl;

    /**
     * 录制音频的各种动作，主要有开始、暂停和停止
     */
    public static interface RecordDeal {
        void start();

        void pause();

        void stop(String path);
    }


    public RecordStoryView(Context context) {
        super(context);
        mContext = context;
        intiView();
    }

    public RecordStoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        intiView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecordStoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        intiView();
    }

    private void intiView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.record_story, null);

        mRecordPauseRecorder = (ImageView) contentView.findViewById(R.id.recorder_pause);
        mStopRecorder = (ImageView) contentView.findViewById(R.id.recorder_stop);
        mRecordTime = (TextView) contentView.findViewById(R.id.record_time);
        mRecordVolume = (ImageView) contentView.findViewById(R.id.volume);

        mRecordPauseRecorder.setOnClickListener(this);
        mStopRecorder.setOnClickListener(this);

        this.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        Resources res = mContext.getResources();
        mTimerFormat = res.getString(R.string.timer_format);
    }

    /**
     * Must run before startRecoder or pauseRecoder, which use mRecorder and mCallTimer without
     * null checks; after stopRecoder nulls the recorder, call it again before recording.
     */
    public void initRecoder() {
        mRecordSeconds = 0;

        if (mRecorder != null) {
            mRecorder = null;
        }
        mRecorder = new Recorder(mContext);
        mRecorder.setVolumeChange(new Recorder.VolumeChange() {
            @Override
            public void update(float volume) {
                updateVolume(volume);
            }
        });
        initCallTimer();
    }

    private void initCallTimer() {
        if (mCallTimer != null) {
            mCallTimer = null;
        }
        mCallTimer = new CallTimer(this);
        mCallTimer.init();
    }

    /**
     * Maps volume to one of five icons in bands of 70: 100 gives sound2 and 300 or more gives
     * sound5.
     */
    private void updateVolume(float volume) {
        if (volume < 70.0f) {
            mRecordVolume.setImageResource(R.drawable.sound1);
        } else if (volume < 140.0f) {
            mRecordVolume.setImageResource(R.drawable.sound2);
        } else if (volume < 210.0f) {
            mRecordVolume.setImageResource(R.drawable.sound3);
        } else if (volume < 280.0f) {
            mRecordVolume.setImageResource(R.drawable.sound4);
        } else {
            mRecordVolume.setImageResource(R.drawable.sound5);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getRecordFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'ITOLD'_yyyyMMdd_HHmmss");
        return dateFormat.format(date);
    }

    @Override
    public void onClick(View view) {
        // Stop at 0 seconds shows the no-recording toast and at 1 to 9 seconds the too-short
        // toast; both return with recording still running.
        if (view.getId() == R.id.recorder_pause) {
            pauseRecoder();
        } else if (view.getId() == R.id.recorder_stop) {
            if (mRecordSeconds == 0) {
                Toast.makeText(mContext, R.string.story_save_error_norecord, Toast.LENGTH_SHORT).show();
                return;
            } else if (mRecordSeconds < RECORD_MIN_LENGTH) {
                Toast.makeText(mContext, R.string.story_save_error_short, Toast.LENGTH_SHORT).show();
                return;
            }
            stopRecoder();
            File mp3File = new File(RECORD_MP3_FILE, mRecordName + ".mp3");
            // A repeated stop after encoding finds fileUrl already pointing at the .mp3 and
            // returns without encoding or notifying again.
            if (mp3File.getAbsolutePath().equals(fileUrl)) {
                return;
            }
            mEnCode = new EnCode(new File(fileUrl), mp3File);
            // If initialisation fails, the raw file is kept and its path is what recordDeal
            // receives; cleanUp runs either way.
            if (mEnCode.initialize()) {
                mEnCode.encode();
                new File(fileUrl).delete();
                fileUrl = mp3File.getAbsolutePath();
            }
            mEnCode.cleanUp();
            if (recordDeal != null) {
                recordDeal.stop(fileUrl);
            }
        }
    }

    /**
     * Needs at least RECORD_AVALIABLE_BYTES, 104857600 bytes, free on external storage; otherwise
     * it shows a toast, sets the paused icon and starts nothing.
     */
    public void startRecoder() {
        File file = Environment.getExternalStorageDirectory();
        long extSdAvailSize = Helpers.getAvailableBytes(file);
        if (extSdAvailSize < RECORD_AVALIABLE_BYTES) {
            Toast.makeText(mContext, R.string.record_check, Toast.LENGTH_SHORT).show();
            mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_pause);
            return;
        }

        if (tryToGainAudioFocus()) {
            mRecordName = getRecordFileName();
            // mkdirs also creates any missing parent directories.
            RECORD_MP3_FILE.mkdirs();
            File storyFile = new File(RECORD_MP3_FILE, mRecordName);
            fileUrl = storyFile.getAbsolutePath();
            mRecorder.startRecord(storyFile);
            mCallTimer.periodicUpdateTimer();
            mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_button);
        }
    }

    /**
     * Toggles the recorder first and then reads its state to see which way it went. If the
     * matching focus call fails, it toggles back so the recorder and the icon agree.
     */
    public void pauseRecoder() {
        mRecorder.pauseRecorder();

        if (mRecorder.isRecordPause()) {
            if (giveUpAudioFocus()) {
                mCallTimer.cancelTimer();
                mDelay = SystemClock.uptimeMillis();
                mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_pause);
            } else {
                mRecorder.pauseRecorder();
            }
        } else {
            if (tryToGainAudioFocus()) {
                // Paused at uptime 50000 and resumed at 54000 gives 4000 ms, which is passed to
                // the timer.
                mDelay = SystemClock.uptimeMillis() - mDelay;
                mCallTimer.resetStartCallTime(mDelay);
                mCallTimer.periodicUpdateTimer();
                mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_button);
            } else {
                mRecorder.pauseRecorder();
            }
        }
    }

    public void stopRecoder() {
        // Acts only when abandoning focus is granted. It nulls mRecorder, so initRecoder must run
        // before another recording.
        if (giveUpAudioFocus()) {
            if (mRecorder != null) {
                mRecorder.stopRecord();
                mRecorder = null;
            }
            if (mCallTimer != null) {
                mCallTimer.cancelTimer();
            }
            if (mRecordPauseRecorder != null) {
                mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_pause);
            }
        }
    }

    /**
     * True only while recording and not paused.
     */
    public boolean isRecording() {
        if (mRecorder != null) {
            return (mRecorder.isRecording() && !mRecorder.isRecordPause());
        }
        return false;
    }

    private boolean giveUpAudioFocus() {
        // Resets the cached state to -1 in both branches and returns whether the abandon was
        // granted.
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

    private boolean tryToGainAudioFocus() {
        // Requests focus only when the cached state is not GAIN, and sets it to GAIN even when the
        // request is denied.
        boolean gainfous = true;
        if (mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
            gainfous = (mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
        }

        return gainfous;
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
        // Does the same as the pause branch of pauseRecoder but keeps the cached focus state.
        // Because the state stays GAIN, the next resume's tryToGainAudioFocus returns true without
        // a new request.
        if (isRecording()) {
            mRecorder.pauseRecorder();
            mCallTimer.cancelTimer();
            mDelay = SystemClock.uptimeMillis();
            mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_pause);
        }
    }

    @Override
    public void onTickForCallTimeElapsed(long timeElapsed) {
        if (timeElapsed >= 0) {
            long chronometerSeconds = (int) timeElapsed;

            long secondCounter = chronometerSeconds;
            long minuteCounter = 0;
            long hourCounter = 0;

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

            mRecordTime.setText(timeString);

            mRecordSeconds = chronometerSeconds;
        }
    }

    public void setRecordDeal(RecordDeal recordDeal) {
        this.recordDeal = recordDeal;
    }

    /**
     * Returns the last tick's elapsed seconds, or 0 after initRecoder.
     */
    public long getmRecordSeconds() {
        return mRecordSeconds;
    }
}
