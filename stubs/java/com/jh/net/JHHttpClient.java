/*
 * Stand-in for the maker's HTTP client (com.jh.net.JHHttpClient), over HttpURLConnection.
 * request(url, params) POSTs params as a JSON body and returns the answer's body; a network
 * failure or a non-2xx answer is thrown as JHException (unchecked, as the callers need).
 */
package com.jh.net;

import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class JHHttpClient {

	private int connectTimeout = 30000;
	private int readTimeout = 30000;
	private int retryTimes = 1;
	private HashMap<String, String> headers = new HashMap<String, String>();

	public JHHttpClient() {
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/** How many times a request is tried in all before it fails (at least once). */
	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	/** Headers sent with every later request of this client. */
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers == null ? new HashMap<String, String>() : headers;
	}

	/** POSTs params (a JSON text, may be null) to url and returns the answer's body. */
	public String request(String url, String params) throws JHException {
		IOException last = null;
		int attempts = Math.max(1, retryTimes);
		for (int i = 0; i < attempts; i++) {
			try {
				return post(url, params);
			} catch (IOException e) {
				last = e;
			}
		}
		throw new JHException("request failed: " + url, last);
	}

	private String post(String url, String params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (header.getKey() != null && header.getValue() != null) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			byte[] body = (params == null ? "" : params).getBytes(StandardCharsets.UTF_8);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			return new String(readStream(conn.getInputStream()), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
