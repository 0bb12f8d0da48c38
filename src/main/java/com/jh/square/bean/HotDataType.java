/*
 * Four int constants, 1 to 4, each naming one kind of hot-data entry.
 */
package com.jh.square.bean;

public interface HotDataType {
	/**
	 * 应用推荐
	 */
	public static final int HotType_app = 1;
	/**
	 * 内容推荐
	 */
	public static final int HotType_content = 2;
	/**
	 *话题
	 */
	public static final int HotType_topic = 3;
	/**
	 * 商品
	 */
	public static final int HotType_goods = 4;

}
