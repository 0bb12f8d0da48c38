package com.jh.mvp.common.view.refreshable;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Contains methods requiring API level 16 to run. This is just to stop Java
 * java.lang.VerifyErrors
 */
@TargetApi(16)
public class SDK16 {

	/**
	 * Must only be reached on API 16 or later, because View.postOnAnimation does not exist below
	 * that level.
	 */
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}

}
