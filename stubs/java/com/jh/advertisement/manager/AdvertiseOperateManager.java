/*
 * Stand-in for the ad component's reporter (com.jh.advertisement.manager.AdvertiseOperateManager).
 * The ad component is not part of this app: ad views and clicks are neither reported nor acted on.
 */
package com.jh.advertisement.manager;

import android.content.Context;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.IAdsSubmitCallBack;

import java.util.List;

public class AdvertiseOperateManager {

	private static AdvertiseOperateManager instance;

	public static synchronized AdvertiseOperateManager getInstance() {
		if (instance == null) {
			instance = new AdvertiseOperateManager();
		}
		return instance;
	}

	public void browseAdvertise(Context context, AdvertiseResponseDTO advertise, int productType) {
	}

	public void browseAdvertise(Context context, AdvertiseResponseDTO advertise, int productType,
			IAdsSubmitCallBack callBack) {
	}

	public void browseAdvertise(Context context, List<AdvertiseResponseDTO> advertises,
			int productType) {
	}

	public void clickAdvertise(Context context, AdvertiseResponseDTO advertise, int productType) {
	}
}
