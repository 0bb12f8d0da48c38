/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api.WeiboMessage): a single-item post.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public Object mediaObject;
}
