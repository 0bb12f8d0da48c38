/*
 * Plain holder pairing a story id with an integer position; both are set and read as given, with
 * no checks, and the position is 0 until set.
 */
package com.jh.mvp.my.entity;

public class AppendStoryEntriesToList {
	private int	Order;
	private String StoryId;
	public int getOrder() {
		return Order;
	}
	public void setOrder(int order) {
		Order = order;
	}
	public String getStoryId() {
		return StoryId;
	}
	public void setStoryId(String storyId) {
		StoryId = storyId;
	}
	
}
