/*
 * Stand-in for the ad component's interface (com.jinhe.publicAdvertisementInterface.interfaces.
 * AdvertiseShow): an ad view has started showing an ad.
 */
package com.jinhe.publicAdvertisementInterface.interfaces;

import android.widget.RelativeLayout;

public interface AdvertiseShow {

	void advertiseShowing(RelativeLayout view, int position);
}
