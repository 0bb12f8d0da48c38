/*
 * Stand-in for the ad component's loader (com.jh.advertisement.manager.AdvertiseLoadManager). The
 * ad component is not part of this app: every load reports, at once, that there is no ad.
 */
package com.jh.advertisement.manager;

import android.content.Context;

public class AdvertiseLoadManager {

	/** productType: the ad place; count: how many ads are wanted (0 for the default). */
	public static void loadAdvertiseInfos(Context context, int productType, int count,
			IAdvertiseLoadResult result) {
		if (result != null) {
			result.faild("no advertisement");
		}
	}
}
