package com.jh.square.bean;

/**
 * A hot topic as the GetHotTopic service returns it and as the noticetopic table keeps it. Count
 * ranks the topics (HotTopicDao pages by it).
 */
public class HotTopicDTO {
	private String Id;
	private String TopicId;
	private String TopicName;
	private String PhotoUrl;
	/**
	 * This is an int, so a topic without a count ranks as 0.
	 */
	private int Count;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTopicId() {
		return TopicId;
	}

	public void setTopicId(String topicId) {
		TopicId = topicId;
	}

	public String getTopicName() {
		return TopicName;
	}

	public void setTopicName(String topicName) {
		TopicName = topicName;
	}

	public String getPhotoUrl() {
		return PhotoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		PhotoUrl = photoUrl;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}
}
