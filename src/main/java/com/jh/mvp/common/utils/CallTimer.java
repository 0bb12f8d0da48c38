/*
 * Handler that reports elapsed time to an OnTickListener once per second. init sets the start time
 * and the interval. periodicUpdateTimer posts PeriodicTimerCallback for the next interval boundary
 * and reports the time elapsed so far. The callback clears the running flag and calls
 * periodicUpdateTimer again, so ticks repeat until cancelTimer removes the pending callback. init
 * must run before the first periodicUpdateTimer, because while mInterval is still 0 the catch-up
 * loop cannot move forward.
 */
package com.jh.mvp.common.utils;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 计时工具类
 * 
 */
public class CallTimer extends Handler {

    /** log标签 */
    private final static String TAG = "CallTimer";

    /** 定时间隔(ms) */
    private long mInterval;

    /** 上次报告时刻 */
    private long mLastReportedTime;

    /**
     * Prevents a second callback from being posted while one is already pending.
     */
    private boolean mTimerRunning;

    protected OnTickListener mListener;

    private long mDelay = 0;

    /**
     * 定时器
     */
    private PeriodicTimerCallback mTimerCallback;

    private long mStartCallTime;
    /**
     * <p>
     * 构造函数
     * </p>
     * 
     * @param listener 计时回调
     */
    public CallTimer(OnTickListener listener){
        mListener = listener;
        mTimerCallback = new PeriodicTimerCallback();
    }

    /**
     * <p>
     * 时间值初始化
     * </p>
     * 
     */
    public void init() {
        mInterval = 1000L;
        // 时间开始时刻
        mLastReportedTime = SystemClock.uptimeMillis();
        mStartCallTime = mLastReportedTime;
    }

    /**
     * <p>
     * 设置(发送)定时消息
     * </p>
     * 
     */
    public void periodicUpdateTimer() {
        if(!mTimerRunning){
            mTimerRunning = true;
            // 当前时刻
            long now = SystemClock.uptimeMillis();
            LogUtils.getInst().logD(TAG, "now" + now);

            // 下一时刻
            long newReport = mLastReportedTime + mInterval;
            LogUtils.getInst().logD(TAG, "newReport" + newReport);

            // 保证新时刻为下一有效时刻
            for (; now >= newReport; newReport += mInterval)
                ;

            // 定时间隔
            postAtTime(mTimerCallback, newReport);
            // uptimeMillis is the clock postAtTime uses, so now and newReport can be compared. The
            // loop skips boundaries already passed: with a last report at 5000, an interval of
            // 1000 and now at 7300, it steps through 6000, 7000 and 8000 and posts at 8000.
            mLastReportedTime = newReport;

            // Measured from mStartCallTime, not from the previous tick. With a start of 5000 and
            // now at 7300, the listener receives 2, because updateElapsedTime drops the partial
            // second.
            long duration = now - mStartCallTime;
            LogUtils.getInst().logD(TAG, "duration" + duration);

            updateElapsedTime(duration);
        }
    }

    /**
    * <p>
    * 计时时间处理
    * </p>
    * 
    * @param duration 持续时间(ms)
    */
    protected void updateElapsedTime(long duration) {
        if (mListener != null){
            mListener.onTickForCallTimeElapsed(duration / 1000);
        }
    }

    /**
     * <p>
     * 定时器取消
     * </p>
     * 
     */
    public void cancelTimer() {
        removeCallbacks(mTimerCallback);
        mTimerRunning = false;
    }

    public boolean bTimerRunning() {
        return mTimerRunning;
    }
    /**
     * <p>
     * 重置开始时间
     * </p>
     * 
     * @param delayTime 延迟时间
     */
    public void resetStartCallTime(long delayTime) {
        // Moving the start forward by delayTime lowers every later reported duration by that
        // amount.
        mStartCallTime += delayTime;
    }

    /**
     * 定时回调，触发下一次计时更新
     */
    private class PeriodicTimerCallback implements Runnable {
        @Override
        public void run() {
            mTimerRunning = false;
            periodicUpdateTimer();
        }
    }

    /**
     * 计时监听
     */
    public interface OnTickListener {
        /**
         * 
         * <p>
         * 处理timer的监听
         * </p>
         * 
         * @param duration 持续时长(秒)
         */
        void onTickForCallTimeElapsed(long duration);
    }

}
