// Stand-in for the maker's common component: com.jh.common.application.PublicApplication
// (the base Application of the maker's apps: it makes its context known to AppSystem and keeps
// the root activity).
package com.jh.common.application;

import android.app.Activity;
import android.app.Application;

import com.jh.common.app.application.AppSystem;

public abstract class PublicApplication extends Application {

	private Activity rootActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		AppSystem.getInstance().setContext(this);
	}

	public void setRootActivity(Activity activity) {
		this.rootActivity = activity;
	}

	/**
	 * Hands the signed-in user's id, name and icon to the given callback.
	 */
	public abstract void getUserInfo(IUserInfo userInfo);
}
