/*
 * Integer codes 1 to 3 that tell which kind of topic query a request makes, as labelled on each
 * constant.
 */
package com.jh.square.bean;

public interface TopicType {
	public final static int TopicType_square = 1;// 广场页面查询传的主题
	public final static int TopicType_hotTopic = 2;// 点击热门话题的查询的主题
	public final static int TopicType_owner = 3;// 增加和修改
}
