/*
 * Static Android helpers: a permission check, a double-click guard on one shared clock, soft
 * keyboard show and hide, a video viewer launch and a foreground activity test.
 */
package com.jh.square.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.Locale;

/**
 * 重复点击工具
 * 
 * 
 */
public class CCPUtil {
	/** 上一次的点击时间 */
	private static long lastClickTime = 0;

	/**
	 * Asks PackageManager about this app's own package, so it tells only whether the calling app
	 * holds the permission.
	 */
	public static boolean hasPermissions(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否是多击。 800毫秒内已经点击了一次
	 * 
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A gap above 0 and under 800 ms counts as a repeat and leaves lastClickTime unchanged, so
		// taps at 1000, 1500 and 2000 ms give true at 1500 and false at 2000, both measured from
		// 1000; a gap of 0 or less returns false.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void hideSoftInputMethod(Context con) {

		// Casts con to Activity, so a non-null con must be an Activity.
		if (con != null && ((Activity) con).getCurrentFocus() != null) {
			// 关闭软键盘
			InputMethodManager imm = (InputMethodManager) con
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder ib = ((Activity) con).getCurrentFocus().getWindowToken();
			if (ib != null) {

				imm.hideSoftInputFromWindow(ib,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	}

	public static void showSoftInputMethod(Context con, View v) {
		if (con != null && v != null) {
			InputMethodManager imm1 = (InputMethodManager) con
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.showSoftInput(v, 0);
		}
	}

	public static void playVideo(Context con, String path) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Matching ignores case; any other extension, such as .avi, leaves the type as a bare
		// video/.
		String strend = "";
		if (path.toLowerCase(Locale.CHINA).endsWith(".mp4")) {
			strend = "mp4";
		} else if (path.toLowerCase(Locale.CHINA).endsWith(".3gp")) {
			strend = "3gp";
		} else if (path.toLowerCase(Locale.CHINA).endsWith(".mov")) {
			strend = "mov";
		} else if (path.toLowerCase(Locale.CHINA).endsWith(".wmv")) {
			strend = "wmv";
		}
		intent.setDataAndType(Uri.parse(path), "video/" + strend);
		con.startActivity(intent);
	}

	public static boolean getTopActivity(Context context,
			String activityClassName) {
		boolean ret = false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; ret is a substring match against its top activity's
		// component string.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(1);

		if (runningTaskInfos != null) {
			String name = runningTaskInfos.get(0).topActivity.toString();
			ret = name.contains(activityClassName);
		}
		return ret;
	}

}
