package com.jh.bbstory.recorder.media.pool;

/**
 * 通用对象Pool接口
 *
 *
 * @param <T> 数据类型范型
 */
public interface Pool<T> {
    /**
     * 从对象池中获取一个T对象，阻塞等待ms毫秒，如果超时则返回null
     * ms < 0 表示无限等待
     */
    T get(long ms);

    /**
     * 回收一个对象
     * 请提供合法的对象
     */
    void recycle(T element);
}
