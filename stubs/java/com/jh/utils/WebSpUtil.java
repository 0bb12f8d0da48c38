/*
 * Stand-in for the maker's web pay settings (com.jh.utils.WebSpUtil): the values a web page hands
 * over to the pay flow, kept in SharedPreferences.
 */
package com.jh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

public class WebSpUtil {

	private static final String NAME = "web_sp";
	private static WebSpUtil instance;

	public static synchronized WebSpUtil getInstance() {
		if (instance == null) {
			instance = new WebSpUtil();
		}
		return instance;
	}

	private SharedPreferences sp() {
		return AppSystem.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void clearCustom() {
		sp().edit().remove("custom_appId").remove("custom_url").commit();
	}

	public void setCustom_appId(String appId) {
		sp().edit().putString("custom_appId", appId).commit();
	}

	public void setCustom_url(String url) {
		sp().edit().putString("custom_url", url).commit();
	}

	public void clearPayFromStatus() {
		sp().edit().remove("payFromName").remove("payFromType").commit();
	}

	public void setPayFromName(String name) {
		sp().edit().putString("payFromName", name).commit();
	}

	public void setPayFromType(String type) {
		sp().edit().putString("payFromType", type).commit();
	}
}
