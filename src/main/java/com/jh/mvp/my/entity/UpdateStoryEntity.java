/*
 * Same shape as AppendStoryEntriesToList: a story id paired with an integer order, with setters
 * that check nothing.
 */
package com.jh.mvp.my.entity;

public class UpdateStoryEntity {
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
