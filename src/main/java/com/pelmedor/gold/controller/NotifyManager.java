package com.pelmedor.gold.controller;

import java.util.HashMap;

/**
 * The id of the last notification shown for each earn code, so that a new message of a code
 * replaces the one before it.
 */
public class NotifyManager {
	/**
	 * Kept in memory only, so after the process restarts every code reads -1 again.
	 */
	private static HashMap<String, Integer> notifyIds = new HashMap<String, Integer>();

	/**
	 * The id of the last notification of this code, or -1 when there is none.
	 */
	public static synchronized int getNotifyId(String code) {
		Integer id = notifyIds.get(code);
		return id == null ? -1 : id;
	}

	public static synchronized void setNotifyIds(String code, int id) {
		notifyIds.put(code, id);
	}
}
