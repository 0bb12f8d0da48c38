/*
 * Wraps the StoryList array that PayMediaAPI reads from the response's Data object through
 * GsonUtil.
 */
package com.jh.mvp.pay.entity;

import java.util.List;

public class MyPayMediaResponseDTO {
	private List<MyPayMediaDTO> StoryList;

	public List<MyPayMediaDTO> getStoryList() {
		return StoryList;
	}

	public void setStoryList(List<MyPayMediaDTO> storyList) {
		StoryList = storyList;
	}
}
