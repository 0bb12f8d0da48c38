/*
 * Stand-in for the contact component's settings (com.jh.contact.util.AdvertiseSetting): the
 * per-user notification switches of the message centre, kept in memory (no message centre is
 * built in, so nothing reads them back).
 */
package com.jh.contact.util;

import java.util.HashMap;
import java.util.Map;

public class AdvertiseSetting {

	private static AdvertiseSetting instance;

	private final Map<String, Boolean> settings = new HashMap<String, Boolean>();

	public static synchronized AdvertiseSetting getInstance() {
		if (instance == null) {
			instance = new AdvertiseSetting();
		}
		return instance;
	}

	public synchronized void setIsNotifyShow(String userId, boolean enable) {
		settings.put(userId + "/show", enable);
	}

	public synchronized void setIsNotifySound(String userId, boolean enable) {
		settings.put(userId + "/sound", enable);
	}

	public synchronized void setIsNotifyVibrate(String userId, boolean enable) {
		settings.put(userId + "/vibrate", enable);
	}
}
