/*
 * Stand-in for the ad component's helper (com.jh.advertisement.util.AdvertisementUtils).
 */
package com.jh.advertisement.util;

import java.io.File;

public class AdvertisementUtils {

	/** Whether an ad picture is already saved (non-empty) at that path. */
	public static boolean hasImageCache(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.length() > 0;
	}
}
