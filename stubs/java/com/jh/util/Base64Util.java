/*
 * Stand-in for the maker's Base64 helper (com.jh.util.Base64Util), over android.util.Base64.
 */
package com.jh.util;

import android.util.Base64;

public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
