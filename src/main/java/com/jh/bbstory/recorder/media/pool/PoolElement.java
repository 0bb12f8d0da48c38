package com.jh.bbstory.recorder.media.pool;

/**
 * Pool中的元素，它持有Pool中的一个对象
 * 可以通过调用{@link PoolElement#get(long)}获取对象，并调用{@link PoolElement#recycle()}回收对象
 * 如果PoolElement持有一个对象，并在重复调用get方法，将会直接返回这个对象
 * 调用recycle方法会回收PoolElement中的对象到对象池（这个方法也会重置PoolElement中对象）
 *
 *
 * @param <T> 对象范型
 */
public interface PoolElement<T> {
    /**
     * 获取该PoolElement中的对象
     */
    T get(long time);

    /**
     * 回收PoolElement中的对象
     */
    void recycle();
}
