/*
 * Holds filter and paging values: a last-seen id, a time window held as two strings, a count, a
 * reviewer id and a review type code. Nothing checks that FromTime comes before ToTime or that
 * Count is positive.
 */
package com.jh.mvp.my.entity;

public class ReviewStoryGetDTO {
	private String LastId;
	private String FromTime;
	private String ToTime;
	/**
	 * Count and ReviewType default to 0 until set.
	 */
	private int Count;
	private String ReviewerId;
	private int ReviewType;
	public String getLastId() {
		return LastId;
	}
	public void setLastId(String lastId) {
		LastId = lastId;
	}
	public String getFromTime() {
		return FromTime;
	}
	public void setFromTime(String fromTime) {
		FromTime = fromTime;
	}
	public String getToTime() {
		return ToTime;
	}
	public void setToTime(String toTime) {
		ToTime = toTime;
	}
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
	public String getReviewerId() {
		return ReviewerId;
	}
	public void setReviewerId(String reviewerId) {
		ReviewerId = reviewerId;
	}
	public int getReviewType() {
		return ReviewType;
	}
	public void setReviewType(int reviewType) {
		ReviewType = reviewType;
	}

	
}
