/*
 * Sequential order that wraps around at both ends of the list; auto() simply advances as next()
 * does.
 */
package com.jh.mvp.play.player.order;

import java.util.List;

/**
 * 列表顺序播放
 *
 * @param <T>
 */
public class LoopOrder<T> extends Order<T> {
    public LoopOrder(List<T> list, int cur) {
        super(list, cur);
    }

    public T next() {
        if (mCur == -1 || mList.size() == 0) {
            mCur = 0;
        } else {
            // Wraps past the end: with 3 items, index 2 moves to 0.
            mCur = (mCur + 1) % mList.size();
        }
        return current();
    }

    public T back() {
        if (mCur == -1 || mList.size() == 0) {
            mCur = 0;
        } else {
            // Adding the size before subtracting keeps the result non-negative: with 3 items,
            // index 0 moves to 2.
            mCur = (mCur + mList.size() - 1) % mList.size();
        }
        return current();
    }

    public T auto() {
        return next();
    }

    public T current() {
        if (mCur != -1 && mList.size() > 0) {
            return (getLocation(mCur));
        } else {
            return null;
        }
    }
}
