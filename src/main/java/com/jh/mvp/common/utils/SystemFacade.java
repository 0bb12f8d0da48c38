/*
 * Declares the system services the caller depends on (time, active network type and roaming,
 * mobile byte limits, broadcasts, package ownership, thread start), which RealSystemFacade backs
 * with a Context.
 */
package com.jh.mvp.common.utils;

import android.content.Intent;
import android.content.pm.PackageManager;

public interface SystemFacade {

	public long currentTimeMillis();

	public Integer getActiveNetworkType();

	public boolean isNetworkRoaming();

	public Long getMaxBytesOverMobile();

	public Long getRecommendedMaxBytesOverMobile();

	public void sendBroadcast(Intent intent);

	public boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException;

	public void startThread(Thread thread);

}
