/*
 * Wraps a list of audit story entries with a separate count; the count is stored on its own and is
 * never derived from or checked against the list's size.
 */
package com.jh.mvp.my.entity;

import java.util.List;

public class AuditStoryListsDTO {
	private int StoryCount;
	private List<AuditStoryDTO> StoryList;
	public List<AuditStoryDTO> getStoryList() {
		return StoryList;
	}
	public void setStoryList(List<AuditStoryDTO> storyList) {
		StoryList = storyList;
	}
	public int getStoryCount() {
		return StoryCount;
	}
	public void setStoryCount(int storyCount) {
		StoryCount = storyCount;
	}
	
}
