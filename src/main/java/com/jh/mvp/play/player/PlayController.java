/*
 * Keeps one process-wide player state. It loads the active play list from the user's story tables
 * and picks each next story through an Order built for the current Mode. It drives
 * MediaPlayerService by sending it PLAY, PAUSE, STOP and SEEK intents. Results come back as local
 * broadcasts, which PlayStateReceiver turns into listener callbacks, saved progress and
 * auto-advance. The playing story id, list type, category, sort key, mode, position and duration
 * are kept in a private preferences file so a later start can restore them. A play-count limit and
 * an alarm-based sleep timer can halt playback, and both report through TimerChangeListener.
 */
package com.jh.mvp.play.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.mystory.db.DownloadDBService;
import com.jh.mvp.mystory.db.MyCollectStorysDBService;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.jh.mvp.mystory.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.pay.db.MyPayMediaDBService;
import com.jh.mvp.play.player.MediaPlayerService.State;
import com.jh.mvp.play.player.order.LoopOrder;
import com.jh.mvp.play.player.order.Order;
import com.jh.mvp.play.player.order.RandomOrder;
import com.jh.mvp.play.player.order.RepeatOrder;
import com.jh.mvp.play.util.PlayListUtil.PlayListType;
import com.jh.mvp.story.db.CategoryStorysDBService;
import com.jh.mvp.story.util.StoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class PlayController {
	/**
	 * Key in the app's default preferences, not in player_settings; cancelPlayTimer writes false
	 * under it through setTimerSp.
	 */
	public static final String HAS_TIMER = "has_timer";
	private SharedPreferences timerPreferences;

	/**
	 * Milliseconds in one minute, used to turn the timer's minute count into a time offset.
	 */
	private static final int MINUTE_UNIT = 1 * 60 * 1000;

	/**
	 * Name of the private preferences file that mSp opens; every KEY_ constant below is stored in
	 * it.
	 */
	private static final String SHARED_NAME = "player_settings";
	private static final String KEY_MODE = "player_mode";
	private static final String KEY_PLAYING = "playing_story";
	private static final String KEY_PLAYLISTTYPE = "play_listType";
	private static final String KEY_CATEGORYNAME = "play_categoryName";
	private static final String KEY_CATEGORYID = "play_categoryId";
	/**
	 * A new or completed story saves -1 here. playAudio seeks to the saved value and treats both
	 * -1 and 0 as a fresh start.
	 */
	private static final String KEY_POS = "play_pos";
	private static final String KEY_DUATION = "play_duation";
	private static final String KEY_SORTBYID = "play_sortById";

	/**
	 * Action the sleep-timer alarm broadcasts; the constructor registers PlayTimerReceiver for it.
	 */
	private static final String ACTION_PlAYTIMER = "com.jh.bbstory.PLAYTIMER";

	/**
	 * Created on the first getInstance call. The constructor registers receivers and the database
	 * observer, so those registrations happen once per instance.
	 */
	private static PlayController sInstance;

	/**
	 * Created on first use in playInner to record recent plays. reloadPlayListFromDB and
	 * getSpCurStory use locals of the same name instead.
	 */
	private MyRecentPlayStorysDSBService db;

	private PlayTimer mPlayTimer;
	private PlayCount mPlayCount;

	/**
	 * List selection saved by setPlayListInfo. reloadPlayListFromDB reads these four fields to
	 * choose which table to query and how.
	 */
	private PlayListType playListType;
	private String mCategoryId;
	private String mCategoryName;;
	private int mSortById;

	private BBSDatabase mDatabase;

	private PlayTimerReceiver mPlayTimerReceiver;

	public static enum Mode {
		ListCycle, Repeat, Random
	}

	private Mode mMode = Mode.ListCycle;

	/**
	 * Replaced as a whole by reloadPlayListFromDB, which may run on a worker thread; volatile lets
	 * other threads see the new list.
	 */
	private volatile PlayList mPlayList;

	private PlayStateReceiver mPlayerReceiver;

	/**
	 * Walks mPlayList in the current Mode. create() rebuilds it after every reload, mode change
	 * and removal.
	 */
	private volatile Order<PlayControllerDTO> mPlayOrder;

	private List<OnPlayStateListener> mListener;

	/**
	 * Any play-list table change triggers a reload on a new thread, so the thread that changed the
	 * database does not wait for the queries.
	 */
	private BBSDatabase.DBObserver mPlayListChange = new BBSDatabase.DBObserver() {

		@Override
		public void onChange() {
			new Thread() {
				@Override
				public void run() {
					reloadPlayListFromDB();
				}
			}.start();

		}
	};


	public boolean mIsPreparing = false;

	/**
	 * Media type passed to every table query, so the loaded list holds stories of one type.
	 * play(story) and getCurrentPlayStory switch it to the type of the story they handle. It
	 * starts as audio.
	 */
	private int mFilterMediaType = StoryUtil.MediaType.audio.value();

	/**
	 * When false, a completed story does not advance. setAutoPlayNext sets it.
	 */
	private boolean isAutoPlayNext = true;

	/**
	 * mCurrentStory is the story last handed to the player. mLastPlayStory is the one before it,
	 * and play statistics use it when a new story starts loading or when playback completes.
	 */
	private PlayControllerDTO mCurrentStory;
	private PlayControllerDTO mLastPlayStory;
	/**
	 * Set when the player reports Playing and cleared once an end statistic is sent, so each start
	 * reports at most one end.
	 */
	private boolean isBegin;

	private SharedPreferences mSp;
	private boolean mIsLocalPath;

	private HeadsetPlugReceiver headsetPlugReceiver;

	public void setTimerChangeListener(TimerChangeListener changeListener) {
		mChangeListener = changeListener;
	}

	/**
	 * Told when the sleep timer fires or when the play count reaches zero.
	 */
	private TimerChangeListener mChangeListener;

	public static interface TimerChangeListener {
		public void timeOut();
	}

	/**
	 * 设置播放时的列表信息（播放的是指定列表中的音乐）
	 */
	public void setPlayListInfo(PlayListType playListType, String categoryId,
			String categoryName, int sortById) {
		// Fields and preferences change at once, but the reload runs on a worker thread, so
		// mPlayList and mPlayOrder change after this method has returned.
		this.playListType = playListType;
		mCategoryId = categoryId;
		mCategoryName = categoryName;
		mSortById = sortById;

		setPlayListSp(playListType, categoryId, categoryName, sortById);
		new Thread() {
			@Override
			public void run() {
				reloadPlayListFromDB();
			};
		}.start();
	}

	private void setPlayListSp(PlayListType playListType, String categoryId,
			String categoryName, int sortById) {
		// Each put is followed by its own commit, so the four values reach disk in four separate
		// writes.
		SharedPreferences.Editor edit = mSp.edit();
		edit.putInt(KEY_PLAYLISTTYPE, playListType.value()).commit();
		edit.putString(KEY_CATEGORYID, categoryId).commit();
		edit.putString(KEY_CATEGORYNAME, categoryName).commit();
		edit.putInt(KEY_SORTBYID, sortById).commit();
	}

	public PlayListType getPlayListType() {
		return this.playListType;
	}

	public String getCategoryId() {
		return this.mCategoryId;
	}

	public String getCategoryName() {
		return this.mCategoryName;
	}

	public int getOrderById() {
		return this.mSortById;
	}

	/**
	 * Reacts to the system headset-plug broadcast. Unplugging reports Paused to every listener,
	 * and only listeners are told: no command goes to MediaPlayerService from here. Plugging in
	 * does nothing.
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {// 拔出耳机或关闭
					for (OnPlayStateListener l : mListener) {
						l.onPlayStateChanged(State.Paused);// 耳机断开
					}
				} else if (intent.getIntExtra("state", 0) == 1) {// 插上耳机
				}
			}
		}
	}


	/**
	 * Registered on the application context. release() unregisters only mPlayerReceiver, so this
	 * receiver stays registered.
	 */
	private void registHeadSetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(Intent.ACTION_HEADSET_PLUG);
		BBStoryApplication.getInst().registerReceiver(headsetPlugReceiver,
				filter2);
	}

	/**
	 * Synchronized because the constructor, setPlayListInfo, resetPlayList and the database
	 * observer all call it, possibly on several threads. Each list type maps to one story table,
	 * which is queried for the last logged-in user and mFilterMediaType. myAuditPlaylist and any
	 * other type add nothing.
	 */
	private synchronized void reloadPlayListFromDB() {
		List<PlayControllerDTO> dtos = new ArrayList<>();
		
		if (PlayListType.downloadPlaylist.equals(playListType)) {
			DownloadDBService dbService = new DownloadDBService(AppSystem
					.getInstance().getContext());

			List<PlayControllerDTO> dowloadDtos = dbService
					.getPlayContrllerStorys(ILoginService.getIntance()
							.getLastUserId(), mFilterMediaType);
			if (dowloadDtos != null && dowloadDtos.size() > 0) {
				dtos.addAll(dowloadDtos);
			}
		} else if (PlayListType.publishPlaylist.equals(playListType)) {
			MySpeakStorysDBService dbSpeak = new MySpeakStorysDBService(AppSystem
					.getInstance().getContext());
			List<PlayControllerDTO> speakDtos = dbSpeak
					.getPlayControllerStorys(ILoginService.getIntance()
							.getLastUserId(), mFilterMediaType);
			if (speakDtos != null && speakDtos.size() > 0) {
				dtos.addAll(speakDtos);
			}
		} else if (PlayListType.collectPlaylist.equals(playListType)) {
			MyCollectStorysDBService dbService = new MyCollectStorysDBService(AppSystem
					.getInstance().getContext());
			List<PlayControllerDTO> collectDtos = dbService
					.getPlayControllerStorys(ILoginService.getIntance()
							.getLastUserId(), mFilterMediaType);
			if (collectDtos != null && collectDtos.size() > 0) {
				dtos.addAll(collectDtos);
			}
		} else if (PlayListType.recentPlaylist.equals(playListType)) {
			MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(AppSystem
					.getInstance().getContext());
			List<PlayControllerDTO> recentPlayDtos = db
					.getPlayControllerStorys(ILoginService.getIntance()
							.getLastUserId(), mFilterMediaType);
			if (recentPlayDtos != null && recentPlayDtos.size() > 0) {
				dtos.addAll(recentPlayDtos);
			}
		} else if (PlayListType.newestPlaylist.equals(playListType)) {
			CategoryStorysDBService csDbservice = new CategoryStorysDBService(AppSystem
					.getInstance().getContext());
			// mSortById is passed as text, so the -1 default from getSpCurStory is sent as "-1".
			List<PlayControllerDTO> latestList = csDbservice
					.getPlayControllerStorys(ILoginService.getIntance()
							.getLastUserId(), mCategoryId, mSortById + "", mFilterMediaType);
			if (latestList != null && latestList.size() > 0) {
				dtos.addAll(latestList);
			}
		} else if (PlayListType.customPlaylist.equals(playListType)){
			MyCustomStorysDBService dbService = new MyCustomStorysDBService(AppSystem
					.getInstance().getContext());
			List<PlayControllerDTO> customDtos = dbService
					.getPlayControllerStorys(ILoginService.getIntance()
							.getLastUserId(),mCategoryId, mFilterMediaType);
			if (customDtos != null && customDtos.size() > 0) {
				dtos.addAll(customDtos);
			}
			
		} else if (PlayListType.categoryPlaylist.equals(playListType)) {
			CategoryStorysDBService csDbservice = new CategoryStorysDBService(AppSystem
					.getInstance().getContext());
			List<PlayControllerDTO> latestList = csDbservice
					.getPlayControllerStorys(ILoginService.getIntance()
							.getLastUserId(), mCategoryId, mSortById + "", mFilterMediaType);
			if (latestList != null && latestList.size() > 0) {
				dtos.addAll(latestList);
			}
		} else if (PlayListType.myPayMediaList.equals(playListType)) {
			MyPayMediaDBService specialDbservice = new MyPayMediaDBService(AppSystem
					.getInstance().getContext());
			List<PlayControllerDTO> buyStoryList = specialDbservice
					.getPlayControllerStorys(ILoginService.getIntance()
							.getLastUserId(), mFilterMediaType);
			if (buyStoryList != null && buyStoryList.size() > 0) {
				dtos.addAll(buyStoryList);
			}
		} else if (PlayListType.myAuditPlaylist.equals(playListType)) {
		} else {
		}

		// A fresh list is filled and then swapped in, so a list type that matches no branch, or a
		// query that returns nothing, leaves an empty play list rather than the previous one.
		PlayList playList = new PlayList();

		if (dtos != null && dtos.size() > 0) {
			for (PlayControllerDTO s : dtos) {
				playList.addStory(s);
			}
		}
		mPlayList = playList;

		getPlayStory();

		// The order is rebuilt for the new list and placed on the story whose id was saved under
		// KEY_PLAYING, so that story stays current across reloads.
		mPlayOrder = create();
		mPlayOrder.set(mPlayList.findStory(mSp.getString(KEY_PLAYING, "")));

	}

	public static PlayController getInstance() {
		if (null == sInstance) {
			sInstance = new PlayController();
		}
		return sInstance;
	}

	/**
	 * Reads the saved mode and loads the play list on this thread, so mPlayOrder exists before any
	 * caller uses it. It then hooks up the database observer, the player broadcasts, the
	 * notification resources, the timer receiver and the headset receiver.
	 */
	private PlayController() {
		mSp = BBStoryApplication.getInst().getSharedPreferences(SHARED_NAME,
				Context.MODE_PRIVATE);

		String modeName = mSp.getString(KEY_MODE, Mode.ListCycle.name());
		// With nothing stored the name is ListCycle. A stored name that matches no Mode makes
		// Enum.valueOf throw IllegalArgumentException.
		mMode = Enum.valueOf(Mode.class, modeName);

		mListener = new ArrayList<OnPlayStateListener>();
		// From here on mPlayList is never null.
		mPlayList = new PlayList();
		reloadPlayListFromDB();

		BBSDatabase.registPlayListObserve(mPlayListChange);

		mPlayerReceiver = new PlayStateReceiver();
		IntentFilter filter = new IntentFilter();
		// MediaPlayerService sends these four actions through LocalBroadcastManager, so they are
		// delivered only inside this process.
		filter.addAction("com.jh.bbstory.player.action.PLAY_COMPLETED");
		filter.addAction("com.jh.bbstory.player.action.PLAY_ERROR");
		filter.addAction("com.jh.bbstory.player.action.PLAY_STATECHANGED");
		filter.addAction("com.jh.bbstory.player.action.PLAYING");
		LocalBroadcastManager.getInstance(BBStoryApplication.getInst())
				.registerReceiver(mPlayerReceiver, filter);

		// The notification's title, status text and icon are passed to MediaPlayerService through
		// its static setters.
		MediaPlayerService
				.setContextTextId(R.string.app_name);
		MediaPlayerService
				.setStatusTextId(R.string.media_player_playing_status);
		MediaPlayerService
				.seticonDrawableId(R.drawable.ic_launcher);

		mPlayTimer = new PlayTimer(BBStoryApplication.getInst());
		mPlayCount = new PlayCount();
		mPlayTimerReceiver = new PlayTimerReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ACTION_PlAYTIMER);
		filter1.addCategory("android.intent.category.DEFAULT");
		BBStoryApplication.getInst()
				.registerReceiver(mPlayTimerReceiver, filter1);

		this.registHeadSetPlugReceiver();
	}

	/**
	 * Runs when the sleep alarm fires. It pauses if playing and resets the timer so enabled()
	 * turns false, then notifies mChangeListener.
	 */
	public class PlayTimerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			pause(false);
			mPlayTimer.stop();
			if (null != mChangeListener) {
				mChangeListener.timeOut();
			}
		}
	}

	/**
	 * Sleep timer backed by AlarmManager. While no alarm is set, mMinute is -1 and mAlarmSetTime
	 * is 0.
	 */
	public class PlayTimer {
		private Context mContext;
		private int mMinute;
		private boolean mEnable;
		private PendingIntent mIntent;
		private long mAlarmSetTime;

		public PlayTimer(Context c) {
			mContext = c;
			mMinute = -1;
			mEnable = false;
			mAlarmSetTime = 0;
		}

		public void start(int m) {
			// Any earlier alarm is cancelled first, so at most one is pending.
			this.stop();

			mEnable = true;

			mMinute = m;
			Intent iIntent = new Intent(ACTION_PlAYTIMER);
			// Kept in mIntent so that stop() can cancel this same PendingIntent.
			mIntent = PendingIntent.getBroadcast(mContext, 0, iIntent, 0);

			iIntent.setClassName("com.jh.bbstory.player",
					"PlayTimerReceiver");
			Calendar calendar = Calendar.getInstance();
			mAlarmSetTime = System.currentTimeMillis();
			calendar.setTimeInMillis(mAlarmSetTime);
			// With m = 30, the alarm is set 30 minutes after mAlarmSetTime in wall-clock time, and
			// RTC_WAKEUP wakes the device to deliver it.
			calendar.add(Calendar.MINUTE, m);
			AlarmManager mAlarm = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			mAlarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					mIntent);
			LogUtils.getInst().logV("PlayTimer start",
					"calendar.getTimeInMillis()= " + calendar.getTimeInMillis());
		}

		/**
		 * Can be called with no alarm set; it then only resets the fields to their idle values.
		 */
		public void stop() {
			if (mIntent != null) {
				AlarmManager mAlarm = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				mAlarm.cancel(mIntent);
			}

			mIntent = null;
			mMinute = -1;
			mEnable = false;
			mAlarmSetTime = 0;
		}

		public boolean isStop() {
			return mMinute > 0;
		}

		public boolean enabled() {
			return mEnable;
		}

		/**
		 * Rounds up to whole minutes. With mMinute = 30 and 10 min 30 s elapsed, the offset is 19
		 * min 30 s, so 19 + 1 = 20 is returned. Past the deadline it returns 0. With no alarm set
		 * it returns mMinute, which is -1.
		 */
		public int getMinutesLeft() {
			int minutes;

			if (0 == mAlarmSetTime) {
				minutes = mMinute;
			} else {
				long current = System.currentTimeMillis();
				// mMinute * MINUTE_UNIT is int arithmetic and stays below the int limit only up to
				// about 35,791 minutes.
				long offset = mAlarmSetTime + mMinute * MINUTE_UNIT - current;
				if (offset < 0) {
					minutes = 0;
				} else if (offset >= mMinute * MINUTE_UNIT) {
					minutes = mMinute;
				} else {
					minutes = (int) (offset / MINUTE_UNIT) + 1; // 多了一分钟
				}
			}

			return minutes;
		}
	}

	/**
	 * Stops playback after a set number of track changes. mCount is -1 while off. Each play, next,
	 * previous or completion calls count() once, and reaching 0 fires the timeout listener.
	 */
	public class PlayCount {
		private int mCount = -1;
		private boolean mEnable = false;

		public boolean isStop() {
			return mCount == 0;
		}

		/**
		 * With mCount at 0 or -1 this only clears mEnable. Example: after set(2), two calls give 1
		 * and then 0, and the second fires timeOut. enabled() is still true and isStop() true at
		 * that point, which is how callers detect the limit.
		 */
		public void count() {
			if (mCount > 0) {
				--mCount;

				if (0 == mCount) {
					if (null != mChangeListener) {
						mChangeListener.timeOut();
					}
				}
			} else {
				mEnable = false;
			}
		}

		public void cancel() {
			mCount = -1;
			mEnable = false;
		}

		/**
		 * Zero or negative counts are ignored, and any earlier setting stays in place.
		 */
		public void set(int count) {
			if (count > 0) {
				mCount = count;
				mEnable = true;
			}
		}

		/**
		 * Shows one less than mCount: a count of 3 shows 2, and 1, 0 or -1 show 0.
		 */
		public int getLeftCount() {
			return (mCount > 1) ? mCount - 1 : 0;
		}

		public boolean enabled() {
			return mEnable;
		}
	}

	public static enum PLAY_CTRL_TYPE {
		PLAY_COUNT, PLAY_TIMER, PLAY_NULL
	}

	/**
	 * Checked in this order, so if both limits are enabled the count wins.
	 */
	public PLAY_CTRL_TYPE getPlayControlType() {
		PLAY_CTRL_TYPE type = PLAY_CTRL_TYPE.PLAY_NULL;
		if (mPlayTimer.enabled()) {
			type = PLAY_CTRL_TYPE.PLAY_TIMER;
		}
		if (mPlayCount.enabled()) {
			type = PLAY_CTRL_TYPE.PLAY_COUNT;
		}
		return type;
	}

	/**
	 * Returns the tracks or minutes left for the given type, and 0 for PLAY_NULL.
	 */
	public int getPlayControlValue(PLAY_CTRL_TYPE type) {
		int value = 0;
		switch (type) {
		case PLAY_COUNT:
			value = mPlayCount.getLeftCount();
			break;
		case PLAY_TIMER:
			value = mPlayTimer.getMinutesLeft();
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * count() runs before the limit check, so this call may be the one that reaches zero. In that
	 * case the player pauses, the limit is cleared and the current story is returned unchanged.
	 * Otherwise the order advances and playInner starts that story. An empty list returns null
	 * without playing anything.
	 */
	public PlayControllerDTO next(boolean isFromNotify) {
		preparingToast();

		mPlayCount.count();
		PlayControllerDTO story;
		if (mPlayCount.enabled() && mPlayCount.isStop()) {
			pause(isFromNotify);
			mPlayCount.cancel();
			story = mCurrentStory;
		} else if (mPlayList.size() == 0) {
			story = null;
		} else {
			story = getBorderStory(true);
			playInner(story, isFromNotify);

		}
		return story;
	}

	/**
	 * Same flow as next, except that the order moves backwards and the notification flag is always
	 * false.
	 */
	public PlayControllerDTO previous() {
		preparingToast();

		mPlayCount.count();
		PlayControllerDTO story;
		if (mPlayCount.enabled() && mPlayCount.isStop()) {
			pause(false);
			mPlayCount.cancel();
			story = mCurrentStory;
		} else if (mPlayList.size() == 0) {
			story = null;
		} else {
			story = getBorderStory(false);
			playInner(story, false);

		}
		return story;
	}

	/**
	 * If the order returns null at an edge, the story it currently points to is returned instead,
	 * so navigation keeps a story whenever the order has a current one.
	 */
	private PlayControllerDTO getBorderStory(boolean isNext) {
		PlayControllerDTO story = mPlayOrder.current();
		PlayControllerDTO dto;
		if (isNext) {
			dto = mPlayOrder.next();
		} else {
			dto = mPlayOrder.back();
		}
		story = dto != null ? dto : story;
		return story;
	}
	
	/**
	 * position is an index into mPlayList; an empty list returns before any lookup.
	 */
	public void play(int position, boolean isFromNotify) {
		if (mPlayList.size() == 0) {
			return;
		}
		play(mPlayList.getStory(position), isFromNotify);
	}

	/**
	 * Synchronized so that the order and the current story change together. Unless the count limit
	 * stops playback, the filter follows the chosen story and the order moves to it before
	 * playInner, so later next and previous calls start from here. story must not be null.
	 */
	public synchronized void play(PlayControllerDTO story, boolean isFromNotify) {
		preparingToast();

		mPlayCount.count();

		if (mPlayCount.enabled() && mPlayCount.isStop()) {
			pause(isFromNotify);
			mPlayCount.cancel();
		} else {
			// Affects only later reloads; the list already loaded is not filtered again here.
			setFilterMediaType(story.getMediaType());
			mPlayOrder.set(mPlayList.findStory(story.getId()));
			playInner(story, isFromNotify);
		}
	}
	
	private String getPathStory(PlayControllerDTO story) {
		FileDBService db = new FileDBService(BBStoryApplication.getInst());
		String filePath = null;
		// The device's copy is used only while mIsLocalPath is set; a retry after it failed uses the server.
		if (mIsLocalPath && TextUtils.isEmpty(story.getMediaUrl())) {
			if (!TextUtils.isEmpty(story.getMediaFileName())) {
				filePath = story.getMediaFileName();
				mIsLocalPath = true;
			}
		} else if (mIsLocalPath) {
			filePath = db.getLocalUrl(
					ILoginService.getIntance().getLastUserId(),
					story.getMediaUrl());
		}

		if (null != filePath && new File(filePath).exists()) {
			filePath = Uri.fromFile(new File(filePath)).toString();
		} else {
			filePath = story.getMediaUrl();
		}
		if (null != filePath && filePath.startsWith("file://")) {
			mIsLocalPath = true;
		} else {
			mIsLocalPath = false;
			filePath = UrlHelpers
					.getOriginalFileUrl(
							story.getMediaUrl(),
							story.getMediaType() != StoryUtil.MediaType.video.value() ? FileServicerType.audio
									: FileServicerType.videoStream);
		}

		LogUtils.getInst().logD("getPathStory",
				"file path === " + filePath);
		return filePath;
	}

	/**
	 * A story whose id differs from mCurrentStory's resets the saved position and duration,
	 * becomes current, is saved as the playing id and is announced to listeners. The same story
	 * while Playing is left alone. The same story while paused or stopped is reopened at its saved
	 * position. Video stories are resolved and recorded as recent, but this method does not send
	 * them to the service.
	 */
	private void playInner(PlayControllerDTO story, boolean isFromNotify) {
		if (story != null) {
			String id;
			if (null == mCurrentStory) {
				id = "";
			} else {
				id = mCurrentStory.getId();
			}
			String filePath;
			if (!id.equals(story.getId())) {
				// Reset for each new story so that its local copy is tried first.
				mIsLocalPath = true;
				filePath = this.getPathStory(story);
				// An empty path shows a toast and returns before any state changes, so
				// mCurrentStory stays on the previous story.
				if (TextUtils.isEmpty(filePath)) {
					Toast.makeText(BBStoryApplication.getInst(),
							R.string.play_url_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				saveStoryPos(-1);
				saveStoryDuartion(0);
				mLastPlayStory = mCurrentStory;
				mCurrentStory = story;
				savePlayStory(mCurrentStory.getId());
				for (OnPlayStateListener l : mListener) {
					l.onPlayStoryChanged(story);
				}
			} else {
				boolean isPlaying = getPlayState() == MediaPlayerService.State.Playing;
				if (isPlaying) {
					mCurrentStory = story;
					return;
				} else {
					mCurrentStory = story;
					// mIsLocalPath keeps its value here, so the retry from PLAY_ERROR, which
					// cleared the flag, resolves to the server URL.
					filePath = this.getPathStory(story);
				}

			}

			if (!TextUtils.isEmpty(filePath)) {
				if (story.getMediaType() != StoryUtil.MediaType.video.value()) {
					playAudio(story.getName(), isFromNotify, filePath);
				}
				// Stories played from the recent or published lists are not written back to the
				// recent table.
				if (null != playListType
						&& !playListType
								.equals(PlayListType.recentPlaylist)
						&& !playListType
								.equals(PlayListType.publishPlaylist)) {
					if (null == db) {
						db = new MyRecentPlayStorysDSBService(
								BBStoryApplication.getInst());
					}
					db.insertMyRecentPlayStory(ILoginService.getIntance().getLastUserId(),
							story.getId());
				}
			}
		}
	}

	/**
	 * The saved position is read first and sent as a SEEK straight after PLAY, and seek() saves it
	 * again. A value of 0 or -1 means a fresh start, so listeners are reset to zero progress.
	 */
	private void playAudio(String storyName, boolean isFromNotify,
			String filePath) {
		int seekpos = getStoryPos();
		Intent intent = new Intent(BBStoryApplication.getInst(),
				MediaPlayerService.class);
		intent.setAction("com.jh.bbstory.player.action.PLAY");
		intent.putExtra("uri", filePath);
		intent.putExtra("title", storyName);
		intent.putExtra("isFromNotify", isFromNotify);
		BBStoryApplication.getInst().startService(intent);
		seek(seekpos);
		if (seekpos == 0 || seekpos == -1) {
			for (OnPlayStateListener l : mListener) {
				l.onProgressChanged(0, 0, 0);
			}
		}
	}

	/**
	 * From Paused it resumes with a PLAY intent that carries no uri. From Stopped it reopens
	 * mCurrentStory. In any other state it does nothing.
	 */
	public void play(boolean isFromNofity) {
		preparingToast();

		if (getPlayState() == MediaPlayerService.State.Paused) {
			Intent intent = new Intent(BBStoryApplication.getInst(),
					MediaPlayerService.class);
			intent.setAction("com.jh.bbstory.player.action.PLAY");
			intent.putExtra("isFromNotify", isFromNofity);
			BBStoryApplication.getInst().startService(intent);
		} else if (getPlayState() == MediaPlayerService.State.Stopped) {
			playInner(mCurrentStory, isFromNofity);
		} else {
			// do nothing
		}
	}

	/**
	 * Called on completion; count() runs even when auto-advance is off. If the count limit is
	 * reached, the limit is cleared and nothing further starts. Repeat replays mCurrentStory,
	 * other modes ask the order's auto(), and a null result stops the player.
	 */
	private void autoPlayNext(boolean isAutoPlayNext) {

		mPlayCount.count();
		if (isAutoPlayNext) {
			if (mPlayCount.enabled() && mPlayCount.isStop()) {
				mPlayCount.cancel();
			} else {
				PlayControllerDTO story;
				if (mMode == Mode.Repeat) {
					story = mCurrentStory;
				} else {
					story = mPlayOrder.auto();
				}

				if (story == null) {
					stop();
				} else {
					playInner(story, false);
				}
			}
		}

	}

	public void setAutoPlayNext(boolean isAutoPlayNext) {
		this.isAutoPlayNext = isAutoPlayNext;
	}

	/**
	 * 暂停播放，仅在正在播放时向播放服务发送暂停指令。
	 */
	public void pause(boolean isFromNotify) {
		preparingToast();

		if (getPlayState() == MediaPlayerService.State.Playing) {
			Intent intent = new Intent(BBStoryApplication.getInst(),
					MediaPlayerService.class);
			intent.setAction("com.jh.bbstory.player.action.PAUSE");
			intent.putExtra("isFromNotify", isFromNotify);
			BBStoryApplication.getInst().startService(intent);
		}
	}

	public void stop() {
		preparingToast();

		// Any state except Stopped sends STOP, including Preparing and Paused.
		if (getPlayState() != MediaPlayerService.State.Stopped) {
			Intent intent = new Intent(BBStoryApplication.getInst(),
					MediaPlayerService.class);
			intent.setAction("com.jh.bbstory.player.action.STOP");
			BBStoryApplication.getInst().startService(intent);
		}
	}

	/**
	 * Only informs the user; callers go on with their command whether or not the player is
	 * preparing.
	 */
	private void preparingToast() {
		if (getPlayState() == MediaPlayerService.State.Preparing) {
			Toast.makeText(
					BBStoryApplication.getInst().getApplicationContext(),
					R.string.play_preparing, Toast.LENGTH_SHORT).show();
			;
		}
	}

	/**
	 * The position is also saved under KEY_POS, so the next playAudio of a reopened story resumes
	 * from it.
	 */
	public void seek(int position) {
		Intent intent = new Intent(BBStoryApplication.getInst(),
				MediaPlayerService.class);
		intent.setAction("com.jh.bbstory.player.action.SEEK");
		intent.putExtra("position", position);
		BBStoryApplication.getInst().startService(intent);
		saveStoryPos(position);
	}

	/**
	 * Returns null until mPlayOrder exists. Without a current story it falls back to the order's
	 * current entry and then to the saved story in the recent table. The chosen story's media type
	 * becomes the filter. The getSpCurStory fallback may start a background reload.
	 */
	public PlayControllerDTO getCurrentPlayStory() {
		PlayControllerDTO dto;
		if (mPlayOrder == null) {
			dto = null;
		} else {
			mCurrentStory = mCurrentStory == null ? (mPlayOrder.current() == null ? getSpCurStory()
					: mPlayOrder.current())
					: mCurrentStory;
			if (mCurrentStory != null) {
				setFilterMediaType(mCurrentStory.getMediaType());
			}

			dto = mCurrentStory;
		}
		return dto;
	}

	/**
	 * Restores the last session. The saved story id is looked up in the recent-play table, and
	 * only if it is found are the saved list type, category and sort key applied again through
	 * setPlayListInfo, which reloads on another thread. Missing values default to recentPlaylist,
	 * null and -1.
	 */
	private PlayControllerDTO getSpCurStory() {
		PlayListType playListType = PlayListType.getTypeByValue(mSp.getInt(
				KEY_PLAYLISTTYPE, PlayListType.recentPlaylist.value()));
		String categoryId = mSp.getString(KEY_CATEGORYID, null);
		String categoryName = mSp.getString(KEY_CATEGORYNAME, null);
		int pSortBy = mSp.getInt(KEY_SORTBYID, -1);

		PlayControllerDTO storyDto = null;
		String storyId = mSp.getString(KEY_PLAYING, null);
		if (!TextUtils.isEmpty(storyId)) {
			MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(
					BBStoryApplication.getInst());
			storyDto = db.getPlayControllerStoryById(ILoginService
					.getIntance().getLastUserId(), storyId);
		}
		PlayControllerDTO returnDto = null;
		if (null != storyDto) {
			returnDto = storyDto;
			setPlayListInfo(playListType, categoryId, categoryName, pSortBy);
		}
		return returnDto;
	}

	/**
	 * Returns 0 when no story can be resolved. Otherwise it returns the last saved position, which
	 * is -1 right after a story change or completion.
	 */
	public int getCurrentPlayPos() {
		if (getCurrentPlayStory() == null) {
			return 0;
		} else {
			return getStoryPos();
		}
	}

	public MediaPlayerService.State getPlayState() {
		return MediaPlayerService.getPlayState();
	}

	/**
	 * Stops the player service and removes the player-broadcast receiver. The database observer,
	 * timer and headset receivers stay registered, and sInstance is kept.
	 */
	public void release() {
		Intent intent = new Intent(BBStoryApplication.getInst(),
				MediaPlayerService.class);
		BBStoryApplication.getInst().stopService(intent);
		LocalBroadcastManager.getInstance(BBStoryApplication.getInst())
				.unregisterReceiver(mPlayerReceiver);
	}

	/**
	 * The order is rebuilt at once so the new mode applies to the next step, and the mode name is
	 * saved for the next start.
	 */
	public void setPlayMode(Mode mode) {
		mMode = mode;
		mPlayOrder = create();
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString(KEY_MODE, mMode.name()).commit();
	}

	public Mode getPlayMode() {
		return mMode;
	}

	/**
	 * Cycles in declaration order: ListCycle to Repeat, Repeat to Random, and Random back to
	 * ListCycle.
	 */
	public Mode changeMode() {
		Mode[] modes = Mode.values();
		Mode temp = mMode;
		int i = 0;
		for (i = 0; i < modes.length; i++) {
			if (temp == modes[i]) {
				break;
			}
		}

		if (i < modes.length - 1) {
			temp = modes[i + 1];
		} else {
			temp = modes[0];
		}

		setPlayMode(temp);
		return temp;
	}

	/**
	 * Handles the four player broadcasts, which LocalBroadcastManager delivers on the main thread.
	 * duration and position hold the latest PLAYING values and are zeroed on every state change,
	 * so statistics sent from the state-change branch report 0.
	 */
	class PlayStateReceiver extends BroadcastReceiver {
		private long duration;
		private long position;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.jh.bbstory.player.action.PLAY_COMPLETED")) {
				// Position -1 and duration 0 mark the finished story, so reopening it is treated
				// as a fresh start.
				saveStoryPos(-1);
				saveStoryDuartion(0);
				for (OnPlayStateListener l : mListener) {
					l.onPlayCompleted(mPlayList.getCurrentStory());
				}

				// When autoPlayNext starts a different story, playInner sets mLastPlayStory to the
				// one that just finished, and the statistic below reports that story.
				autoPlayNext(isAutoPlayNext);

				if (mLastPlayStory != null) {
					StoryOperateUtils.statisticStoryPlay(
							mLastPlayStory.getId(),
							2,
							System.currentTimeMillis(), (int) position,
							(int) position);
					isBegin = false;
					LogUtils.getInst().logI(
							"playstat",
							((mLastPlayStory != null) ? (mLastPlayStory
									.getName()) : "") + " end 1 : ");
				}

			} else if (action.equals("com.jh.bbstory.player.action.PLAY_ERROR")) {
				// 本地文件播放失败时先用网络地址重试
				if (mIsLocalPath) {
					// Cleared before playInner so that getPathStory skips the local copy; the same
					// id takes playInner's reopen branch.
					mIsLocalPath = false;
					playInner(mCurrentStory, false);
					Toast.makeText(context, R.string.media_player_error_retry,
							Toast.LENGTH_SHORT).show();
				} else {
					for (OnPlayStateListener l : mListener) {
						l.onPlayError(mPlayList.getCurrentStory());
					}
					// The order decides what follows an error, and a null result stops the player.
					PlayControllerDTO story = mPlayOrder.error();
					if (story != null) {
						playInner(story, false);
					} else {
						stop();
					}
					Toast.makeText(context, R.string.media_player_error,
							Toast.LENGTH_SHORT).show();
					if (mCurrentStory != null) {
						StoryOperateUtils.statisticStoryPlay(
								mCurrentStory.getId(),
								2,
								System.currentTimeMillis(), (int) position,
								(int) position);
						isBegin = false;
						LogUtils.getInst().logI(
								"playstat",
								"end 2 : "
										+ ((mCurrentStory != null) ? (mCurrentStory
												.getName()) : ""));
					}
				}
			} else if (action.equals("com.jh.bbstory.player.action.PLAY_STATECHANGED")) {
				// The new state arrives as a serializable extra named "state".
				State state = (State) intent.getSerializableExtra("state");

				duration = 0;
				position = 0;

				if (mCurrentStory != null) {
					if (state == State.Playing) {
						isBegin = true;
						LogUtils.getInst()
								.logI(
										"playstat",
										"begin : "
												+ ((mCurrentStory != null) ? (mCurrentStory
														.getName()) : ("")));
					} else if (state == State.Paused || state == State.Stopped
							|| state == State.Preparing) {
						// Without a recorded start, no end statistic is sent. Listeners are not
						// told of this change either, because the return skips the loop below.
						if (!isBegin)
							return;

						// Preparing means a new story is loading, so the end statistic goes to
						// mLastPlayStory, the story being left.
						if (state == State.Preparing) {

							if (mLastPlayStory != null) {
								StoryOperateUtils.statisticStoryPlay(
										mLastPlayStory.getId(),
										2,
										System.currentTimeMillis(),
										(int) position, (int) position);
							}
						} else {
							StoryOperateUtils.statisticStoryPlay(
									mCurrentStory.getId(),
									2,
									System.currentTimeMillis(), (int) position,
									(int) position);
							LogUtils.getInst().logI("playstat",
									"end 4 : " + mCurrentStory.getName());
						}

						isBegin = false;
					}
				}

				for (OnPlayStateListener l : mListener) {
					l.onPlayStateChanged(state);
				}
			} else if (action.equals("com.jh.bbstory.player.action.PLAYING")) {
				// Progress tick: both values are saved on every tick so a later reopen can resume,
				// then sent to listeners with the buffered percent.
				duration = intent.getLongExtra("duration", 0);
				System.out.println("duration= " + duration);
				position = intent.getLongExtra("position", 0);
				int percent = intent.getIntExtra("buffered", 0);
				saveStoryPos((int) position);
				saveStoryDuartion((int) duration);
				for (OnPlayStateListener l : mListener) {
					l.onProgressChanged(duration, position, percent);
				}
			}
		}
	}

	public interface OnPlayStateListener {
		void onPlayStateChanged(State state);

		void onProgressChanged(long duration, long position, int bufferedPercent);

		void onPlayCompleted(PlayControllerDTO story);

		void onPlayError(PlayControllerDTO story);

		void onPlayStoryChanged(PlayControllerDTO story);
	}

	/**
	 * Null is ignored. Adding the same listener twice makes it receive every event twice.
	 */
	public void addPlayStateListener(OnPlayStateListener listener) {
		if (listener != null) {
			mListener.add(listener);	
		}		
	}

	public void removePlayStateListener(OnPlayStateListener listener) {
		mListener.remove(listener);
	}

	/**
	 * Builds a new Order over the list from mPlayList, starting at the index that findStoryPos
	 * gives for the saved playing id.
	 */
	public Order<PlayControllerDTO> create() {
		int play = getPlayStory();
		play = play == -1 ? -1 : play;
		List<PlayControllerDTO> l = mPlayList.getList();
		Order<PlayControllerDTO> playMode = null;
		switch (mMode) {
		case Repeat:
			playMode = new RepeatOrder<PlayControllerDTO>(l, play);
			break;
		case ListCycle:
			playMode = new LoopOrder<PlayControllerDTO>(l, play);
			break;
		case Random:
			playMode = new RandomOrder<PlayControllerDTO>(l, play);
			break;
		default:
			break;
		}

		return playMode;
	}

	private void updateStory(PlayControllerDTO story) {
		Iterator<PlayControllerDTO> iterator = mPlayList.getList().iterator();
		while (iterator.hasNext()) {
			PlayControllerDTO storyExpandDTO = iterator.next();
			if (story.getId().equals(storyExpandDTO.getId())) {
				if (mCurrentStory != null
						&& mCurrentStory.getId().equals(story.getId())) {
					updateInfos(story, mCurrentStory);
				} else {
					updateInfos(story, storyExpandDTO);
				}
			}
		}
	}

	private void updateInfos(PlayControllerDTO story,
			PlayControllerDTO tarStory) {
		tarStory.setMediaFileName(story.getMediaFileName());
		tarStory.setMediaType(story.getMediaType());
		tarStory.setMediaUrl(story.getMediaUrl());
		tarStory.setName(story.getName());
	}

	/**
	 * Runs the reload on the calling thread, unlike setPlayListInfo.
	 */
	public void resetPlayList() {
		reloadPlayListFromDB();
	}

	/**
	 * Removing the story that is playing advances to the next one, or stops when it is the only
	 * story. The order is then rebuilt to match the mode.
	 */
	public void removeStory(String storyId) {
		// The playing story is skipped before it is removed, so next() still finds it in the list
		// and the order moves past it.
		PlayController controller = PlayController.getInstance();
		if (controller.getPlayState() == MediaPlayerService.State.Playing
				&& controller.getCurrentPlayStory().getId().equals(storyId)) {

			if (mPlayList.size() > 1) {
				PlayController.getInstance().next(false);
			} else {// only one story
				stop();
				mCurrentStory = null;
			}
		}
		// The order is rebuilt after the removal so its indexes match the shortened list.
		mPlayList.remove(storyId);
		mPlayOrder = create();
	}

	/**
	 * 清空播放列表
	 */
	public void clearStoryList() {
		// Playback stops and the current story is dropped before the order's list is cleared;
		// mPlayOrder is not rebuilt afterwards.
		stop();
		mCurrentStory = null;
		mPlayOrder.clearPlayList();
	}

	public void setPlayCount(int count) {
		// Counts of zero or less are ignored by PlayCount.set.
		mPlayCount.set(count);
	}

	public void cancelPlayCount() {
		mPlayCount.cancel();
	}

	/**
	 * Replaces any running timer. HAS_TIMER is not written here; only cancelPlayTimer writes it.
	 */
	public void setPlayTimer(int minute) {
		// 启动定时器
		mPlayTimer.start(minute);

	}

	public void cancelPlayTimer() {
		mPlayTimer.stop();
		setTimerSp(false);
	}

	private void savePlayStory(String storyId) {
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString(KEY_PLAYING, storyId).commit();
	}

	/**
	 * Index of the saved playing story in the current list, as findStoryPos returns it.
	 */
	private int getPlayStory() {
		String id = mSp.getString(KEY_PLAYING, "");
		return mPlayList.findStoryPos(id);
	}

	private void saveStoryPos(int pos) {
		SharedPreferences.Editor editor = mSp.edit();
		editor.putInt(KEY_POS, pos).commit();
	}

	private void saveStoryDuartion(int duartion) {
		SharedPreferences.Editor editor = mSp.edit();
		editor.putInt(KEY_DUATION, duartion).commit();
	}

	/**
	 * Defaults to 0 when nothing has been saved.
	 */
	private int getStoryPos() {
		int pos = mSp.getInt(KEY_POS, 0);
		return pos;
	}

	private int getStoryDuration() {
		int duration = mSp.getInt(KEY_DUATION, 0);
		return duration;
	}

	public int getCurStoryDuration() {
		return getStoryDuration();
	}

	/**
	 * Reads from the current mPlayList, so after a reload callers need a new call to see the new
	 * list.
	 */
	public List<PlayControllerDTO> getCurrentPlayList() {
		return this.mPlayList.getList();
	}

	private void setTimerSp(boolean b) {
		// The default preferences are opened on first use and then kept.
		if (timerPreferences == null) {
			timerPreferences = PreferenceManager
					.getDefaultSharedPreferences(AppSystem
							.getInstance().getContext());
		}
		SharedPreferences.Editor edit = timerPreferences.edit();
		edit.putBoolean(HAS_TIMER, b);
		edit.commit();
	}

	public int getFilterMediaType() {
		return mFilterMediaType;
	}

	/**
	 * Takes effect on the next reload; the list already loaded is not filtered again here.
	 */
	public void setFilterMediaType(int mFilterMediaType) {
		this.mFilterMediaType = mFilterMediaType;
	}
}
