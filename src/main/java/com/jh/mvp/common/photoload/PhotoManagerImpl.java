/*
 * Work passes between the main thread and one loader thread through messages. A request that
 * cannot be served fresh from memory is stored in mPendingRequests under its view, and at most one
 * MESSAGE_REQUEST_LOADING is queued for it. Handling that message starts the loader if needed and
 * wakes it. The loader fills the cache for each waiting request that lacks a fresh holder and
 * posts MESSAGE_PHOTOS_LOADED. The main thread then shows each ready picture and drops that view
 * from the map. While paused, both messages are ignored; resume posts the request again.
 */
package com.jh.mvp.common.photoload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.jh.common.app.util.Md5Util;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.filetransfer.Constants;
import com.jh.mvp.common.utils.Helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads pictures into views off the main thread. A view first gets its default picture; the
 * loader thread then reads the picture's bytes (a story's cover from ImageDBService by story
 * id, a file:// or local path from disk, otherwise the address from the picture cache folder or,
 * when the request allows the network, over HTTP, keeping a copy in the cache folder) and the
 * main thread shows it in the shape asked for. Pictures are kept in memory per shape and address
 * (PhotoRequest.getKey); refreshCache makes them be read again on their next use.
 */
public class PhotoManagerImpl extends PhotoManager implements Handler.Callback {
	private static final String LOADER_THREAD_NAME = "PhotoLoader";
	private static final int MESSAGE_REQUEST_LOADING = 1;
	private static final int MESSAGE_PHOTOS_LOADED = 2;
	private static final int CONNECT_TIMEOUT_MS = 15000;
	/**
	 * The cache limit is one eighth of the heap limit in bytes, e.g. a 64 MB heap gives 8 MB;
	 * sizeOf also counts in bytes.
	 */
	private static final int BITMAP_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8);

	private final Context mContext;
	private final LruCache<Object, BitmapHolder> mBitmapHolderCache;
	/**
	 * Keyed by view, so a newer request for the same view replaces the older one, and only the
	 * latest request's picture is ever shown in it.
	 */
	private final ConcurrentHashMap<View, PhotoRequest> mPendingRequests = new ConcurrentHashMap<View, PhotoRequest>();
	private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper(), this);
	private LoaderThread mLoaderThread;
	/**
	 * Folds repeated requestLoading calls into one queued message until handleMessage clears the
	 * flag.
	 */
	private boolean mLoadingRequested;
	private boolean mPaused;

	public PhotoManagerImpl(Context context) {
		mContext = context;
		mBitmapHolderCache = new LruCache<Object, BitmapHolder>(BITMAP_CACHE_SIZE) {
			@Override
			protected int sizeOf(Object key, BitmapHolder value) {
				// A holder keeps both the decoded bitmap and the raw bytes, so both count, e.g. a
				// 100x100 ARGB_8888 bitmap adds 40000 bytes plus the file's length.
				return (value.getBitmap() != null ? value.getBitmap().getByteCount() : 0)
						+ (value.getBytes() != null ? value.getBytes().length : 0);
			}
		};
	}

	@Override
	public void loadPhoto(View icon, String uri, DefaultImageProvider defPicProvider, PhotoShapeType shapeType,
			boolean accessNetwork, boolean isImageView) {
		// Dropping the waiting request keeps a picture that arrives late from landing in a view
		// that should now show the default.
		if (TextUtils.isEmpty(uri)) {
			defPicProvider.applyDefaultImage(icon, shapeType, isImageView);
			mPendingRequests.remove(icon);
			return;
		}
		loadPhotoByRequest(icon, PhotoRequest.createFromUri(uri, defPicProvider, accessNetwork, shapeType, isImageView));
	}

	@Override
	public void loadPhoto(ImageView icon, String storyID, String uri, DefaultImageProvider defPicProvider,
			PhotoShapeType shapeType) {
		// Only both being empty gives the default; an empty uri with a story id reads the cover
		// from the database in loadBytes.
		if (TextUtils.isEmpty(uri) && TextUtils.isEmpty(storyID)) {
			defPicProvider.applyDefaultImage(icon, shapeType, true);
			mPendingRequests.remove(icon);
			return;
		}
		loadPhotoByRequest(icon, PhotoRequest.createFromId(storyID, uri, defPicProvider, true, shapeType));
	}

	private void loadPhotoByRequest(View view, PhotoRequest request) {
		// A stale holder's old bitmap is shown at once, but the false answer keeps the view
		// waiting so the picture is read again.
		if (loadCachedPhoto(view, request)) {
			mPendingRequests.remove(view);
		} else {
			mPendingRequests.put(view, request);
			// While paused the request just waits in the map; resume posts the load for all of
			// them.
			if (!mPaused) {
				requestLoading();
			}
		}
	}

	/**
	 * Shows the picture if it is in memory and fresh; otherwise shows the default picture and
	 * answers false.
	 */
	private boolean loadCachedPhoto(View view, PhotoRequest request) {
		BitmapHolder holder = mBitmapHolderCache.get(request.getKey());
		// A holder with no bitmap (nothing read or decoding failed) counts as missing here, yet
		// the loader skips it while fresh, so such a picture stays at its default until
		// refreshCache.
		if (holder == null || holder.getBitmap() == null) {
			request.applyDefaultImage(view, request.getmShapeType(), request.isImageView());
			return false;
		}
		show(view, holder.getBitmap(), request.isImageView());
		return holder.isFresh();
	}

	private static void show(View view, Bitmap bitmap, boolean isImageView) {
		// Views that are not ImageViews, or requests asking for a background, get the picture as a
		// background drawable.
		if (isImageView && view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	@Override
	public void removePhoto(ImageView icon) {
		icon.setImageDrawable(null);
		mPendingRequests.remove(icon);
	}

	@Override
	public void pause() {
		mPaused = true;
	}

	@Override
	public void resume() {
		mPaused = false;
		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	/**
	 * Starts the loader thread, so the first pictures do not wait for it.
	 */
	@Override
	public void preloadPhotosInBackground() {
		ensureLoaderThread();
	}

	@Override
	public void refreshCache() {
		// Holders are only marked stale, not removed, so views keep showing the old picture while
		// the new one loads.
		for (BitmapHolder holder : mBitmapHolderCache.snapshot().values()) {
			holder.setFresh(false);
		}
	}

	private void requestLoading() {
		if (!mLoadingRequested) {
			mLoadingRequested = true;
			mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
		}
	}

	private synchronized void ensureLoaderThread() {
		if (mLoaderThread == null) {
			mLoaderThread = new LoaderThread();
			mLoaderThread.start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_REQUEST_LOADING:
			// Cleared before waking the loader so any request made after this point posts a new
			// message.
			mLoadingRequested = false;
			if (!mPaused) {
				ensureLoaderThread();
				mLoaderThread.requestLoading();
			}
			return true;
		case MESSAGE_PHOTOS_LOADED:
			if (!mPaused) {
				processLoadedImages();
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows the pictures that arrived in the views still waiting for them.
	 */
	private void processLoadedImages() {
		// Views whose holder is still stale stay for the next round; a fresh holder without a
		// bitmap removes the view and leaves its default picture.
		Iterator<Map.Entry<View, PhotoRequest>> iterator = mPendingRequests.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<View, PhotoRequest> entry = iterator.next();
			BitmapHolder holder = mBitmapHolderCache.get(entry.getValue().getKey());
			if (holder != null && holder.isFresh()) {
				if (holder.getBitmap() != null) {
					show(entry.getKey(), holder.getBitmap(), entry.getValue().isImageView());
				}
				iterator.remove();
			}
		}
	}

	/**
	 * Answers null for missing or undecodable bytes; the shape is cut after decoding.
	 */
	private Bitmap decode(byte[] bytes, PhotoShapeType shapeType) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			return null;
		}
		if (shapeType == PhotoShapeType.fillet) {
			return Helpers.getRoundedCornerBitmap(bitmap);
		} else if (shapeType == PhotoShapeType.circle) {
			return Helpers.getRoundedBitmap(bitmap);
		}
		return bitmap;
	}

	private byte[] loadBytes(PhotoRequest request) {
		String uri = request.getmUri();
		if (TextUtils.isEmpty(uri)) {
			// An empty address means a story cover, looked up by story id.
			return new ImageDBService(mContext).getImageCache(request.getmId());
		}
		if (uri.startsWith("file://")) {
			return readFile(new File(uri.substring("file://".length())));
		}
		if (uri.startsWith("/")) {
			return readFile(new File(uri));
		}
		// The cache file is named by the MD5 of the address, so all shapes of one address share a
		// single file.
		File cacheFile = new File(Constants.CACHE_THUMB_PIC, Md5Util.getMD5Str(uri));
		if (cacheFile.exists()) {
			return readFile(cacheFile);
		}
		// Without network access the answer is null, which the loader still stores as a holder
		// with no bitmap.
		if (!request.ismAccessNetwork()) {
			return null;
		}
		byte[] bytes = download(uri);
		if (bytes != null) {
			writeFile(cacheFile, bytes);
		}
		return bytes;
	}

	private static byte[] download(String uri) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(CONNECT_TIMEOUT_MS);
			// Any status but 200 gives null; connecting and reading each time out after 15
			// seconds.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readFile(File file) {
		if (!file.isFile()) {
			return null;
		}
		try {
			return readAll(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[Constants.BUFFER_SIZE];
			int read;
			while ((read = is.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	private static void writeFile(File file, byte[] bytes) {
		File dir = file.getParentFile();
		// When the folder cannot be made nothing is cached, but the downloaded bytes are still
		// returned.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
		} catch (IOException e) {
			// Removes a partly written file so a later read does not find a broken copy.
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the pictures of the waiting requests, one after the other, and tells the main thread
	 * after each.
	 */
	private class LoaderThread extends HandlerThread implements Handler.Callback {
		private Handler mLoaderThreadHandler;

		LoaderThread() {
			super(LOADER_THREAD_NAME);
		}

		void requestLoading() {
			if (mLoaderThreadHandler == null) {
				// Made on first use because getLooper waits until the started thread has its
				// Looper.
				mLoaderThreadHandler = new Handler(getLooper(), this);
			}
			mLoaderThreadHandler.sendEmptyMessage(0);
		}

		@Override
		public boolean handleMessage(Message msg) {
			// The live map is iterated, so requests added during a pass may or may not be seen;
			// later ones trigger another pass.
			for (PhotoRequest request : mPendingRequests.values()) {
				Object key = request.getKey();
				BitmapHolder holder = mBitmapHolderCache.get(key);
				if (holder != null && holder.isFresh()) {
					continue;
				}
				byte[] bytes = loadBytes(request);
				BitmapHolder newHolder = new BitmapHolder(bytes);
				newHolder.setBitmap(decode(bytes, request.getmShapeType()));
				mBitmapHolderCache.put(key, newHolder);
				// Posted after each picture so it shows without waiting for the rest of the pass.
				mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
			}
			// Ensures one message even when every request was already fresh.
			mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
			return true;
		}
	}
}
