/*
 * Backs the SystemFacade calls with a Context. It reads the active network type and roaming state
 * from ConnectivityManager and TelephonyManager, returns fixed byte limits for mobile downloads,
 * sends broadcasts, checks package ownership by uid and starts threads. Code written against
 * SystemFacade can therefore take this class or another implementation.
 */
package com.jh.mvp.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * A simple wrapper for the places where the download manager interacts with the
 * rest of the system.
 */
public class RealSystemFacade implements SystemFacade {
    /**
     * Kept as passed in and used for every system-service lookup.
     */
    private Context mContext;

    /**
     * Limits for downloading over the mobile radio.
     */
    private static final long DOWNLOAD_MAX_BYTES_OVER_MOBILE = 1024 * 1024 * 1024 ;
    /**
     * Computed in int arithmetic and then widened to long: 512*1024*1024 = 536,870,912 bytes
     * recommended, and the maximum above is 1024*1024*1024 = 1,073,741,824 bytes, both below
     * Integer.MAX_VALUE.
     */
    private static final long DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE = 512 * 1024 * 1024 ;
    public RealSystemFacade(Context context) {
        mContext = context;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns null both when the manager is missing and when no network is active, so callers
     * treat null as no connection. Otherwise it returns a ConnectivityManager type constant.
     */
    @Override
    public Integer getActiveNetworkType() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            LogUtils.getInst().logW("DownloadManager", "couldn't get connectivity manager");
            return null;
        }

        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            return null;
        }
        return activeInfo.getType();
    }

    @Override
    public boolean isNetworkRoaming() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            LogUtils.getInst().logW("DownloadManager", "couldn't get connectivity manager");
            return false;
        }

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Roaming is reported only on mobile data. Because && short-circuits, TelephonyManager is
        // queried only when the active network is mobile, so wifi while abroad yields false.
        boolean isMobile = (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE);
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        boolean isRoaming = isMobile && tm.isNetworkRoaming();
        return isRoaming;
    }

    @Override
    public Long getMaxBytesOverMobile() {
            return DOWNLOAD_MAX_BYTES_OVER_MOBILE;
    }

    @Override
    public Long getRecommendedMaxBytesOverMobile() {
            return DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE;
    }

    @Override
    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    @Override
    public boolean userOwnsPackage(int uid, String packageName)
            throws PackageManager.NameNotFoundException {
        // Compares the installed app's uid with the given uid. An unknown package name throws
        // NameNotFoundException to the caller.
        return mContext.getPackageManager().getApplicationInfo(packageName, 0).uid == uid;
    }

    @Override
    public void startThread(Thread thread) {
        thread.start();
    }
}
