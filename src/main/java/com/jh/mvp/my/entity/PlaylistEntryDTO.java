/*
 * Pairs a story version id with a double order value; the only constructor requires both.
 */
package com.jh.mvp.my.entity;

public class PlaylistEntryDTO {
	private String Id;
	private double Order;
	
	public PlaylistEntryDTO(String storyVersionId, double order) {
		Id = storyVersionId;
		Order = order;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	/**
	 * The primitive is boxed on read. setOrder unboxes its argument, so passing null throws a
	 * NullPointerException.
	 */
	public Double getOrder() {
		return Order;
	}
	public void setOrder(Double order) {
		Order = order;
	}
	
}
