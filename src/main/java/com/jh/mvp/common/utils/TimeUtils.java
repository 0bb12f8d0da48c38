package com.jh.mvp.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Times as the server sends them ("/Date(1700000000000)/" or "/Date(1700000000000+0800)/", the
 * number being milliseconds since 1970 UTC) and as the screens show them.
 */
public class TimeUtils {
	/**
	 * The optional offset is matched but not used, since the number is already UTC.
	 */
	private static final Pattern SERVER_TIME = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Milliseconds of a server time; 0 when the text is empty or not in the server form.
	 */
	public static long parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		Matcher m = SERVER_TIME.matcher(time);
		// find, not matches, so the pattern may sit inside a longer text.
		if (m.find()) {
			return Long.parseLong(m.group(1));
		}
		return 0;
	}

	/**
	 * The server form of a time, the inverse of parseTime.
	 */
	public static String formatTime(long time) {
		// No offset is written; parseTime reads the result back to the same number.
		return "/Date(" + time + ")/";
	}

	/**
	 * "yyyy-MM-dd", as the birthday is shown.
	 */
	public static String timeToDateString(long time) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(time));
	}

	/**
	 * Reads a "yyyy-MM-dd" text back; 0 when it is not a date.
	 */
	public static long stringToTime(String date) {
		try {
			// Parsed in the device's time zone, so the result is local midnight of that day.
			return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String timeToString(long time) {
		return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date(time));
	}

	/**
	 * How long ago the date was: "刚刚" under a minute, then minutes, hours, days up to a week,
	 * and the date itself beyond that.
	 */
	public static String getInterval(Date date) {
		// A date in the future gives a negative interval and so "刚刚".
		long interval = System.currentTimeMillis() - date.getTime();
		if (interval < MINUTE) {
			return "刚刚";
		} else if (interval < HOUR) {
			return interval / MINUTE + "分钟前";
		} else if (interval < DAY) {
			return interval / HOUR + "小时前";
		} else if (interval < 7 * DAY) {
			// Divisions round down, e.g. 36 hours gives "1天前".
			return interval / DAY + "天前";
		}
		return timeToDateString(date.getTime());
	}
}
