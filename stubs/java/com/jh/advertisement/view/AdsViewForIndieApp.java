/*
 * Stand-in for the ad component's ad view (com.jh.advertisement.view.AdsViewForIndieApp). The ad
 * component is not part of this app, so no ad ever reaches this view: it stays empty and never
 * reports an ad shown or clicked.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseClick;
import com.jinhe.publicAdvertisementInterface.interfaces.AdvertiseShow;

import java.util.List;

public class AdsViewForIndieApp extends RelativeLayout {

	private AdvertiseShow advertiseShow;
	private AdvertiseClick advertiseClick;

	public AdsViewForIndieApp(Context context) {
		super(context);
	}

	public AdsViewForIndieApp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdvertiseShow(AdvertiseShow advertiseShow) {
		this.advertiseShow = advertiseShow;
	}

	public void setAdvertiseShow(AdvertiseShow advertiseShow, int position) {
		this.advertiseShow = advertiseShow;
	}

	public void setAdvertiseClick(AdvertiseClick advertiseClick) {
		this.advertiseClick = advertiseClick;
	}

	/** Would show the start page ad whose picture is at location; there is none to show. */
	public void FillDataByFirstPage(AdvertiseResponseDTO advertise, String location) {
	}

	/** Would show the ads of a content page; there are none to show. */
	public void FillDataByContentPage(List<AdvertiseResponseDTO> advertises, int productType) {
	}

	public void clearOldAdvertiseView() {
		removeAllViews();
	}

	/** Ad clicks are not acted on. */
	public void clickAdvertise(AdvertiseResponseDTO advertise, int productType) {
	}
}
