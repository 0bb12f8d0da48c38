/*
 * Parameter object for a hot-topic request, with two string ids, LastId and LoginUserId, and three
 * ints: PageCount, TopicPager and TopicCount. Nothing is validated; the ints default to 0 and the
 * strings to null, so unset values are sent as such.
 */
package com.jh.square.bean;

public class GetHotTopicParam {
	private  String LastId;
	private  String LoginUserId;
	private  int PageCount ;
	private int TopicPager;
	private int TopicCount;

	
	public int getTopicPager() {
		return TopicPager;
	}

	public void setTopicPager(int topicPager) {
		TopicPager = topicPager;
	}

	public String getLastId() {
		return LastId;
	}

	public void setLastId(String lastId) {
		LastId = lastId;
	}

	public String getLoginUserId() {
		return LoginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		LoginUserId = loginUserId;
	}

	public int getPageCount() {
		return PageCount;
	}

	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}

	public int getTopicCount() {
		return TopicCount;
	}

	public void setTopicCount(int topicCount) {
		TopicCount = topicCount;
	}

	
}
