package com.jh.square.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of notices, comments and messages as the square shows them.
 */
public class TimeUtils {
	/**
	 * Milliseconds, the unit of System.currentTimeMillis and Date.getTime.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Time since date, for a notice of the feed: "刚刚" under a minute, then "n分钟前", "n小时前",
	 * "n天前" up to a week, then the date "yyyy-MM-dd". A null date gives "".
	 */
	public static String getInterval(Date date) {
		if (date == null) {
			return "";
		}
		// A date in the future gives a negative interval, so it shows as "刚刚".
		long interval = System.currentTimeMillis() - date.getTime();
		if (interval < MINUTE) {
			return "刚刚";
		} else if (interval < HOUR) {
			// Integer division rounds down: 119 seconds give "1分钟前" and 90 minutes give "1小时前".
			return interval / MINUTE + "分钟前";
		} else if (interval < DAY) {
			return interval / HOUR + "小时前";
		} else if (interval < 7 * DAY) {
			return interval / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * Time of a comment or message: "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" within this year, else
	 * "yyyy-MM-dd HH:mm". A null date gives "".
	 */
	public static String formatDateTime(Date date, Context context) {
		if (date == null) {
			return "";
		}
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		Calendar today = Calendar.getInstance();
		String hourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (isSameDay(time, today)) {
			return "今天 " + hourMinute;
		}
		// From here on, today holds yesterday's date, and the year comparison below uses it.
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(time, today)) {
			return "昨天 " + hourMinute;
		}
		if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * Both calendars come from Calendar.getInstance, so both days are taken in the default time
	 * zone.
	 */
	private static boolean isSameDay(Calendar one, Calendar two) {
		return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
				&& one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
	}
}
