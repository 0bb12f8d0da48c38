// Stand-in for the maker's common component: com.jh.common.appmanager.AppManager
// (keeps the app's root activity so that the app can be closed from anywhere).
package com.jh.common.appmanager;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class AppManager {

	private static AppManager instance;
	private static WeakReference<Activity> rootActivity;

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public static void setRootActivity(Activity activity) {
		rootActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Finishes the root activity, if it is still there.
	 */
	public void exitApp(Context context) {
		Activity root = rootActivity == null ? null : rootActivity.get();
		if (root != null && !root.isFinishing()) {
			root.finish();
		}
	}
}
