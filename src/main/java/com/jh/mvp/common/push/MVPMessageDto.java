/*
 * Plain holder for the fields of a pushed message, which MVPMessageHandler fills by parsing the
 * message content. The handler uses Gold, StoryName and PushTime only for type 2, and for every
 * other type it fetches the story named by Id.
 */
package com.jh.mvp.common.push;

/**
 * ClassName: MVPMessageDto      MesageType(1新故事消息；2奖励消息)
 */
public class MVPMessageDto {

	private String AppId;
	/**
	 * Number of coins named in the reward notification text.
	 */
	private int Gold;
	private String Id;
	private int MessageType;
	private String PushTime;
	private String StoryName;
	
	public int getGold() {
		return Gold;
	}

	public void setGold(int gold) {
		Gold = gold;
	}

	public String getStoryName() {
		return StoryName;
	}

	public void setStoryName(String storyName) {
		StoryName = storyName;
	}

	public String getPushTime() {
		return PushTime;
	}

	public void setPushTime(String pushTime) {
		PushTime = pushTime;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public int getMessageType() {
		return MessageType;
	}

	public void setMessageType(int messageType) {
		MessageType = messageType;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}
	
	
}
