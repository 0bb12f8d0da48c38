package com.jh.square.db.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Records the square's database failures instead of letting them end the app: the DAOs call
 * getDeviceInfo, then saveCrashLogToFile with the exception and the failed operation. Each failure
 * goes to the log and to a file of its own under the app's files folder "squarecrash".
 */
public class SquareCrashHandler {
	private static final String TAG = "SquareCrashHandler";
	private static SquareCrashHandler instance;
	/**
	 * Insertion order keeps the log lines in the order they were collected. Repeated getDeviceInfo
	 * calls overwrite the same keys instead of adding lines.
	 */
	private final Map<String, String> deviceInfo = new LinkedHashMap<String, String>();
	/**
	 * This is null until getDeviceInfo runs; until then failures are only logged.
	 */
	private File folder;

	private SquareCrashHandler() {
	}

	public static synchronized SquareCrashHandler getInstance() {
		if (instance == null) {
			instance = new SquareCrashHandler();
		}
		return instance;
	}

	/**
	 * Collects the app version and the device that the next log names, and where it is written.
	 */
	public synchronized void getDeviceInfo(Context context) {
		folder = new File(context.getFilesDir(), "squarecrash");
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			deviceInfo.put("versionName", String.valueOf(info.versionName));
			deviceInfo.put("versionCode", String.valueOf(info.versionCode));
		} catch (Exception e) {
			Log.w(TAG, "no package info", e);
		}
		deviceInfo.put("MODEL", Build.MODEL);
		deviceInfo.put("MANUFACTURER", Build.MANUFACTURER);
		deviceInfo.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
	}

	/**
	 * Writes the device information, the operation and the stack trace; returns the file's name,
	 * or null when it could not be written.
	 */
	public synchronized String saveCrashLogToFile(Throwable ex, String operation) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		StringBuilder log = new StringBuilder();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			log.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		log.append("operation=").append(operation).append('\n').append(trace);
		// The failure is always logged, even when no file can be written.
		Log.e(TAG, operation, ex);
		if (folder == null) {
			return null;
		}
		// A millisecond stamp keeps failures within one second apart; two in the same millisecond
		// share a name, and the later file replaces the earlier.
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".log";
		FileWriter writer = null;
		try {
			// The result of mkdirs is not checked; a missing folder surfaces as the IOException
			// below.
			folder.mkdirs();
			writer = new FileWriter(new File(folder, name));
			writer.write(log.toString());
			// The finally block still closes the writer after this return.
			return name;
		} catch (IOException e) {
			Log.e(TAG, "crash log not written", e);
			return null;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e(TAG, "crash log not closed", e);
				}
			}
		}
	}
}
