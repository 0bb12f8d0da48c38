/*
 * Holds one story's gift record as returned, with the story's id, name and version id, a stored
 * Count and a list of GiftSendLogEntryDTO entries. The count is kept apart from the list and is
 * not checked against it.
 */
package com.jh.mvp.play.entity;

import java.util.List;

/**
 * 
 * 获取回礼列表 DTO
 */
public class GiftDetailReturnDTO {
	private int Count;
	private List<GiftSendLogEntryDTO> Logs;
	private String StoryId;
	private String StoryName;
	private String StoryVersionId;
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
	public List<GiftSendLogEntryDTO> getLogs() {
		return Logs;
	}
	public void setLogs(List<GiftSendLogEntryDTO> logs) {
		Logs = logs;
	}
	public String getStoryId() {
		return StoryId;
	}
	public void setStoryId(String storyId) {
		StoryId = storyId;
	}
	public String getStoryName() {
		return StoryName;
	}
	public void setStoryName(String storyName) {
		StoryName = storyName;
	}
	public String getStoryVersionId() {
		return StoryVersionId;
	}
	public void setStoryVersionId(String storyVersionId) {
		StoryVersionId = storyVersionId;
	}
	

	
}
