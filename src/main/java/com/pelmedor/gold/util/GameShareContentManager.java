package com.pelmedor.gold.util;

import java.util.HashMap;

/**
 * The text shared from the gold pages, one text per share channel. Every channel gets the text
 * with the page address at its end, except the two WeChat channels, which carry the address as
 * the link of the card and so get the text alone.
 */
public class GameShareContentManager {
	/**
	 * These numbers are the keys of the maps handed to the share view.
	 */
	public static final int SHARE_SINA_WEIBO = 1;
	public static final int SHARE_WEIXIN = 2;
	public static final int SHARE_WEIXIN_FRIENDS = 3;
	public static final int SHARE_QQ = 4;
	public static final int SHARE_SMS = 5;
	/**
	 * Only the channels in this array get an entry in the maps.
	 */
	private static final int[] SHARE_TYPES = { SHARE_SINA_WEIBO, SHARE_WEIXIN,
			SHARE_WEIXIN_FRIENDS, SHARE_QQ, SHARE_SMS };

	/**
	 * A game page: "<shareName><shareTitle><shareContent>" and the address, for example
	 * "快来玩刮刮乐，金币送不停…".
	 */
	public static HashMap<Integer, String> getShareContentForNews(String shareName,
			String shareWebPageUrl, String shareTitle, String shareContent, String shareMessage,
			String shareAppName) {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		for (int type : SHARE_TYPES) {
			map.put(type, getShareContentStrByShareIdForNews(shareName, shareWebPageUrl,
					shareTitle, shareContent, shareMessage, shareAppName, type));
		}
		return map;
	}

	public static String getShareContentStrByShareIdForNews(String shareName, String shortUrl,
			String shareTitle, String shareContent, String shareMessage, String shareAppName,
			int shareType) {
		// No separator is added. For name "A", title "B", content "C" and address "u", SMS gets
		// "ABCu" and WeChat gets "ABC".
		return withUrl(text(shareName) + text(shareTitle) + text(shareContent), shortUrl,
				shareType);
	}

	/**
	 * A page's own share (shareWithData): its content and the address.
	 */
	public static HashMap<Integer, String> getShareContentForNews2(String shareWebPageUrl,
			String shareTitle, String shareContent, String shareMessage, String shareAppName) {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		for (int type : SHARE_TYPES) {
			map.put(type, getShareContentStrByShareIdForNews2(shareWebPageUrl, shareTitle,
					shareContent, shareMessage, shareAppName, type));
		}
		return map;
	}

	public static String getShareContentStrByShareIdForNews2(String shortUrl, String shareTitle,
			String shareContent, String shareMessage, String shareAppName, int shareType) {
		// For content "C" and address "u", QQ gets "Cu" and WeChat friends gets "C".
		return withUrl(text(shareContent), shortUrl, shareType);
	}

	/**
	 * A lottery result: the whole sentence is in shareContent; it gets the address.
	 */
	public static HashMap<Integer, String> getShareContentForNews3(String shareName,
			String shareWebPageUrl, String shareTitle, String shareContent, String shareMessage,
			String shareAppName) {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		for (int type : SHARE_TYPES) {
			map.put(type, getShareContentStrByShareIdForNews3(shareName, shareWebPageUrl,
					shareTitle, shareContent, shareMessage, shareAppName, type));
		}
		return map;
	}

	public static String getShareContentStrByShareIdForNews3(String shareName, String shortUrl,
			String shareTitle, String shareContent, String shareMessage, String shareAppName,
			int shareType) {
		// Name then content: "N" and "C" give "NC", with the address after it where the channel
		// takes one.
		return withUrl(text(shareName) + text(shareContent), shortUrl, shareType);
	}

	private static String withUrl(String text, String url, int shareType) {
		// Every other number, listed or not, gets the address.
		if (shareType == SHARE_WEIXIN || shareType == SHARE_WEIXIN_FRIENDS) {
			return text;
		}
		return text + text(url);
	}

	private static String text(String s) {
		// A null part becomes empty, so it never shows as "null".
		return s == null ? "" : s;
	}
}
