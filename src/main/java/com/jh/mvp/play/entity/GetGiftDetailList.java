/*
 * Holds one story's gift record: its id and name, a stored total Count and a list of
 * GetGiftDetailLogsList entries. Count is not computed from the list.
 */
package com.jh.mvp.play.entity;

import java.util.List;

/**
 * 
 * 获取回礼列表 DTO
 */
public class GetGiftDetailList {
	private String StoryId; // 故事id
	private int Count; // 该故事礼物总数
	private String StoryName; // 故事名称
	/**
	 * This is null until it is set, so callers that iterate Logs should expect that.
	 */
	private List<GetGiftDetailLogsList> Logs; // 该故事返回的值
	public String getStoryId() {
		return StoryId;
	}
	public void setStoryId(String storyId) {
		StoryId = storyId;
	}
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
	public String getStoryName() {
		return StoryName;
	}
	public void setStoryName(String storyName) {
		StoryName = storyName;
	}
	public List<GetGiftDetailLogsList> getLogs() {
		return Logs;
	}
	public void setLogs(List<GetGiftDetailLogsList> logs) {
		Logs = logs;
	}
	
	


}
