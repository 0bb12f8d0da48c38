/*
 * Stand-in for the ad component's page ad view (com.jh.advertisement.view.AdsCommonView). The ad
 * component is not part of this app: the view never finds an ad, so it never tells its
 * IAdsExistCallBack that one exists.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdsCommonView extends RelativeLayout {

	/** Told when the view has an ad to show. */
	public interface IAdsExistCallBack {
		void notifyAdsExist(int adsExistFlag);
	}

	private int adsProType;
	private IAdsExistCallBack adsExistCallBack;

	public AdsCommonView(Context context) {
		super(context);
	}

	public void setAdsProType(int adsProType) {
		this.adsProType = adsProType;
	}

	public void setAdsExistCallBack(IAdsExistCallBack adsExistCallBack) {
		this.adsExistCallBack = adsExistCallBack;
	}

	public void setAdsTitleVisibility(int visibility) {
	}

	/** Would report the shown ad; there is none. */
	public void showAdvertise() {
	}
}
