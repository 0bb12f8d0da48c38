/*
 * Stand-in for the maker's id helper (com.jh.util.GUID): new random GUIDs in the
 * 8-4-4-4-12 form.
 */
package com.jh.util;

import java.util.UUID;

public class GUID {

	public static String getGUID() {
		return UUID.randomUUID().toString();
	}
}
