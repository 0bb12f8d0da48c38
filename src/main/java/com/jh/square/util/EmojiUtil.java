package com.jh.square.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the emoji tokens of a text ("[express_1]" ... "[express_60]", EmojiData) into their
 * pictures, drawn at the height of the text.
 */
public class EmojiUtil {
	private static EmojiUtil instance;
	private final Map<String, Integer> emojis = new HashMap<String, Integer>();
	/**
	 * Any number matches here; a token missing from the table is skipped below and stays text.
	 */
	private final Pattern pattern = Pattern.compile("\\[express_\\d+\\]");

	private EmojiUtil() {
		// The two lists pair by position. ids needs at least as many entries as characters, or
		// get(i) throws.
		ArrayList<String> characters = EmojiData.inflateCharacters();
		ArrayList<Integer> ids = EmojiData.inflateIds();
		for (int i = 0; i < characters.size(); i++) {
			emojis.put(characters.get(i), ids.get(i));
		}
	}

	/**
	 * The context is not used; one instance serves every caller.
	 */
	public static synchronized EmojiUtil getInstace(Context context) {
		if (instance == null) {
			instance = new EmojiUtil();
		}
		return instance;
	}

	/**
	 * A null text gives an empty string; a token that names no emoji stays as text.
	 */
	public SpannableString getEmoji(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		// That is 20sp, which follows the user's font scale: at a scaledDensity of 3.0 each
		// picture is 60 x 60 pixels.
		int size = (int) (context.getResources().getDisplayMetrics().scaledDensity * 20);
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			Integer id = emojis.get(matcher.group());
			if (id == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, size, size);
			// Each span covers exactly the token, e.g. the 12 characters of "[express_12]", and
			// ALIGN_BOTTOM sits it on the bottom of the line.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
