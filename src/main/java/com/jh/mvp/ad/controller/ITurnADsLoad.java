/*
 * Callback for an ad load: success receives the raw response text.
 */
package com.jh.mvp.ad.controller;

public interface ITurnADsLoad {

	void LoadADsSuccess(String adsStr);
	
	void LoadADsFailed();
}
