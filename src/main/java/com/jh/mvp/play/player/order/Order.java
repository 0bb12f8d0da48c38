/*
 * Base playback order over a shared list and a current index; its navigation methods return null
 * and subclasses supply them. error() counts failures within a one-minute window and either
 * signals stop with null or moves on via auto().
 */
package com.jh.mvp.play.player.order;

import java.util.Iterator;
import java.util.List;

/**
 * 对播放列表修改，增加，删除
 * 依次播放，随机播放
 *
 * @param <T>
 */
public class Order<T> {
    protected List<T> mList;
    protected int mCur = 0;

    private static final long ERROR_TIME = 1000 * 60;
    private static final int ERROR_COUNT = 5;
    private long mFirstErrorTime = 0;
    private int mErrorCount = 0;

    public Order(List<T> list, int cur) {
        mList = list;
        mCur = cur;
    }

    public void clearPlayList() {
        mList.clear();
    }

    protected T getLocation(int l) {
        if (l >= 0 && l < mList.size()) {
            return mList.get(l);
        }
        return null;
    }

    public void set(T t) {
        if (mList.contains(t)) {
            mCur = mList.indexOf(t);
        } else {
            mCur = -1;
        }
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
        // On the fifth failure the count resets; if all five came within 60000 ms of the first,
        // null signals stop, otherwise playback goes on and the next failure starts a new window.
        if (mErrorCount >= ERROR_COUNT) {
            if (Math.abs(System.currentTimeMillis() - mFirstErrorTime) < ERROR_TIME) {

                mErrorCount = 0;
                return null;
            } else {

                mErrorCount = 0;
            }
        }

        // With fewer than two items there is no other item to switch to.
        return mList.size() >= 2 ? auto() : null;

    }

    public T next() {
        return null;
    }

    public T back() {
        return null;
    }

    public T auto() {
        return null;
    }

    public T current() {
        return null;
    }

    public void onAdd(int begin, int size) {

    }

    public void remove(T t) {
        // Scanning starts at the current index clamped to the list bounds, and matches by
        // reference (==), not equals.
        Iterator<T> it = mList.listIterator(Math.max(0, Math.min(mCur, mList.size())));
        while (it.hasNext()) {
            T tt = it.next();
            if (tt == t) {
                it.remove();
            }
        }
    }
}
