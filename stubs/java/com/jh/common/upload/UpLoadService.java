// Stand-in for the maker's common component: com.jh.common.upload.UpLoadService
// (uploads local files to the file server on a background thread). A file is sent in one raw
// POST to the upload URL, as the app's own uploads send their pieces: the body is the file's
// bytes, the headers IsClient, StartPosition (0), FileSize and UploadFileName (URL-encoded). The
// server answers with the stored file's path as a JSON string; the uploaded file's URL is the
// download prefix followed by that path, URL-encoded. A failed upload is tried again up to
// RETRY_COUNT times in all.
package com.jh.common.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpLoadService {

	private static final int RETRY_COUNT = 3;
	private static final int BUFFER_SIZE = 8192;

	private static UpLoadService instance;

	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Pending and running uploads by local path. */
	private final Map<String, String> tasks = new ConcurrentHashMap<String, String>();

	private volatile String uploadServiceUrl;
	private volatile String downloadPrefix;

	private UpLoadService() {
	}

	public static synchronized UpLoadService getInstance() {
		if (instance == null) {
			instance = new UpLoadService();
		}
		return instance;
	}

	public void setUPLOAD_SERVICE_URL(String url) {
		this.uploadServiceUrl = url;
	}

	public void setDownloadPREFIX(String prefix) {
		this.downloadPrefix = prefix;
	}

	public boolean hasTask(String filePath) {
		return filePath != null && tasks.containsKey(filePath);
	}

	public void executeRetryUploadTask(final String filePath, final String fileName,
			final String guid, final UploadListener listener) {
		final String uploadUrl = uploadServiceUrl;
		final String prefix = downloadPrefix;
		tasks.put(filePath, guid == null ? "" : guid);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				String path = null;
				for (int n = 0; n < RETRY_COUNT && path == null; n++) {
					try {
						path = upload(uploadUrl, filePath, fileName, listener);
					} catch (Exception e) {
						error = e;
					}
				}
				tasks.remove(filePath);
				if (path != null) {
					String src;
					try {
						src = (prefix == null ? "" : prefix) + URLEncoder.encode(path, "UTF-8");
					} catch (Exception e) {
						src = (prefix == null ? "" : prefix) + path;
					}
					final String uploadSrc = src;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.success(filePath, uploadSrc);
						}
					});
				} else {
					final Exception e = error;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.failed(filePath, e);
						}
					});
				}
			}
		});
	}

	private String upload(String uploadUrl, String filePath, String fileName,
			final UploadListener listener) throws IOException {
		File file = new File(filePath);
		final long size = file.length();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.setUpAllSize(size);
			}
		});
		HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(300000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(size);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("IsClient", "true");
			conn.setRequestProperty("StartPosition", "0");
			conn.setRequestProperty("FileSize", String.valueOf(size));
			conn.setRequestProperty("UploadFileName",
					URLEncoder.encode(fileName == null ? file.getName() : fileName, "UTF-8"));
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				long sent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					final long uploaded = sent;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.setUploadedSize(uploaded);
						}
					});
				}
				out.flush();
			} finally {
				in.close();
				out.close();
			}
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " for " + uploadUrl);
			}
			InputStream body = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int n;
				while ((n = body.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				body.close();
			}
			String path = new String(bytes.toByteArray(), "UTF-8").trim();
			path = path.replace("\"", "");
			path = path.replace("\\\\", "\\");
			if (path.length() == 0) {
				throw new IOException("empty answer from " + uploadUrl);
			}
			return path;
		} finally {
			conn.disconnect();
		}
	}
}
