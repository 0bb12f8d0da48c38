/*
 * Carries one Topic string as a request parameter; it stays null until set.
 */
package com.jh.square.bean;

public class TopicParam {
	private String Topic;

	public String getTopic() {
		return Topic;
	}

	public void setTopic(String topic) {
		Topic = topic;
	}
}
