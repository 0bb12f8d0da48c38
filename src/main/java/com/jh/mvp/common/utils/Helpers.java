package com.jh.mvp.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared helpers: count texts, free space, rounded pictures and the pinyin spelling of names.
 */
public class Helpers {
	/** Corner radius of getRoundedCornerBitmap, as a share of the shorter side. */
	private static final float CORNER_RATIO = 0.08f;

	/**
	 * Counts under ten thousand are shown as they are; larger ones in units of 万 with one
	 * decimal, e.g. 12345 gives "1.2万".
	 */
	public static String getFormatedNumber(int number) {
		// 10000 itself already takes the 万 form, as "1.0万".
		if (number < 10000) {
			return String.valueOf(number);
		}
		// The one decimal is rounded, so 99999 gives "10.0万".
		return String.format(Locale.CHINA, "%.1f万", number / 10000f);
	}

	/**
	 * Bytes that this app may still write on the volume that holds root.
	 */
	public static long getAvailableBytes(File root) {
		return root.getUsableSpace();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// E.g. a 200x100 bitmap gets a corner radius of 8.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * CORNER_RATIO;
		return clip(bitmap, radius, radius);
	}

	/**
	 * A round picture: the centre square of the bitmap cut to a circle.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// E.g. a 300x200 bitmap is cropped to the 200-pixel square starting at x 50, then cut with
		// radius 100.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
		return clip(square, size / 2f, size / 2f);
	}

	private static Bitmap clip(Bitmap bitmap, float rx, float ry) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Clears the new bitmap to transparent, so only the rounded shape receives pixels.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), rx, ry, paint);
		// SRC_IN keeps the picture only where the shape was drawn, which is why the shape has to
		// be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The text spelled in pinyin (Chinese characters replaced by their pinyin, the rest kept),
	 * lower case, for sorting names. A null text gives "".
	 */
	public static String converterToSpell(String chines) {
		if (chines == null) {
			return "";
		}
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(chines);
		StringBuilder sb = new StringBuilder();
		for (HanziToPinyin.Token token : tokens) {
			sb.append(token.type == HanziToPinyin.Token.PINYIN ? token.target : token.source);
		}
		// Locale.ENGLISH keeps the lower-casing the same whatever the device language, e.g. for
		// "I" under Turkish.
		return sb.toString().toLowerCase(Locale.ENGLISH);
	}
}
