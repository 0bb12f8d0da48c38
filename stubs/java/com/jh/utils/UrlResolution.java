/*
 * Stand-in for the maker's URL helper (com.jh.utils.UrlResolution): splits a URL into its page
 * and its query parameters.
 */
package com.jh.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlResolution {

	/** The URL without its query string. */
	public static String UrlPage(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/** The query parameters as written in the URL (values not decoded); empty when there are none. */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (url == null) {
			return map;
		}
		int index = url.indexOf('?');
		if (index < 0) {
			return map;
		}
		for (String pair : url.substring(index + 1).split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				map.put(pair, "");
			} else {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}
}
