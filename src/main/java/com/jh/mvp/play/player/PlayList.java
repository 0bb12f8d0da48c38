/*
 * Ordered list of PlayControllerDTO items in which every public method is synchronized on the
 * instance. Items are appended with addStory and looked up by position or by id. Id lookups scan
 * the list in order and call equals on each stored id, so stored items need non-null ids.
 */
package com.jh.mvp.play.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayList {

	private List<PlayControllerDTO> mPlayList = new ArrayList<PlayControllerDTO>();
	/**
	 * Holds the index each id had when it was appended; adding the same id again overwrites the
	 * earlier index.
	 */
	private Map<String,Integer> mIdMap = new HashMap<String, Integer>();
	
	private int mCurrPlayPos = -1;

	public PlayList() {
		super();
	}

	public synchronized   PlayControllerDTO getCurrentStory() {
		// The first call settles on index 0; on an empty list, getStory's bounds check then
		// returns null.
		if(mCurrPlayPos == -1) {
			mCurrPlayPos = 0;
		}
		return getStory(mCurrPlayPos);
	}

	public synchronized   PlayControllerDTO getStory(int pos) {
		if(pos >= 0 && pos < mPlayList.size()) {
			return mPlayList.get(pos);
		} else {
			return null;
		}
	}
	
	public synchronized   PlayList addStory(PlayControllerDTO story){
		mIdMap.put(story.getId(), mPlayList.size());
		mPlayList.add(story);
		return this;
	}
	
	public synchronized  int size() {
		return mPlayList.size();
	}
	
	/**
	 * 清空播放列表
	 */
	public synchronized void clear() {
		mPlayList.clear();
	}
	
	/**
	 * 获取播放列表
	 */
	public synchronized List<PlayControllerDTO> getList(){
		// Returns a copy, so callers can iterate or modify it without holding this lock.
		return new ArrayList<PlayControllerDTO>(mPlayList);
	}
	
	/**
	 * 根据id找文件
	 */
	public synchronized PlayControllerDTO findStory(String id) {
		Iterator<PlayControllerDTO> iter = mPlayList.iterator();
		while (iter.hasNext()){
			PlayControllerDTO s = iter.next();
			if(s.getId().equals(id)){
				return s;
			}
		}
		
		return null;
	}
	
	/**
	 * 根据id找文件位置
	 */
	public synchronized int findStoryPos(String storyId) {
		int i = 0;
		Iterator<PlayControllerDTO> iter = mPlayList.iterator();
		while (iter.hasNext()){
			PlayControllerDTO s = iter.next();
			if (s.getId().equals(storyId)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * 移除指定音频
	 */
	public synchronized void remove(String storyId) {
		// Keeps scanning after a match, so every entry with this id is removed, not just the
		// first.
		Iterator<PlayControllerDTO> iter = mPlayList.iterator();
		while (iter.hasNext()){
			PlayControllerDTO s = iter.next();
			if(s.getId().equals(storyId)) {
				iter.remove();
			}
		}
	}
	
}
