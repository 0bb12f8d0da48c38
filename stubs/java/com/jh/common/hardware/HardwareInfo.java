// Stand-in for the maker's common component: com.jh.common.hardware.HardwareInfo
// (the screen's size in pixels, from the display metrics).
package com.jh.common.hardware;

import android.content.Context;
import android.util.DisplayMetrics;

public class HardwareInfo {

	private final DisplayMetrics metrics;

	public HardwareInfo(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}
}
