/*
 * Repeat-one order: auto() replays the current item, while next() and back() still step through
 * the list as in LoopOrder. error() applies the same rule as Order, five failures within one
 * minute, using its own counters.
 */
package com.jh.mvp.play.player.order;

import java.util.List;

/**
 * 当前列表循环播放
 *
 * @param <T>
 */
public class RepeatOrder<T> extends LoopOrder<T> {
    private static final long ERROR_TIME = 1000 * 60;
    private static final int ERROR_COUNT = 5;
    private long mFirstErrorTime = 0;
    private int mErrorCount = 0;

    public RepeatOrder(List<T> list, int cur) {
        super(list, cur);
    }

    public T auto() {
        return current();
    }

    public T error() {
        /*
         * 当发生错误时，处理规则 错误次数=0时，更改当前时间戳，否则不需要改变时间
		 * 错误次数++ 错误次数>=5时，再判断 两错误时间间隔 如超过规定时间间隔，则不停止播放,
		 * 否则停止播放，进入错误状态
		 */
        if (mErrorCount++ == 0) {
            mFirstErrorTime = System.currentTimeMillis();
        }
        if (mErrorCount >= ERROR_COUNT) {
            if (Math.abs(System.currentTimeMillis() - mFirstErrorTime) < ERROR_TIME) {
                mErrorCount = 0;
                return null;
            } else {
                mErrorCount = 0;
            }
        }

        // A failure skips ahead with next(), because auto() would return the same failing item.
        return mList.size() >= 2 ? next() : null;
    }
}
