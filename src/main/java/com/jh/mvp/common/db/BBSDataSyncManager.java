/*
 * Propagates story changes between screens. Each screen ID owns a DataSync holder that keeps soft
 * references to the stories it shows, keyed by story id. sync adds stories to that holder,
 * creating it on first use, and queues a task; a background SyncThread drains the queue and offers
 * each task's stories to every other holder. A holder that still holds a matching story broadcasts
 * ACTION_SYNC plus its ID through LocalBroadcastManager, and screens subscribe to that with
 * registNotifyReceiver. Holders for the told, favorite and playlist IDs also write the stories to
 * the story database.
 */
package com.jh.mvp.common.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.entity.StoryExpandDTO;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BBSDataSyncManager {
	public static final String ACTION_SYNC = "com.jh.bbstory.sync_action_";
	public static final int SEARCH_FRAGMENT_ID = 0;
	public static final int RANK_FRAGMENT_ID = 1;
	public static final int NEW_STORY_FRAGMENT_ID = 2;
	public static final int CATEGORY_STORY_FRAGMENT_ID = 3;
	public static final int ITOLD_FRAGMENT_ID = 4;
	public static final int STORY_PLAY_FRAGMENT_ID = 5;
	public static final int MY_FAVORITE_FRAGMENT_ID = 6;
	public static final int PLAYLIST_FRAGMENT_ID = 7;
	public static final int STORY_PLAY_CONROL_ID = 8;
	public static final int STORY_PLAYLIST_ID = 9;
	
	private static BBSDataSyncManager mManager = null;
	
	/**
	 * A concurrent map, because SyncThread reads its values while sync calls on other threads add
	 * holders.
	 */
	private Map<Integer,DataSync> mSyncMaps = new ConcurrentHashMap<Integer, DataSync>();
	private List<SyncTask> mSyncTasks = new ArrayList<SyncTask>();
	private SyncThread mSyncThread;
	
	private BBSDataSyncManager() {
		
	}
	
	public static BBSDataSyncManager getInst() {
		if (mManager == null) {
			mManager = new BBSDataSyncManager();
		}
		return mManager;
	}
	
	class SyncThread extends Thread {
		
		@Override
		public void run() {
			setmSyncRunning(true);
			// Repeats while startSync flagged new work during a pass, so tasks queued mid-pass are
			// handled by this thread rather than by a second one.
			do {
				List<SyncTask> list = null;
				setNewTaskCome(false);
				list = getAndClearSyncTask();
				for (SyncTask st : list) {
					// Takes a snapshot of the holders, so holders added during the loop only see
					// later tasks.
					List<DataSync> dataList = new ArrayList<DataSync>(mSyncMaps.values());
					for (DataSync dataSync : dataList) {
						// Skips the holder that produced the task, so a screen is not told about
						// its own change. Example: a task from ID 6 reaches holders 1 and 7 but
						// not 6.
						if (dataSync.getmSyncID() != st.getmSyncID())
							dataSync.syncFromList(st.getmStoryList());
					}
				}
			} 
			while (isNewTaskCome());
			setmSyncRunning(false);
			super.run();
		}
		
		private boolean mSyncRunning;
		private boolean newTaskCome;
		
		/**
		 * These flags are guarded by the thread object's monitor, which is separate from the
		 * manager's lock.
		 */
		public synchronized boolean isNewTaskCome() {
			return newTaskCome;
		}



		public synchronized void setNewTaskCome(boolean newTaskCome) {
			this.newTaskCome = newTaskCome;
		}



		public synchronized boolean ismSyncRunning() {
			return mSyncRunning;
		}


		public synchronized void setmSyncRunning(boolean mSyncRunning) {
			this.mSyncRunning = mSyncRunning;
		}

	}
	
	/**
	 * The soft reference lets the garbage collector reclaim a story under memory pressure;
	 * getStory then returns null, and the entry is dropped at the next matching sync.
	 */
	private class SyncItem {
		
		private String mStoryID;
		private Reference<StoryExpandDTO> mStoryRefMap;
		
		public SyncItem(String storyID, StoryExpandDTO story) {
			mStoryID = storyID;
			mStoryRefMap = new SoftReference<StoryExpandDTO>(story);
		}
		
		public StoryExpandDTO getStory() {
			return mStoryRefMap.get();
		}
		
		public String getStoryID() {
			return mStoryID;
		}
	}
	
	public class DBDataSync extends DataSync {
		
		private Context mContext;
		
		DBDataSync(int syncID, Context context) {
			super(syncID);
			mContext = context;
		}

		/**
		 * Every incoming list is written to the database for the last logged-in user, whether or
		 * not this holder contains those stories, before the in-memory match and broadcast.
		 */
		@Override
		public void syncFromList(List<StoryExpandDTO> storyList) {
			if (this instanceof DBDataSync) {
				StoryDBService dbService = new StoryDBService(mContext);
				dbService.updateStorys(ILoginService.getIntance().getLastUserId(),
						storyList);
			}
			super.syncFromList(storyList);
		}

		@Override
		public void syncFromStory(StoryExpandDTO s) {
			if (this instanceof DBDataSync) {
				StoryDBService dbService = new StoryDBService(mContext);
				dbService.updateStory(ILoginService.getIntance().getLastUserId(), s);
			}
			super.syncFromStory(s);
		}
		
	}
	
	public class MemoryListDataSync extends DataSync {

		public MemoryListDataSync(int syncID) {
			super(syncID);
		}

	}
	
	/**
	 * Each holder maps story id to item, so adding a story whose id is already present replaces
	 * the earlier item.
	 */
	public abstract class DataSync {
		
		private int mSyncID;
		private boolean fresh;
		
		private Map<String, SyncItem> mSyncItemMap;
		
		DataSync(int syncID) {
			mSyncID = syncID;
			mSyncItemMap = new HashMap<String, SyncItem>();
			fresh = false;
		}

		public int getmSyncID() {
			return mSyncID;
		}
		
		public synchronized void addStory(StoryExpandDTO story) {
			mSyncItemMap.put(story.getId(), new SyncItem(story.getId(), story));
		}
		
		public synchronized void addStory(List<StoryExpandDTO> list) {
			for (StoryExpandDTO story : list) {
				mSyncItemMap.put(story.getId(), new SyncItem(story.getId(), story));
			}
		}
		
		/**
		 * Shares the other holder's items rather than copying the stories, and skips any whose
		 * story has been reclaimed.
		 */
		public synchronized void copyFromOther(DataSync ds) {
			for (SyncItem si : ds.mSyncItemMap.values()) {
				StoryExpandDTO story = si.getStory();
				if (story != null) {
					mSyncItemMap.put(story.getId(), si);
				}
				
			}
		}
		
		/**
		 * Broadcasts at most once per list, after every story in it has been checked.
		 */
		public synchronized void syncFromList(List<StoryExpandDTO> storyList) {
			for (StoryExpandDTO s : storyList) {
				syncFromStoryNoNotify(s);
			}
			notifyChanged();
		}
		
		public synchronized void syncFromStory(StoryExpandDTO s) {
			syncFromStoryNoNotify(s);
			notifyChanged();
		}
		
		/**
		 * Scans the keys linearly for the story's id; a live match only sets fresh, while a
		 * reclaimed one removes the entry.
		 */
		public synchronized void syncFromStoryNoNotify(StoryExpandDTO s) {
			String key;
			for (Iterator<String> iterator = mSyncItemMap.keySet().iterator(); iterator
					.hasNext();) {
				key = iterator.next();
				if (key != null && key.equals(s.getId())) {
					StoryExpandDTO story = mSyncItemMap.get(key).getStory();
					if (story == null) {
						iterator.remove();
					} else {
						fresh = true;
					}
					break;
				}
			}
		}
		
		/**
		 * Example: holder 6 with fresh set sends action com.jh.bbstory.sync_action_6 once and
		 * clears the flag.
		 */
		private void notifyChanged() {
			if (fresh) {
				fresh = false;
				LocalBroadcastManager lbm = LocalBroadcastManager
						.getInstance(BBStoryApplication.getInst()
								.getApplicationContext());
				Intent intent = new Intent(ACTION_SYNC + mSyncID);
				lbm.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * The holder type is fixed by the first call for an ID, and later calls only add stories. An
	 * ID outside the switch gets no holder, yet its task is still queued and offered to the other
	 * holders. A null list does nothing.
	 */
	public synchronized void sync(int syncID, final List<StoryExpandDTO> storyList) {
		if (storyList != null) {
			if (mSyncMaps.containsKey(syncID)) {
				mSyncMaps.get(syncID).addStory(storyList);
			} else {
				switch (syncID) {
				case 	NEW_STORY_FRAGMENT_ID:
				case	RANK_FRAGMENT_ID:
				case	SEARCH_FRAGMENT_ID:
				case 	CATEGORY_STORY_FRAGMENT_ID:
				case	STORY_PLAY_FRAGMENT_ID:
				case	STORY_PLAY_CONROL_ID:
				case	STORY_PLAYLIST_ID:
					MemoryListDataSync mlds = new MemoryListDataSync(syncID);
					mlds.addStory(storyList);
					mSyncMaps.put(syncID, mlds);
					break;
				case	ITOLD_FRAGMENT_ID:
				case	MY_FAVORITE_FRAGMENT_ID:
				case	PLAYLIST_FRAGMENT_ID:
					DBDataSync dbds = new DBDataSync(syncID, BBStoryApplication.getInst().getApplicationContext());
					dbds.addStory(storyList);
					mSyncMaps.put(syncID, dbds);
					break;
				}
			}
			startSync(new SyncTask(syncID, storyList));
		}
	}
	
	public synchronized void sync(int syncID, final StoryExpandDTO story) {
		if (story != null) {
			if (mSyncMaps.containsKey(syncID)) {
				mSyncMaps.get(syncID).addStory(story);
			} else {
				switch (syncID) {
				case 	NEW_STORY_FRAGMENT_ID:
				case	RANK_FRAGMENT_ID:
				case	SEARCH_FRAGMENT_ID:
				case 	CATEGORY_STORY_FRAGMENT_ID:
				case	STORY_PLAY_FRAGMENT_ID:
				case	STORY_PLAY_CONROL_ID:
				case	STORY_PLAYLIST_ID:
					MemoryListDataSync mlds = new MemoryListDataSync(syncID);
					mlds.addStory(story);
					mSyncMaps.put(syncID, mlds);
					break;
				case	ITOLD_FRAGMENT_ID:
				case	MY_FAVORITE_FRAGMENT_ID:
				case	PLAYLIST_FRAGMENT_ID:
					DBDataSync dbds = new DBDataSync(syncID, BBStoryApplication.getInst().getApplicationContext());
					dbds.addStory(story);
					mSyncMaps.put(syncID, dbds);
					break;
				}
			}
			startSync(new SyncTask(syncID, story));
			
		}
	}
	
	/**
	 * If the thread is already running, this only raises its flag; otherwise a new thread starts
	 * for the queued task.
	 */
	private void startSync(SyncTask st) {
		addSyncTask(st);
		if (mSyncThread != null && mSyncThread.ismSyncRunning()) {
			mSyncThread.setNewTaskCome(true);
		} else {
			mSyncThread = new SyncThread();
			mSyncThread.start();
		}
	}
	
	private class SyncTask {
		private int mSyncID;
		private List<StoryExpandDTO> mStoryList;
		public SyncTask(int syncID, StoryExpandDTO story) {
			mSyncID = syncID;
			mStoryList = new ArrayList<StoryExpandDTO>();
			mStoryList.add(story);
		}
		
		/**
		 * Keeps the caller's list itself, so any change to it before the thread runs is seen by
		 * the task.
		 */
		public SyncTask(int syncID, List<StoryExpandDTO> list) {
			mSyncID = syncID;
			mStoryList = list;
		}
		
		public int getmSyncID() {
			return mSyncID;
		}
		public List<StoryExpandDTO> getmStoryList() {
			return mStoryList;
		}
	}
	
	private synchronized void addSyncTask(SyncTask st) {
		mSyncTasks.add(st);
	}
	
	/**
	 * Snapshot and clear happen under the manager's lock, so a task added meanwhile lands in the
	 * next pass.
	 */
	private synchronized List<SyncTask> getAndClearSyncTask() {
		List<SyncTask> list = new ArrayList<SyncTask>();
		list.addAll(mSyncTasks);
		mSyncTasks.clear();
		return list;
	}
	
	/**
	 * Removes the holder for the ID, so a later sync for it creates a new empty one.
	 */
	public synchronized void clear(int syncID) {
		for (Iterator<Integer> iterator = mSyncMaps.keySet().iterator(); iterator
				.hasNext();) {
			Integer key = iterator.next();
			if (key == syncID) {
				iterator.remove();
				break;
			}
		}
	}
	
	/**
	 * The receiver gets broadcasts for this one ID only.
	 */
	public void registNotifyReceiver(BroadcastReceiver br, int syncID) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SYNC + syncID);
		LocalBroadcastManager
				.getInstance(
						BBStoryApplication.getInst().getApplicationContext())
				.registerReceiver(br, filter);
	}
	
	public void unregistNotifyReceiver(BroadcastReceiver br) {
		LocalBroadcastManager
				.getInstance(
						BBStoryApplication.getInst().getApplicationContext())
				.unregisterReceiver(br);
	}
	
}
