package com.pelmedor.gold.util;

import java.text.DecimalFormat;

/**
 * Text forms of the gold screens: gold counts, user names in the ranking, the marquee line.
 */
public class EditUtil {
	private static final int NAME_MAX_LENGTH = 8;

	/**
	 * A count of gold with thousands separators and no decimals ("12345.0" gives "12,345",
	 * zero gives "0"); text that is not a number is given back as it is.
	 */
	public static String goldFormat(String gold) {
		try {
			double value = Double.parseDouble(gold);
			// Rounds half-even: "2.5" gives "2" and "3.5" gives "4". The separators follow the
			// default locale.
			return new DecimalFormat("#,##0").format(value);
		} catch (Exception e) {
			// This also catches null, which parseDouble rejects, so null is given back.
			return gold;
		}
	}

	/**
	 * A user name as the ranking shows it: names longer than eight characters are cut to eight
	 * and end with "...".
	 */
	public static String nameFormat(String name) {
		if (name == null) {
			return "";
		}
		if (name.length() > NAME_MAX_LENGTH) {
			// Counts UTF-16 units, so a character outside the basic plane can be cut in half.
			return name.substring(0, NAME_MAX_LENGTH) + "...";
		}
		return name;
	}

	/**
	 * One line for the marquee: line breaks become spaces.
	 */
	public static String marqueeFormat(String text) {
		if (text == null) {
			return "";
		}
		// "\r\n" is replaced first, so it gives one space, not two.
		return text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
	}
}
