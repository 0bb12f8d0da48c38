// Stand-in for the maker's common component: com.jh.common.download.DownloadService
// (HTTP downloads to files on background threads, with progress reported to the task's listener
// and to the global listeners, all on the main thread). "Advance" tasks can be resumed: their
// state is kept by URL in DownloadDBCache and a later task for the same URL and file continues
// with a Range request. A task's key is its guid when it has one, else its URL; the global
// listeners get that key, the task's own listener gets the URL.
package com.jh.common.download;

import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService {

	private static final int DEFAULT_THREADS = 3;
	private static final long PROGRESS_INTERVAL_MS = 200;
	private static final int BUFFER_SIZE = 8192;

	private static DownloadService instance;

	private static final List<GlobalDownLoadListener> globalListeners = new CopyOnWriteArrayList<GlobalDownLoadListener>();
	/** Running resumable tasks by key. */
	private static final Map<String, Task> advanceTasks = new ConcurrentHashMap<String, Task>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final ExecutorService executor;

	private DownloadService(int threads) {
		executor = Executors.newFixedThreadPool(threads);
	}

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService(DEFAULT_THREADS);
		}
		return instance;
	}

	/**
	 * A separate queue that runs at most the given number of downloads at a time.
	 */
	public static DownloadService newDownLoadQueue(int threads) {
		return new DownloadService(threads);
	}

	public void addGlobalListener(GlobalDownLoadListener listener) {
		if (listener != null && !globalListeners.contains(listener)) {
			globalListeners.add(listener);
		}
	}

	public void removeGlobalListener(GlobalDownLoadListener listener) {
		globalListeners.remove(listener);
	}

	public void executeDownloadTask(String url, String savePath, DownloadListener listener) {
		executor.execute(new Task(url, savePath, null, listener, false));
	}

	public void executeAdvanceDownloadTask(String url, String savePath, DownloadListener listener) {
		executeAdvanceDownloadTask(url, savePath, null, listener);
	}

	/**
	 * Does nothing when a resumable task with the same key is already running.
	 */
	public void executeAdvanceDownloadTask(String url, String savePath, String guid,
			DownloadListener listener) {
		Task task = new Task(url, savePath, guid, listener, true);
		synchronized (advanceTasks) {
			Task running = advanceTasks.get(task.key);
			if (running != null && !running.cancelled) {
				return;
			}
			advanceTasks.put(task.key, task);
		}
		executor.execute(task);
	}

	/**
	 * Stops the running task with the given guid; its file and state stay for a later resume and
	 * no further callbacks are made for it.
	 */
	public void stopDownloadById(String guid) {
		synchronized (advanceTasks) {
			Task task = advanceTasks.remove(guid);
			if (task != null) {
				task.cancelled = true;
			}
		}
	}

	private static DownloadDBCache dbCache() {
		return DownloadDBCache.getInstance(AppSystem.getInstance().getContext());
	}

	private class Task implements Runnable {
		final String url;
		final String savePath;
		final String key;
		final DownloadListener listener;
		final boolean advance;
		volatile boolean cancelled;

		Task(String url, String savePath, String guid, DownloadListener listener, boolean advance) {
			this.url = url;
			this.savePath = savePath;
			this.key = guid != null ? guid : url;
			this.listener = listener;
			this.advance = advance;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			long total = -1;
			long downloaded = 0;
			try {
				File target = new File(savePath);
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				long start = 0;
				if (advance) {
					DownloadDBCache.Record record = dbCache().query(url);
					if (record != null && savePath.equals(record.path) && target.exists()) {
						if (record.total > 0 && target.length() >= record.total) {
							postAllSize(record.total);
							postProgress(record.total, record.total);
							postSuccess();
							return;
						}
						start = target.length();
					}
				}
				File out = advance ? target : new File(savePath + ".tmp");

				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(60000);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code + " for " + url);
				}
				if (!append) {
					start = 0;
				}
				long length = conn.getContentLengthLong();
				total = length >= 0 ? start + length : -1;
				downloaded = start;
				postAllSize(total);
				if (advance) {
					dbCache().save(url, savePath, total, downloaded);
				}

				InputStream in = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(out, append);
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					long last = System.currentTimeMillis();
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (cancelled) {
							if (advance) {
								dbCache().save(url, savePath, total, downloaded);
							}
							return;
						}
						fos.write(buffer, 0, n);
						downloaded += n;
						long now = System.currentTimeMillis();
						if (now - last >= PROGRESS_INTERVAL_MS) {
							last = now;
							if (advance) {
								dbCache().save(url, savePath, total, downloaded);
							}
							postProgress(downloaded, total);
						}
					}
				} finally {
					fos.close();
					in.close();
				}
				if (total < 0) {
					total = downloaded;
				}
				if (advance) {
					dbCache().save(url, savePath, total, downloaded);
				} else {
					if (target.exists()) {
						target.delete();
					}
					if (!out.renameTo(target)) {
						throw new IOException("cannot move " + out + " to " + target);
					}
				}
				postProgress(downloaded, total);
				postSuccess();
			} catch (final Exception e) {
				if (advance && !cancelled) {
					dbCache().save(url, savePath, total, downloaded);
				}
				if (!cancelled) {
					postFailed(e);
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (advance) {
					synchronized (advanceTasks) {
						if (advanceTasks.get(key) == this) {
							advanceTasks.remove(key);
						}
					}
				}
			}
		}

		private void postAllSize(final long total) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.setDownAllSize(total);
					}
					for (GlobalDownLoadListener l : globalListeners) {
						l.setDownloadAllSize(key, total);
					}
				}
			});
		}

		private void postProgress(final long downloaded, final long total) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.setDownloadedSize(downloaded);
					}
					for (GlobalDownLoadListener l : globalListeners) {
						l.setDownloadedSize(key, downloaded);
						l.setDownloadedSize(key, downloaded, total);
					}
				}
			});
		}

		private void postSuccess() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.success(url, savePath);
					}
					for (GlobalDownLoadListener l : globalListeners) {
						l.success(key, savePath);
					}
				}
			});
		}

		private void postFailed(final Exception e) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.failed(url, e);
					}
					for (GlobalDownLoadListener l : globalListeners) {
						l.failed(key, e);
					}
				}
			});
		}
	}
}
