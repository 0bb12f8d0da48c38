/*
 * Plain holder for one gift-sending record, with getters and setters. Unlike GiftReturnDTO it is
 * not Serializable, so it cannot go into an Intent as a Serializable extra.
 */
package com.jh.mvp.play.entity;

/**
 * 礼物赠送记录的一项：谁在何时给哪个故事送了多少
 */
public class GiftSendLogEntryDTO {
	private String Id; // 记录id
	private String SenderName; // 赠送者名称
	private String StoryName; // 故事名称
	private int Count; // 数量
	/**
	 * Time stays as the raw string; nothing here parses it.
	 */
	private String Time; // 赠送时间，"/Date(毫秒)/"

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getSenderName() {
		return SenderName;
	}
	public void setSenderName(String senderName) {
		SenderName = senderName;
	}
	public String getStoryName() {
		return StoryName;
	}
	public void setStoryName(String storyName) {
		StoryName = storyName;
	}
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
}
