package com.jh.square.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.square.R;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The square's own picture work on top of the common image loader: one cell of a personal page
 * shows all the pictures of a notice tiled in it (PersonalShareAdapter).
 */
public class ImageLoader {
	private static ImageLoader instance;
	private Context context;
	/** The urls each view was last asked to show. */
	private final Map<ImageView, String> shown = new WeakHashMap<ImageView, String>();

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * Shows up to four of the pictures tiled in a 2 x 2 grid (two pictures side by side, three
	 * as one big and two small). A recycled view that was given other urls meanwhile is left
	 * alone.
	 */
	public void DisplayShareImage(final ImageView imageView, final String[] urls) {
		// The key compares by content, so the same urls in a new array count as the same request.
		final String key = Arrays.toString(urls);
		shown.put(imageView, key);
		// The placeholder hides the previous notice's tile on a recycled view until the new one is
		// ready.
		imageView.setImageResource(R.drawable.squ_friends_sends_pictures_no);
		ExcutorControl.getInstance().excutorTask(new BaseTask() {
			private Bitmap tiled;

			@Override
			public void doTask() throws JHException {
				// On a 1080-pixel-wide screen side is 270 and half is 135.
				int side = com.jh.common.image.ImageLoader.getInstance(context).getScreenWidth() / 4;
				// Pictures past the fourth are ignored. Zero pictures give a blank tile, and one
				// picture fills only the top-left quarter (the last branch).
				int count = Math.min(urls.length, 4);
				tiled = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(tiled);
				int half = side / 2;
				for (int i = 0; i < count; i++) {
					Rect cell;
					if (count == 2) {
						// With two pictures: (0,0,135,270) and (135,0,270,270).
						cell = new Rect(i * half, 0, (i + 1) * half, side);
					} else if (count == 3 && i == 0) {
						cell = new Rect(0, 0, half, side);
					} else if (count == 3) {
						// With three pictures, i=1 is (135,0,270,135) and i=2 is
						// (135,135,270,270).
						cell = new Rect(half, (i - 1) * half, side, i * half);
					} else {
						// With four pictures, i=3 is (135,135,270,270).
						cell = new Rect((i % 2) * half, (i / 2) * half, (i % 2 + 1) * half, (i / 2 + 1) * half);
					}
					Bitmap bitmap = com.jh.common.image.ImageLoader.getInstance(context).getBitmap(urls[i],
							cell.width(), cell.height());
					// A picture that fails to load leaves its cell transparent.
					if (bitmap != null) {
						canvas.drawBitmap(bitmap, null, cell, null);
					}
				}
			}

			@Override
			public void success() {
				// A view since given other urls keeps the newer request.
				if (key.equals(shown.get(imageView))) {
					imageView.setImageBitmap(tiled);
				}
			}
		});
	}
}
