/*
 * Lends out a fixed set of objects made by create(), moving each between an idle list and a busy
 * list. init() must run first, since get() and recycle() lock on lists built there. get() blocks
 * on the idle list until recycle() notifies it or the timeout passes, and MyPoolElement holds one
 * borrowed object for reuse until it is recycled.
 */
package com.jh.bbstory.recorder.media.pool;

import java.util.Vector;

/**
 * 基本类型Pool实现，使用mIdlePool和mBusyPool来适用阻塞/非阻塞方式获取对象
 *
 *
 * @param <T> 数据类型
 */
public abstract class SimplePool<T> implements Pool<T> {

    private int mFixSize = 0;
    // 构造Pool基类，只允许继承使用
    public SimplePool(int fixSize) {
        mFixSize = fixSize;
        i = fixSize;
    }
    // 构造对象的接口
    protected abstract T create();
    // 初始化接口
    protected void init() {
        mIdlePool = new Vector<>();
        mBusyPool = new Vector<>();
        for (int i = 0; i < mFixSize; i++) {
            mIdlePool.add(create());
        }
    }
    int i = 0;

    private Vector<T> mIdlePool;
    private Vector<T> mBusyPool;
    @Override
    public T get(long ms) {
        boolean wait = ms < 0;
        long start = System.currentTimeMillis();
        T clip = null;
        // Loops until an object is taken: forever when ms < 0, otherwise while elapsed time is at
        // most ms. With ms == 0 it never waits and returns null once a millisecond has passed. A
        // wake-up that still finds the list empty waits again, so ms=200 woken at 150 may wait up
        // to another 200.
        do {
            synchronized (mIdlePool) {
                int idleSize = mIdlePool.size();
                if (idleSize > 0) {
                    // Takes from the end of the idle list, so the most recently recycled object is
                    // handed out first.
                    clip = mIdlePool.elementAt(idleSize - 1);
                    mIdlePool.remove(idleSize - 1);
                } else {
                    // 没timeout还在等
                    if (wait) {
                        try {
                            mIdlePool.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (ms > 0) {
                        try {
                            mIdlePool.wait(ms);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (clip != null) {
                synchronized (mBusyPool) {
                    mBusyPool.add(clip);
                }
                return clip;
            }
        } while (System.currentTimeMillis() - start <= ms || wait);
        return null;
    }

    @Override
    public void recycle(T clip) {
        synchronized (mBusyPool) {
            // Objects not currently lent out, including a second recycle of the same object, are
            // ignored; matching uses equals().
            if (!mBusyPool.contains(clip)) {
                return;
            }
            mBusyPool.remove(clip);
        }
        synchronized (mIdlePool) {
            mIdlePool.add(clip);
            // Wakes one thread blocked in get().
            mIdlePool.notify();
        }
    }

    /**
     * 构造一个PoolElement
     */
    public PoolElement<T> element() {
        return new MyPoolElement();
    }

    // 对应父类元素的实现类
    class MyPoolElement implements PoolElement<T> {
        private T mElement = null;

        public MyPoolElement() {}

        @Override
        public T get(long time) {
            // Borrows only when nothing is held; a null result leaves it empty, so the next get()
            // tries again.
            if (mElement == null) {
                mElement = SimplePool.this.get(time);
            }
            return mElement;
        }

        @Override
        public void recycle() {
            if (mElement != null) {
                SimplePool.this.recycle(mElement);
            }
            mElement = null;
        }
    }
}
