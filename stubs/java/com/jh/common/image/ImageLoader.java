// Stand-in for the maker's common component: com.jh.common.image.ImageLoader
// (loads pictures from http(s) URLs or local paths into ImageViews or bitmaps on background
// threads, scaled down to the requested size, with a small memory cache; downloaded pictures are
// kept as files in FileCache's image directory).
package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.jh.common.cache.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static final int MEMORY_CACHE_BYTES = 8 * 1024 * 1024;

	private static ImageLoader instance;

	private final Context context;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_BYTES) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	public static void load(Context context, ImageView imageView, String url, int defaultResId) {
		getInstance(context).load1(imageView, url, defaultResId);
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Shows the default picture, then the picture of the URL once it is loaded; an empty URL or a
	 * failed load leaves the default.
	 */
	public void load1(ImageView imageView, String url, int defaultResId) {
		display(imageView, url, defaultResId, defaultResId);
	}

	/**
	 * Shows the loading picture, then the picture of the path or URL once it is loaded, or the
	 * failure picture when it cannot be loaded.
	 */
	public void load1(String path, ImageView imageView, int loadingResId, int failResId) {
		display(imageView, path, loadingResId, failResId);
	}

	public void clearCache() {
		memoryCache.evictAll();
	}

	/**
	 * Loads the picture at once, on the calling thread (not the main thread for a URL), scaled
	 * down to about the given size; null when it cannot be loaded.
	 */
	public Bitmap getBitmap(String url, int width, int height) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String key = url + "#" + width + "x" + height;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		String path = url;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			path = FileCache.getInstance(context).getLocalFileAbsoluteName(url, FileCache.FileEnum.IMAGE);
			File file = new File(path);
			if (!file.exists() || file.length() == 0) {
				try {
					download(url, file);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		} else if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		bitmap = decode(path, width, height);
		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	private void display(final ImageView imageView, final String url, int loadingResId, final int failResId) {
		imageView.setTag(getTagKey(), url);
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(failResId);
			return;
		}
		final int width = imageView.getWidth() > 0 ? imageView.getWidth() : getScreenWidth();
		final int height = imageView.getHeight() > 0 ? imageView.getHeight() : getScreenHeight();
		Bitmap cached = memoryCache.get(url + "#" + width + "x" + height);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(loadingResId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, width, height);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageView.getTag(getTagKey()))) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageResource(failResId);
						}
					}
				});
			}
		});
	}

	/**
	 * The view tag key under which the URL being loaded into a view is kept (a resource id of no
	 * package of the app, so it meets no tag of the app).
	 */
	private static int getTagKey() {
		return 0x7effffff;
	}

	private static void download(String url, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot move " + tmp + " to " + file);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
