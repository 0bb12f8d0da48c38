/*
 * Shuffle order that keeps a history of picked items so back() and next() can retrace earlier
 * picks; mBackListPos points into that history, and -1 means it is empty. New picks come from
 * auto(), which draws a uniform random index, so the same item can come up again.
 */
package com.jh.mvp.play.player.order;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 随机播放
 *
 * @param <T>
 */
public class RandomOrder<T> extends Order<T> {
    private List<T> mBackList;
    private int mBackListPos = -1;
    private Random mRandom;

    public RandomOrder(List<T> list, int cur) {
        super(list, cur);
        mBackListPos = -1;
        mRandom = new Random();
        mBackList = new ArrayList<T>();
        if (cur >= 0 && cur < mList.size()) {
            mBackListPos++;
            mBackList.add(mList.get(cur));
        }
    }

    @Override
    public void set(T t) {
        // Restarts the history with t alone, or leaves it empty when t is not in the list.
        mBackListPos = -1;
        mBackList.clear();
        if (mList.contains(t)) {
            mBackListPos++;
            mBackList.add(t);
        }
    }

    public T next() {
        T t;
        // Still inside the history, so step forward instead of drawing a new item.
        if (mBackListPos < mBackList.size() - 1) {
            mBackListPos++;
            t = current();
        } else if (mBackListPos == -1) {
            if (mList.size() == 0) {
                return null;
            } else {
                mBackListPos++;
                mBackList.add(mList.get(0));
                t = current();
            }
        } else {
            t = auto();
        }
        return t;
    }

    public T back() {
        T t;
        if (mBackListPos > 0) {
            mBackListPos--;
            t = current();
        } else if (mBackListPos == -1) {
            if (mList.size() == 0) {
                return null;
            } else {
                mBackListPos++;
                mBackList.add(mList.get(0));
                t = current();
            }
        } else {
            // At the oldest entry, a new random item is inserted at the front; the position stays
            // 0, so the inserted item becomes current.
            t = random();
            mBackList.add(0, t);
            t = current();
        }
        return t;
    }

    public T auto() {
        T t = random();
        if (t == null) {
            return null;
        } else {
            // A fresh pick discards the forward history: with history [A,B,C] at position 1, C is
            // dropped and the pick R is appended, giving [A,B,R] at position 2.
            if (mBackListPos < mBackList.size() - 1) {
                Iterator<T> it = mBackList.listIterator(mBackListPos + 1);
                while (it.hasNext()) {
                    it.next();
                    it.remove();
                }
            }
            mBackList.add(t);
            mBackListPos++;
            return current();
        }
    }

    public T current() {
        if (mBackListPos == -1) {
            return null;
        } else {
            return mBackList.get(mBackListPos);
        }
    }

    private T random() {
        if (mList.size() == 0) {
            return null;
        } else {
            return mList.get(mRandom.nextInt(mList.size()));
        }
    }
}
