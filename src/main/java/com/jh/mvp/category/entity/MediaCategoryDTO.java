/*
 * Category list entry that adds a has-children flag and a story count to CategoryDTO.
 */
package com.jh.mvp.category.entity;

import java.io.Serializable;

public class MediaCategoryDTO extends CategoryDTO implements Serializable{
	private boolean HasChild;
	/**
	 * CategoryBaseFragment drops entries whose count is 0 before showing or caching them.
	 */
	private int StoryCount;
	public int getStoryCount() {
		return StoryCount;
	}
	public void setStoryCount(int storyCount) {
		StoryCount = storyCount;
	}
	public boolean isHasChild() {
		return HasChild;
	}
	public void setHasChild(boolean hasChild) {
		HasChild = hasChild;
	}
}
