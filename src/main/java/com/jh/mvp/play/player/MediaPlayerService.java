/*
 * Plays one audio URL at a time through a single MediaPlayer inside an Android Service. Requests
 * arrive as start intents (play, pause, toggle, stop, seek), as broadcasts from the notification
 * buttons and as audio-focus callbacks. State moves Stopped → Preparing (play, prepareAsync) →
 * Playing (onPrepared) ↔ Paused, and returns to Stopped on stop or error; each change is sent as a
 * local broadcast by notifyPlayState. While playing, a PlayingThread broadcasts position, duration
 * and buffer percent every 500 ms, sharing a ReentrantLock with player release. Seeks wait in
 * mSeekPos until the buffered length mBufLen covers them.
 */
package com.jh.mvp.play.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.jh.common.app.application.AppSystem;
import com.jh.common.appmanager.AppManager;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.entity.AudioPlayStoryDTO;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnBufferingUpdateListener, PlayController.OnPlayStateListener {
    private static final String TAG = "MediaPlayerService";
    /**
     * Replaced in onCreate by a number derived from the package name, and used for every notify,
     * cancel and startForeground call.
     */
    public int NOTIFICATION_ID = 1;
    
    /**
     * These action strings get the package name appended, both when registered in onCreate and
     * when the notification buttons are built, so each app's receiver matches only its own
     * buttons.
     */
    public static final String NOTIFYITION_PLAY_ACTION = "notifytion_play_action";
	public static final String NOTIFYITION_NEXT_ACTION = "notifytion_next_action";
	public static final String NOTIFYITION_CLOSE_ACTION = "notifytion_close_action";

    public static final String PLAY_TIME = "mplaytime";
    public static final String TOTAL_TIME = "mtotaltime";
    
    private MediaPlayer mPlayer = null;

    /**
     * Set only after setDataSource succeeds in play, and cleared on reset or release; position,
     * duration and processSeekRequest check it before touching mPlayer.
     */
    private boolean isPlayerInitialized;

    private Notification mNotification = null;

    private NotificationManager mNotificationManager;

    private AudioManager mAudioManager;

    // 当前的Audio Focus状态
    private int mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
    // Duck的时候使用的音量值
    public static final float DUCK_VOLUME = 0.1f;
    // 发送的Broacast Intent中表示播放状态的字段
    public final static String EXTRA_STATE = "state";

    public final static String EXTRA_IN_URI = "uri";

    public final static String EXTRA_IN_TITLE = "title";
    
    /**
     * Carries a long in ACTION_PLAYING broadcasts, but an ACTION_SEEK request is read with
     * getIntExtra, so a seek request must put an int.
     */
    public final static String EXTRA_POSITION = "position";

    public final static String EXTRA_DURATION = "duration";
    
    /**
     * Buffered amount as a 0–100 percentage, taken from onBufferingUpdate or forced to 100 for
     * local files.
     */
    public final static String EXTRA_BUFFERED = "buffered";
    
    /** 
     * Player的播放状态 
     *  
     * */
    public enum State {
        /**
         * Also the initial state, and the state play() resets to before it prepares a new source.
         */
        Stopped,    
        Preparing,  
        Playing,    
        Paused       
    };

    /**
     * PLAY, PAUSE, STOP, SEEK and TOGGLE_PLAYBACK are handled in onStartCommand; PLAYING,
     * PLAY_STATECHANGED, PLAY_COMPLETED and PLAY_ERROR are sent out through LocalBroadcastManager;
     * VIEW is the default notification tap action.
     */
    public static final String ACTION_PLAY = "com.jh.bbstory.player.action.PLAY";
    public static final String ACTION_PAUSE = "com.jh.bbstory.player.action.PAUSE";
    public static final String ACTION_STOP = "com.jh.bbstory.player.action.STOP";
    public static final String ACTION_SEEK = "com.jh.bbstory.player.action.SEEK";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.jh.bbstory.player.action.TOGGLE_PLAYBACK";
    public static final String ACTION_VIEW = "com.jh.bbstory.player.action.VIEW";
    /**
     * Sent every 500 ms by PlayingThread with position, duration and buffered percent.
     */
    public static final String ACTION_PLAYING = "com.jh.bbstory.player.action.PLAYING";
    public static final String ACTION_PLAY_STATECHANGED = "com.jh.bbstory.player.action.PLAY_STATECHANGED";
    public static final String ACTION_PLAY_COMPLETED = "com.jh.bbstory.player.action.PLAY_COMPLETED";
    public static final String ACTION_PLAY_ERROR = "com.jh.bbstory.player.action.PLAY_ERROR";
    
    /**
     * Extra added to each notification button intent, filled from AppSystem's app id.
     */
    public static final String APPID = "appId";

    
    // 当前播放的歌曲的标题 对于radia则是电台的名称
    private String mSongTitle = "";
    // 当前播放的歌曲的地址 对于radia则是电台播放的地址
    private String mSongUrl = "";
    // 当前是streaming还是从文件播放？
    private boolean mIsStreaming = false;
    // 如果正在retrieve一个PrepareAsync的资源,那么一旦准备好就马上开始播放
    private boolean mStartPlayingAfterRetrieve = false;

    /**
     * Only http, https and ftp count as streaming, which decides whether the Wifi lock is held;
     * every other scheme, including none, is treated as local.
     */
    private static final String PROTOCOL_HTTP = "http";
    private static final String PROTOCOL_HTTPS = "https";
    private static final String PROTOCOL_FTP = "ftp";
    private static final String PROTOCOL_FILE = "file";
    private static final String PROTOCOL_ASSETS = "assets";
    private static final String PROTOCOL_RAW = "raw";

    /**
     * Intent action that setUpAsForeground opens when the foreground notification is tapped; when
     * it is null, both notification methods return without posting.
     */
    private static String mReviewAction = MediaPlayerService.ACTION_VIEW;
    /**
     * Static so that getPlayState can be read without a service instance; written by every state
     * transition.
     */
    private static State mState = State.Stopped;
    /**
     * Milliseconds of media buffered, computed as duration × percent / 100; seekToInner holds back
     * any seek target beyond it.
     */
    private volatile int mBufLen = 0;

    /**
     * Resource ids injected through the static setters; 0 means unset and makes updateNotification
     * and setUpAsForeground return early. mStatusTextId's string is prefixed to the song title in
     * the notification text.
     */
    private static int mStatusTextId = 0;
    private static int mContextTextId = 0;
    private static int mIconDrawableId = 0;

    /**
     * Registered with AudioManager as the media-button receiver whenever focus is requested, and
     * unregistered in giveUpAudioFocus.
     */
    private ComponentName mMediaButtonReceiverComponent;

    /**
     * Reset to 0 each time a player is set up.
     */
    private int mBufferedPercent;
    /**
     * Guards PlayingThread's stop flag and its broadcast step, and also the player release in
     * relaxResources, so the thread never reads position or duration from a player that is being
     * released.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private PlayingThread mPlayingThread;
    /**
     * Progress ticker: each pass sleeps 500 ms, then, holding the lock, exits if told to stop or
     * if the service state is Stopped; otherwise it broadcasts ACTION_PLAYING. Interrupting it
     * does not end the loop; only the flag or the Stopped state does.
     */
    class PlayingThread extends Thread{
    	private static final int SLEEP = 500;
    	/**
    	 * Written only under the service lock, which the run loop also holds while reading it.
    	 */
    	private boolean stop = false;
    	public void setStoped(boolean stop) {
    		MediaPlayerService.this.lock.lock();
			this.stop = stop;
    		MediaPlayerService.this.lock.unlock();
    	}
    	public void run() {
    		super.run();
    		while(true) {
				try {
					Thread.sleep(SLEEP);
				} catch(InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					lock.lock();
					if (stop) {
						return;
			        }
					if (mState == MediaPlayerService.State.Stopped) {
						return;
					}
					// A pending seek target is reported in place of the real position, so
					// listeners see the requested point while the seek waits for buffering. For
					// example, with mSeekPos 30000 and the player at 12000, 30000 is broadcast.
					long position = mSeekPos>0?mSeekPos:position();

					Intent intent = new Intent(ACTION_PLAYING);
					intent.putExtra(EXTRA_POSITION, position);
					intent.putExtra(EXTRA_DURATION, duration());
					intent.putExtra(EXTRA_BUFFERED, mBufferedPercent);
					
					mLocalBroadcastManager.sendBroadcast(intent);
				} finally {
					lock.unlock();
				}
			}
    	}
    }
    
    /**
     * A positive id must be set here and in setContextTextId before any notification is shown.
     */
    public static void setStatusTextId(int id) {
    	mStatusTextId = id;
    }
    
    public static void setContextTextId(int id) {
    	mContextTextId = id;
    }

    public static void seticonDrawableId(int id) {
    	mIconDrawableId = id;
    }
    
    public static void setReviewAction(String action) {
    	mReviewAction = action;
    }
    
    public static State getPlayState() {
    	return mState;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service is used only through start intents.
        return null;
    }

    // Playback 的位置（ms）,当seek一个播放中的文件的时候 seek不知道在什么时候会完成并把播放点移动到想要的值
    // 因此使用这个值.
    private volatile int mSeekPos = -1;
    /**
     * Filled lazily from app_name and from either the injected icon or the launcher icon, the
     * first time a notification is prepared.
     */
    private String notifyTitle;
    private int notifyIcon;
    private PendingIntent notifyPendingIntent;
	/**
	 * Built once and reused, so later updates only swap the play icon, description and time.
	 */
	private RemoteViews notifyRemoteViews;
	private SMSIntentReceiver receiver;
	private PlayReceiver mPlayReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * On the first call this creates the player with a partial wake lock and this service as every
     * listener. On later calls it stops the progress thread and stops and resets the existing
     * player so it can take a new data source. play() releases and nulls the player first, so on
     * that path a new player is always created.
     */
    void createMediaPlayerIfNeeded() {
    	mBufferedPercent = 0;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnSeekCompleteListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
        } else {
        	if (mPlayingThread != null) {
        		mPlayingThread.setStoped(true);
        		mPlayingThread = null;
        	}
            mPlayer.stop();
            mPlayer.reset();
            isPlayerInitialized = false;
        }
    }

    /** 根据当前的Audio Focus状态设置音量并开始播放. */
    void configAndStartMediaPlayer() {
    	//-1:失去音频焦点，并不会很快再次获得  -2:暂时失去AudioFocus
        if (mAudioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || mAudioFocusState == AudioManager.AUDIOFOCUS_LOSS) {
            // On a lost focus this only pauses the player; mState is left as it was.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            return;
        } else if (mAudioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        	//-3：暂时失去AudioFocus，但是可以继续播放，不过要在降低音量
            mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        else
            mPlayer.setVolume(1.0f, 1.0f); 

        // Starts the player only when no seek is pending; with a pending seek, seekToInner starts
        // playback once the target is buffered. The progress thread is replaced on every start.
        if (!mPlayer.isPlaying()) {
        	if (mSeekPos == -1) {
        		mPlayer.start();
        	}
        	if (mPlayingThread != null) {
        		mPlayingThread.setStoped(true);
        	}
        	mPlayingThread = new PlayingThread();
        	mPlayingThread.start();
        }
        

        // A song URL whose path lies under external storage is treated as fully buffered, so any
        // pending seek applies at once. For a 180000 ms file, mBufLen becomes 180000 and a pending
        // seek to 90000 passes the check in seekToInner.
        if (!TextUtils.isEmpty(mSongUrl)) {
			Uri uri = Uri.parse(mSongUrl + ".mp3");
			String path = uri.getPath();
			File sdcard = Environment.getExternalStorageDirectory();
			if (path != null
					&& path.startsWith(sdcard.getPath())) {
				mBufferedPercent = 100;
				mBufLen = (int) duration();
				seekToInner();
			}
		}
    }
    
    /**
     * 矫正Resource. 基于当前的状态,释放我们不需要的Resource.
     * @param releaseMediaPlayer 指示我们是否希望释放MediaPlayer资源.
     */
    void relaxResources(boolean releaseMediaPlayer, boolean isFromNotify) {
        // stop being a foreground service
    	if (!isFromNotify) {
    		// Calls that come from a notification button keep the service in the foreground.
    		stopForeground(true);
    	}
        // stop and release the Media Player, if it's available
        lock.lock();
        try {
            // Released under the lock so that PlayingThread, which holds the same lock while
            // calling position() and duration(), never sees a half-released player.
            if (releaseMediaPlayer && mPlayer != null) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
                isPlayerInitialized = false;
            }
        } finally {
            lock.unlock();
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) {
        	mWifiLock.release();
        }
    }

    /**
     * Drops any current player, then builds a new one, sets the data source and calls prepareAsync
     * in the Preparing state; onPrepared completes the start. An empty URL throws an IOException
     * that is caught here, leaving the state Stopped with no player and sending no broadcast.
     */
    private void play(boolean isFromNotify) {
    	// 开始播放歌曲,首先停止之前的播放，并重新设置MediaPlayer
        mState = State.Stopped;
        relaxResources(true, isFromNotify);
        try {
            if (TextUtils.isEmpty(mSongUrl)) {
                // 没有播放地址,放弃本次播放
                throw new IOException();
            }
            Uri uri = Uri.parse(mSongUrl);
            String scheme = uri.getScheme();
            // The scheme only chooses the streaming flag, which controls the Wifi lock further
            // down.
            if (PROTOCOL_HTTP.equals(scheme)
                    || PROTOCOL_HTTPS.equals(scheme)
                    || PROTOCOL_FTP.equals(scheme)) {
                //this is streaming
                mIsStreaming = true;
            } else if (PROTOCOL_FILE.equals(scheme)) {
                mIsStreaming = false;
            } else if (PROTOCOL_ASSETS.equals(scheme)) {
                mIsStreaming = false;
            } else if (PROTOCOL_RAW.equals(scheme)) {
                mIsStreaming = false;
            } else {
                //this is local file
                mIsStreaming = false;
            }
            
            
            createMediaPlayerIfNeeded();

            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            String playstr = uri.toString();
			if (playstr.startsWith("file://")) {
				playstr = playstr.substring("file://".length());
			}
            mPlayer.setDataSource(playstr);
            // Set only after setDataSource returns, so a failing data source leaves the flag
            // false.
            isPlayerInitialized = true;

            // 开始准备 preparation - MediaPlayer将会调用onPrepared()
            mState = State.Preparing;

            if (!isFromNotify) {
            	setUpAsForeground();
            }

            // starts preparing the media player in the background. When it's done, it will call
            // our OnPreparedListener (that is, the onPrepared() method on this class, since we set
            // the listener to 'this').
            //
            // Until the media player is prepared, we *cannot* call start() on it!
            mPlayer.prepareAsync();
            
            // Broadcasts the Preparing state right after preparation begins.
            notifyPlayState();

            // If we are streaming from the internet, we want to hold a
            // Wifi lock, which prevents the Wifi radio from going to
            // sleep while the song is playing. If, on the other hand,
            // we are no longer streaming, then we want to release the
            // wifi lock (if we were holding it before.)
            if (mIsStreaming) {
                mWifiLock.acquire();
            } else if (mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        } catch (IOException ex) {
        	ex.printStackTrace();
        } 
    }

    /**
     * Creates the Wifi lock, the AudioManager and the LocalBroadcastManager that the other methods
     * use without null checks, so those methods depend on this having run. It also resets the
     * sleep timer, subscribes to PlayController state and registers both receivers.
     */
    @Override
    public void onCreate() {
    	//0.1 关闭计时器
    	clearTimer();
    	//0.2注册监听
    	PlayController.getInstance().addPlayStateListener(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mMediaButtonReceiverComponent = new ComponentName(getApplicationContext(), MusicIntentReceiver.class);
        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        
        // For example, the letters "ab" would give 1 + 2 = 3.
        NOTIFICATION_ID = letterToNum(getPackageName());
        
        //0.3 监听收到的短信
		IntentFilter filter = new IntentFilter();
		// The SMS receiver is registered here and unregistered in onDestroy.
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		receiver = new SMSIntentReceiver();
		registerReceiver(receiver, filter);
		
		mPlayReceiver = new PlayReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		// The same package-suffixed actions that updateNotification puts on the notification
		// buttons.
		mIntentFilter.addAction(NOTIFYITION_PLAY_ACTION + getPackageName());
		mIntentFilter.addAction(NOTIFYITION_NEXT_ACTION + getPackageName());
		mIntentFilter.addAction(NOTIFYITION_CLOSE_ACTION + getPackageName());
		registerReceiver(mPlayReceiver, mIntentFilter);
        
        if (TextUtils.isEmpty(notifyTitle)) {
            notifyTitle = getString(R.string.app_name);
            notifyIcon = mIconDrawableId > 0? mIconDrawableId : R.drawable.ic_launcher;
		}
        String text = getString(MediaPlayerService.mStatusTextId) + mSongTitle;
        // An initial ongoing notification; setUpAsForeground replaces it with a new one each time
        // it runs.
        mNotification = new Notification(notifyIcon, notifyTitle, System.currentTimeMillis());
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
    }
    
	/**
	 * Sums each byte of the platform-encoded string minus 96, so a lowercase ASCII letter adds its
	 * alphabet position: 'a' adds 1 and 'z' adds 26. Different strings can give the same sum.
	 */
	private int letterToNum(String str) {
		int temp = 0;
		for (byte b : str.getBytes()) {
			temp += b-96;
		}
		return temp;
	}
	
    /**
     * Cancels PlayController's play count and timer, and stores has_timer false so that the saved
     * flag matches the cancelled timers.
     */
    private void clearTimer() {
    	PlayController.getInstance().cancelPlayCount();
    	PlayController.getInstance().cancelPlayTimer();
		SharedPreferences timerPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = timerPreferences.edit();
		edit.putBoolean("has_timer", false);
		edit.commit();
	}

	@Override
    public void onDestroy() {
    	// Unsubscribes first so that no state callback updates the notification after it is
    	// cancelled.
    	PlayController.getInstance().removePlayStateListener(this);
        // Service is being killed, so make sure we release our resources
        mNotificationManager.cancel(NOTIFICATION_ID);
        mState = State.Stopped;
        
        if (mPlayingThread != null) {
        	// Stops the progress thread before the player is released below.
        	mPlayingThread.setStoped(true);
        }
        
        if (receiver != null) {
        	unregisterReceiver(receiver);
        }
        if (mPlayReceiver != null) {
        	unregisterReceiver(mPlayReceiver);
		}
        
        relaxResources(true, false);
        giveUpAudioFocus();
    }
    
    /**
     * Handles the notification button broadcasts. Actions are matched with the package suffix, and
     * state changes go through PlayController rather than the service's own methods.
     */
    class PlayReceiver extends BroadcastReceiver {
    	
    	private SharedPreferences timerPreferences;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				PlayController mPlayController = PlayController.getInstance();
				if (mPlayController == null) {
					return;
				}
				//notifyControler
				if (intent.getAction().equals(NOTIFYITION_CLOSE_ACTION + getPackageName())) {
					processStopRequest();
					mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancelAll();
					
					AppManager.getInstance().exitApp(AppSystem.getInstance().getContext());
					System.exit(0);
					
				} else if (intent.getAction().equals(NOTIFYITION_PLAY_ACTION + getPackageName())) {
					// Only the play button intent built in updateNotification sets isFromNotify;
					// then the press toggles playback through PlayController. Without the extra,
					// only the button icon is set to match the current state. The changed views
					// appear once the notification is next posted.
					boolean isFromNotify = intent.getBooleanExtra("isFromNotify", false);
					if (mPlayController.getPlayState() == State.Playing) {
						if (isFromNotify) {
							mPlayController.pause(true);
							// Only layouts built on SDK levels above 11 have the play, next and
							// close buttons.
							if (Integer.valueOf(android.os.Build.VERSION.SDK) > 11 && notifyRemoteViews != null) {
								notifyRemoteViews.setImageViewResource(R.id.play, R.drawable.play);
							}
						} else {
							if (Integer.valueOf(android.os.Build.VERSION.SDK) > 11 && notifyRemoteViews != null) {
								notifyRemoteViews.setImageViewResource(R.id.play, R.drawable.pause_play_selector);
							}
						}
					} else {
						if (isFromNotify) {
							mPlayController.play(true);
							if (Integer.valueOf(android.os.Build.VERSION.SDK) > 11 && notifyRemoteViews != null) {
								notifyRemoteViews.setImageViewResource(R.id.play, R.drawable.pause_play_selector);
							}
						} else {
							if (Integer.valueOf(android.os.Build.VERSION.SDK) > 11 && notifyRemoteViews != null) {
								notifyRemoteViews.setImageViewResource(R.id.play, R.drawable.play);
							}
						}
					}
				} else if (intent.getAction().equals(NOTIFYITION_NEXT_ACTION + getPackageName())) {
					// After skipping ahead, the icon is set to pause only when PlayController
					// reports Playing.
					mPlayController.next(true);
					if (mPlayController.getPlayState().equals(State.Playing)) {
						if (Integer.valueOf(android.os.Build.VERSION.SDK) > 11 && notifyRemoteViews != null) {
							notifyRemoteViews.setImageViewResource(R.id.play, R.drawable.pause_play_selector);
						}
					}
				}
			}
		}
		
	    /**
	     * Writes the same has_timer key that clearTimer resets.
	     */
	    private void setTimerSp(boolean isChecked) {
			if (timerPreferences == null) {
				timerPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			}
			SharedPreferences.Editor edit = timerPreferences.edit();
			edit.putBoolean("has_timer", isChecked);
			edit.commit();
		}
		
	}

    /**
     * Dispatches on the intent action; any other action is ignored. START_NOT_STICKY means the
     * system does not restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals(ACTION_TOGGLE_PLAYBACK))
        {
            processTogglePlaybackRequest();
            //为了让播放器暂停音频播放,直接调用giveupAudioFocusInner(而不是调用giveupAudioFocus())
            giveupAudioFocusInner();
        }
        else if (action.equals(ACTION_PLAY))
        {
            String url = intent.getStringExtra(EXTRA_IN_URI);
			String title = intent.getStringExtra(EXTRA_IN_TITLE);
			// isChanged is true only when both the URL and the title are non-empty and the URL
			// differs from the current one. Missing either one keeps the current song, which is
			// then resumed or replayed.
			boolean isChanged = false;
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title))
            {
    			if (!url.equals(mSongUrl)) { 
    				isChanged = true;
    			} else {
    				isChanged = false;
    			}
                mSongUrl = url;
                mSongTitle = title;
            }
            boolean isFromNotify = intent.getBooleanExtra("isFromNotify", false);
            processPlayRequest(isChanged, isFromNotify); 
        }
        else if (action.equals(ACTION_PAUSE))
        {
        	boolean isFromNotify = intent.getBooleanExtra("isFromNotify", false);
            processPauseRequest(isFromNotify);
            //为了让播放器暂停音频播放,直接调用giveupAudioFocusInner(而不是giveUpAudioFocus())
            giveupAudioFocusInner();
        }
        else if (action.equals(ACTION_STOP))
        {
            processStopRequest();
        }
        else if (action.equals(ACTION_SEEK))
        {
            // A missing position extra seeks to 0.
            int seekPos = intent.getIntExtra(EXTRA_POSITION, 0);
            processSeekRequest(seekPos);
        }

        return START_NOT_STICKY; // service被kill后不会重新创建
    }

    /**
     * Paused or Stopped plays, and Preparing or Playing pauses, both as non-notification requests.
     */
    void processTogglePlaybackRequest() {
        if (mState == State.Paused || mState == State.Stopped) {
            processPlayRequest(false, false);
        } else {
            processPauseRequest(false);
        }
    }

    /**
     * With Preparing and the same song, it only sets the auto-start flag. Otherwise audio focus
     * must be granted: a Stopped state or a changed song restarts through play(), and Paused
     * resumes in place. Playing with the same song, or denied focus, does nothing.
     */
    void processPlayRequest(boolean isChanged, boolean isFromNotify) {
        if (mState == State.Preparing && !isChanged) {
            // 如果MediaPlayer正在准备，那么不用做任何事
            // 当播放器准备好之后播放
            mStartPlayingAfterRetrieve = true;
        } else if (tryToGainAudioFocus()) {
            if (mState == State.Stopped || isChanged) {
                // 如果播放停止了 则重新播放
                // 会先停止之前的音频
                play(isFromNotify);
            } else if (mState == State.Paused) {
                // 如果是暂停状态，那么直接播放
                mState = State.Playing;
                if (!isFromNotify) {
                	setUpAsForeground();
                }

                // 更新通知以包括上次的更新.
                updateNotification();
                configAndStartMediaPlayer();
                notifyPlayState();
            }
        }
    }

    /**
     * Only Playing moves to Paused: the player keeps its position and data, and only the Wifi lock
     * and, unless the request came from a notification, the foreground state are released. Stopped
     * and Paused are left unchanged.
     */
    void processPauseRequest(boolean isFromNotify) {

        if (mState == State.Preparing) {
            //如果MediaPlayer正在准备，那么不用做任何事
            //当播放器准备好之后不自动播放
            mStartPlayingAfterRetrieve = false;
        } else if (mState == State.Playing) {
            mState = State.Paused;
            mPlayer.pause();
            //纠正Resources（例如Wifi锁）
            relaxResources(false, isFromNotify);
            notifyPlayState();
        }
    }
    
    /**
     * Ignored until a data source is set. The target is stored and playback paused; seekToInner
     * applies it now if it is buffered, otherwise onBufferingUpdate retries. With 200000 ms at 25%
     * buffered (mBufLen 50000), a seek to 80000 waits until 40%. Passing -1 clears a pending seek.
     */
    void processSeekRequest(int seekPos) {
    	  if (mPlayer != null && isPlayerInitialized) {
    		  mSeekPos = seekPos;
    		  if (mSeekPos != -1) {
			      if (mPlayer.isPlaying()) {
			    	  mPlayer.pause();
			      }
			      seekToInner();
    		  }
          }
	}


    /**
     * Always forces the stop, whatever the current state.
     */
    void processStopRequest() {
    	processStopRequest(true);
    }
    
    /**
     * Without force, only Playing or Paused are stopped; Preparing and Stopped need force.
     */
    void processStopRequest(boolean force) {
        if (mState == State.Playing || mState == State.Paused || force) {
            mState = State.Stopped;
            
            if (mPlayer != null && mPlayer.isPlaying()) {
            	mPlayer.pause();
            }

            if (mPlayingThread != null) {
            	mPlayingThread.setStoped(true);
            }
            
            // 纠正 (例如，WiFi锁)
            relaxResources(true, false);
            giveUpAudioFocus();

            stopSelf();

            // Broadcasts Stopped after stopSelf; the local broadcast manager is still set at this
            // point.
            notifyPlayState();
        }
    }
    
    /**
     * Seek completion is not tracked; seekToInner clears mSeekPos as soon as it issues seekTo.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * Called when MediaPlayer has encountered an error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Treated like a stop without stopSelf: the player and focus are released and listeners
        // get ACTION_PLAY_ERROR with the failing URL. Returning true marks the error as handled,
        // so MediaPlayer does not go on to call onCompletion.
        mState = State.Stopped;
        relaxResources(true, false);
        giveUpAudioFocus();
        
    	mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PLAY_ERROR).putExtra(EXTRA_IN_URI, mSongUrl));
        return true;
    }
    /**
     * Called when media player is done preparing.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
    	// A start position under 20 ms marks PlayController as preparing a new program.
    	int position = mPlayer.getCurrentPosition();
    	int currentPosition = mPlayer.getCurrentPosition();
    	if (position < 20) {
    		//如果播放位置小于20ms  认为是正在准备新的节目
    		PlayController.getInstance().mIsPreparing = true;
    	}
        if (position != currentPosition) {
            processSeekRequest(position);
        }
        // The media player is done preparing. That means we can start playing!
        mState = State.Playing;
        updateNotification();
        configAndStartMediaPlayer();
        
        notifyPlayState();
    }

    /** Called when media player is done playing current song. */
    @Override
    public void onCompletion(MediaPlayer player) {
    	// Moves to Paused rather than Stopped, so the player stays allocated and a later play
    	// request takes the Paused branch of processPlayRequest. It also clears the pending seek
    	// and the buffered length for the next song.
    	mState = State.Paused;
        // 释放AudioFocus
        giveupAudioFocusInner();
        
        mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PLAY_COMPLETED));
        notifyPlayState();
        
        mSeekPos = -1;
        mBufLen = 0;
    }

    /** Called when we receive an audio focus change event. */
    @Override
    public void onAudioFocusChange(int focusChange) {
    	// 如果暂时失去AudioFocus，并会很快再次获得（比如有QQ消息到来），
    	// 必须停止Audio的播放，但是因为可以”短暂“播放，因此在内存中继续保留了
    	// MediaPlayer. 
        if ((AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange)) {
        	Log.i("JHMVPStart",
					"暂时失去Audio Focus，并会很快再次获得");
        	processPauseRequest(true);
            // 为了让播放器暂停音频播放,直接调用giveupAudioFocusInner
        	giveupAudioFocusInner();
        }
        // 已经失去AudioFocus，并且将会持续很长的时间，因此暂停播放
        else if (AudioManager.AUDIOFOCUS_LOSS == focusChange) {
        	Log.i("JHMVPStart",
					"失去了Audio Focus，并将会持续很长的时间");
            processPauseRequest(false);
            // 为了让播放器暂停音频播放,直接调用giveupAudioFocusInner
        	giveupAudioFocusInner();
        }
        // 暂时失去focus但可以Duck时，需要降低音量
        else if (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK == focusChange)
        {
        	Log.i("JHMVPStart",
					"暂时失去AudioFocus，但是可以继续播放，不过要在降低音量。");
            // Re-runs the volume and start logic, which chooses the volume from the stored focus
            // state.
            configAndStartMediaPlayer();
        }
        // 我们获得了AudioFocus
        else if (AudioManager.AUDIOFOCUS_GAIN == focusChange) {
        	Log.i("JHMVPStart",
					"获得了Audio Focus");
        	// On regaining focus, playback resumes without re-posting the foreground notification.
        	processPlayRequest(false, true);
        }
    }
    
    @Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
    	mBufferedPercent = percent;
        long mMediaplayerDuration = (long) duration();
        mBufLen = (int) (mMediaplayerDuration * percent / 100.0);
        seekToInner();
	}

    /**
     * Rebuilds the tap intent to open AudioPlayActivity and refreshes the text and time. Above SDK
     * 11 it wires the three buttons, then reposts the existing notification. Unlike
     * setUpAsForeground, it neither creates a new Notification nor calls startForeground.
     */
    void updateNotification() {
		if (mContextTextId <= 0 || mStatusTextId <= 0 || mReviewAction == null) {
			return;
		}
		LogUtils.getInst().logD("MediaPlayerService", "updateNotification");
		if (TextUtils.isEmpty(notifyTitle)) {
			notifyTitle = getString(R.string.app_name);
			notifyIcon = mIconDrawableId > 0 ? mIconDrawableId : R.drawable.ic_launcher;
		}
		
		String text = getString(MediaPlayerService.mStatusTextId) + mSongTitle;
		
		notifyPendingIntent = null;
		if (notifyPendingIntent == null) {
			Intent intent = new Intent(this, AudioPlayActivity.class);
			
			intent.putExtra("comeFromNotify", 0);
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			PlayControllerDTO playStory = PlayController.getInstance().getCurrentPlayStory();
			// For an audit story, a copy of its fields travels to the activity as a serializable
			// extra, together with comFrom 2.
			if(playStory != null && playStory.isAuditStory()){
				Bundle bunder = null;
				AudioPlayStoryDTO story = new AudioPlayStoryDTO();
				story.setId(playStory.getId());
				story.setName(playStory.getName());
				story.setCoverUrl(playStory.getCoverUrl());
				story.setMediaUrl(playStory.getMediaUrl());
				story.setHtml(playStory.getHtml());
				
				bunder = new Bundle();  
				bunder.putSerializable("auditStory",story);  
				intent.putExtras(bunder);  
				intent.putExtra("comFrom", 2);
			}
			
			// FLAG_UPDATE_CURRENT replaces the extras of any earlier activity PendingIntent with
			// request code 0.
			notifyPendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (notifyRemoteViews == null) {
			if(Integer.valueOf(android.os.Build.VERSION.SDK) > 11) {
				notifyRemoteViews = new RemoteViews(getPackageName(),
						R.layout.notify_bbstory);
				notifyRemoteViews.setImageViewResource(R.id.play, R.drawable.pause_play_selector);
				notifyRemoteViews.setImageViewResource(R.id.next, R.drawable.next_song_selector);
				notifyRemoteViews.setImageViewResource(R.id.close, R.drawable.close);
			} else {
				notifyRemoteViews = new RemoteViews(getPackageName(),
						R.layout.notify);
			}
			
			notifyRemoteViews.setImageViewResource(R.id.src, notifyIcon);
			notifyRemoteViews.setTextViewText(R.id.name, notifyTitle);
		}
		notifyRemoteViews.setTextViewText(R.id.des, text);
		// Shows the time of the last update as hours and minutes.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		notifyRemoteViews.setTextViewText(R.id.time, df.format(new Date()));
		
		if(Integer.valueOf(android.os.Build.VERSION.SDK) > 11) {
			//将BroadcastReceiver与Intent对象绑定
			Intent buttonIntent = new Intent(NOTIFYITION_PLAY_ACTION + getPackageName());
			buttonIntent.putExtra("isFromNotify", true);
			buttonIntent.putExtra(APPID, AppSystem.getInstance().getAppId());
			//通过发送广播来post给 BroadcastReceiver
			PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, 0);
			notifyRemoteViews.setOnClickPendingIntent(R.id.play, pendButtonIntent);
			
			 //将BroadcastReceiver与Intent对象绑定
			Intent buttonIntent2 = new Intent(NOTIFYITION_NEXT_ACTION + getPackageName());
			buttonIntent2.putExtra(APPID, AppSystem.getInstance().getAppId());
			//通过发送广播来post给 BroadcastReceiver
			PendingIntent pendButtonIntent2 = PendingIntent.getBroadcast(this, 0, buttonIntent2, 0);
			notifyRemoteViews.setOnClickPendingIntent(R.id.next, pendButtonIntent2);
			
			//将BroadcastReceiver与Intent对象绑定
			Intent buttonIntent3 = new Intent(NOTIFYITION_CLOSE_ACTION + getPackageName());
			buttonIntent3.putExtra(APPID, AppSystem.getInstance().getAppId());
			//通过发送广播来post给 BroadcastReceiver
			PendingIntent pendButtonIntent3 = PendingIntent.getBroadcast(this, 0, buttonIntent3, 0);
			notifyRemoteViews.setOnClickPendingIntent(R.id.close, pendButtonIntent3);
		}
		
		if (mNotification != null) {
			mNotification.contentView = notifyRemoteViews;
			mNotification.contentIntent = notifyPendingIntent;
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}
    
    /**
     * Builds a fresh Notification that reuses the shared RemoteViews. Tapping it fires
     * mReviewAction, and the ongoing and no-clear flags keep the user from dismissing it.
     * startForeground then posts it under NOTIFICATION_ID, the same id updateNotification reposts
     * under.
     */
    void setUpAsForeground() {
        if (mContextTextId <= 0 || mStatusTextId <= 0 || mReviewAction == null) {
			return;
		}
    	LogUtils.getInst().logD("MediaPlayerService", "setUpAsForeground");
    	if (TextUtils.isEmpty(notifyTitle)) {
            notifyTitle = getString(R.string.app_name);
            notifyIcon = mIconDrawableId > 0? mIconDrawableId : R.drawable.ic_launcher;
		}
    	
    	String text = getString(MediaPlayerService.mStatusTextId) + mSongTitle;
    	mNotification = new Notification(notifyIcon, notifyTitle, System.currentTimeMillis());

    	if (notifyRemoteViews == null) {
    		
    		if(Integer.valueOf(android.os.Build.VERSION.SDK) > 11) {
    			notifyRemoteViews = new RemoteViews(getPackageName(), R.layout.notify_bbstory);
    			notifyRemoteViews.setImageViewResource(R.id.play, R.drawable.pause_play_selector);
    	    	notifyRemoteViews.setImageViewResource(R.id.next, R.drawable.next_song_selector);
    	    	notifyRemoteViews.setImageViewResource(R.id.close, R.drawable.close);
    		} else {
    			notifyRemoteViews = new RemoteViews(getPackageName(), R.layout.notify);
    		}
    		notifyRemoteViews.setImageViewResource(R.id.src, notifyIcon);
        	notifyRemoteViews.setTextViewText(R.id.name, notifyTitle);
		}
    	notifyRemoteViews.setTextViewText(R.id.des, text);
    	SimpleDateFormat df = new SimpleDateFormat("HH:mm"); 
    	notifyRemoteViews.setTextViewText(R.id.time, df.format(new Date()));
        mNotification.contentView = notifyRemoteViews;

        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(mReviewAction),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = pi;
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(NOTIFICATION_ID, mNotification);
    }

    // 当前的Wifi锁，如果我们正streaming的话
    private WifiManager.WifiLock mWifiLock;
    
    /**
     * 尝试获得Audio Focus. 
     * @return the result from AudioManager.requestAudioFocus（）
     */
    private boolean tryToGainAudioFocus() {
        // If focus is already held, this returns true without asking again. The media-button
        // receiver is registered on every request, even a denied one.
        int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
        	
        	result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        	if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        		mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
        	}
			
            mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiverComponent);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
    
    /**
     * 放弃Audio Focus
     * @return the result from AudioManager.abandonAudioFocus（）
     */
    private boolean giveUpAudioFocus() {
        // The stored state becomes a loss whatever the result, and the media-button receiver is
        // unregistered.
        int result = mAudioManager.abandonAudioFocus(this);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        	mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
        } else {
        	mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
        }

        mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
    
    private boolean giveupAudioFocusInner() {
    	// Like giveUpAudioFocus, but the media-button receiver stays registered.
    	int result = mAudioManager.abandonAudioFocus(this);
	        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
	        	mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
			} else {
				mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
			}
	        return result == AudioManager.AUDIOFOCUS_LOSS;
	}
    
    private void notifyPlayState() {
    	final Intent intent = new Intent(ACTION_PLAY_STATECHANGED);
    	// State is an enum and therefore Serializable, so it travels as a serializable extra.
    	intent.putExtra(EXTRA_STATE, mState);
    	mLocalBroadcastManager.sendBroadcast(intent);
    	LogUtils.getInst().logI("PlayStateChange", "我发出去广播了");
    }
    
    /**
     * 得到当前流正在播放的位置（播放器未初始化时返回0）.
     *
     * @return Position of current live(s)
     */
    private long position() {
        
    		// Returns 0 before a data source is set; while a seek is pending, the target is
    		// returned in place of the player's position.
    		if (mPlayer != null && isPlayerInitialized) {
            if (mSeekPos == -1) {
                return mPlayer.getCurrentPosition();
            } else {
                return mSeekPos;
            }
        }
        return 0;
    }

    /**
     * 得到当前流播放的时长(ms) 如果返回值是0，那么就是无效的时长(应该是在整个流被读取之前)
     *
     * @return Duration of current media
     */
    private long duration() {
    	// Also 0 outside Playing and Paused, so 0 means the length is not known yet; this keeps
    	// mBufLen at 0 while preparing.
    	if (mPlayer != null && isPlayerInitialized) {
    		State playState = getPlayState();
    		if (playState != State.Playing && playState != State.Paused) {
    			return 0;
    		}
            return  mPlayer.getDuration();
        }
        return 0;
    }
    
    /**
     * Synchronized on the service, not on the ReentrantLock. It applies a pending seek only when
     * the target is within mBufLen and the player is Playing or Paused. For mSeekPos 30000,
     * mBufLen 45000 and Playing, it seeks, clears mSeekPos and restarts the player that
     * processSeekRequest paused. When Paused, it stays paused at the new point.
     */
    private synchronized void seekToInner() {
        LogUtils.getInst().logV("seektoInner", "mSeekPos = " + mSeekPos + "\t" + "mBufLen = " + mBufLen);
		if (mSeekPos > -1 && mSeekPos <= mBufLen) {// 当前seekPos有效且有播放内容才进行下一步操作
			if (isPlayerInitialized && mState != State.Stopped
					&& mState != State.Preparing) {
				mPlayer.seekTo(mSeekPos);
				mSeekPos = -1;
	            if (mState == State.Playing) {
	            	mPlayer.start();
	            }
			}
		}
	}

	@Override
	public void onPlayStoryChanged(PlayControllerDTO playController) {
		
	}

	@Override
	public void onPlayCompleted(PlayControllerDTO playController) {
		// On completion, the button switches to the play icon and the notification is reposted.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > 11 && notifyRemoteViews != null) {
			notifyRemoteViews.setImageViewResource(R.id.play, R.drawable.play);
			mNotification.contentView = notifyRemoteViews;
			mNotificationManager.notify(NOTIFICATION_ID,	mNotification);
		}	
	}

	@Override
	public void onPlayError(PlayControllerDTO playController) {
		
	}

	@Override
	public void onPlayStateChanged(State state) {
		if (state == State.Playing) {
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 11 && notifyRemoteViews != null) 
			{  
				if (notifyRemoteViews != null) {
					notifyRemoteViews.setImageViewResource(R.id.play, R.drawable.pause_play_selector);
				}
			}
		} else {
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 11 && notifyRemoteViews != null) 
				{  
					if (notifyRemoteViews != null) {
						notifyRemoteViews.setImageViewResource(R.id.play, R.drawable.play);
					}
				}
		}
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > 11 && notifyRemoteViews != null && mNotification != null) 
		{  
			mNotification.contentView = notifyRemoteViews;
			if (mNotificationManager != null) {
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
			}
		}
	}

	@Override
	public void onProgressChanged(long duration, long position,
			int bufferPercent) {
		
	}
}
