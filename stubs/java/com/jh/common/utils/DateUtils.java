// Stand-in for the maker's common component: com.jh.common.utils.DateUtils
// (formats dates with a pattern).
package com.jh.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * The date formatted with the pattern, or "" for no date.
	 */
	public static String SimpleDateFormat(String pattern, Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
