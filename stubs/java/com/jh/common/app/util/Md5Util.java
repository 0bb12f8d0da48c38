// Stand-in for the maker's common component: com.jh.common.app.util.Md5Util
// (MD5 digests as 32 lowercase hex characters of the UTF-8 bytes).
package com.jh.common.app.util;

import java.security.MessageDigest;

public class Md5Util {

	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String toMD5(String str) {
		return getMD5Str(str);
	}
}
