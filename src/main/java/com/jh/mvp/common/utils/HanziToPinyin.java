package com.jh.mvp.common.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Splits a text into tokens: runs of Latin characters (LATIN), single Chinese characters with
 * their pinyin in upper case (PINYIN), and anything else (UNKNOWN). Spaces only separate tokens.
 * The pinyin comes from ICU's Han-Latin transliteration.
 */
public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** The original text of the token. */
		public String source;
		/** The pinyin for PINYIN tokens, otherwise the source. */
		public String target;

		public Token() {
		}

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin sInstance;
	private final Transliterator mTransliterator;

	private HanziToPinyin() {
		// Han to Latin using name readings, then tone marks stripped to ASCII, then upper case.
		mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (TextUtils.isEmpty(input)) {
			return tokens;
		}
		StringBuilder sb = new StringBuilder();
		int tokenType = Token.LATIN;
		int len = input.length();
		for (int i = 0; i < len; i++) {
			char c = input.charAt(i);
			// Spaces end the current run and are themselves dropped.
			if (Character.isSpaceChar(c)) {
				addToken(sb, tokens, tokenType);
			} else if (c < 256) {
				// A run of another type is flushed before the type changes.
				if (tokenType != Token.LATIN && sb.length() > 0) {
					addToken(sb, tokens, tokenType);
				}
				tokenType = Token.LATIN;
				sb.append(c);
			} else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				// Each Chinese character becomes its own token, after the run before it is
				// flushed.
				addToken(sb, tokens, tokenType);
				String target = mTransliterator.transliterate(String.valueOf(c));
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), target));
			} else {
				if (tokenType != Token.UNKNOWN && sb.length() > 0) {
					addToken(sb, tokens, tokenType);
				}
				tokenType = Token.UNKNOWN;
				sb.append(c);
			}
		}
		// Flushes the last run.
		addToken(sb, tokens, tokenType);
		return tokens;
	}

	private void addToken(StringBuilder sb, ArrayList<Token> tokens, int tokenType) {
		if (sb.length() == 0) {
			return;
		}
		String str = sb.toString();
		tokens.add(new Token(tokenType, str, str));
		sb.setLength(0);
	}
}
