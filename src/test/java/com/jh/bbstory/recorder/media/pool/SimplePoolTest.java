/*
 * Exercises SimplePool through a subclass whose create() makes 1024-short buffers, with a capacity
 * of two that init() fills. The first test covers get on an empty pool, both without waiting and
 * with a timed wait. It also checks that recycle refuses an object the pool did not hand out and
 * ignores a second recycle of the same object. The second test checks that a PoolElement keeps its
 * object across get calls, and that a get(-1) blocked on another thread is woken when an element
 * recycles.
 */
package com.jh.bbstory.recorder.media.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class SimplePoolTest {
    /** A pool of two sample buffers, as a recorder would hand them between threads. */
    private static SimplePool<short[]> buffers() {
        // A capacity of two, so two gets empty the pool.
        SimplePool<short[]> pool = new SimplePool<short[]>(2) {
            @Override
            protected short[] create() {
                return new short[1024];
            }
        };
        // init() must run before any get; the tests rely on it filling both slots.
        pool.init();
        return pool;
    }

    @Test
    public void handsOutItsFixedObjectsAndTakesBackOnlyItsOwn() {
        SimplePool<short[]> pool = buffers();
        short[] a = pool.get(0);
        short[] b = pool.get(0);
        assertNotNull(a);
        assertNotNull(b);
        assertNotSame(a, b);
        assertNull("empty pool, no wait", pool.get(0));
        long start = System.currentTimeMillis();
        // With a positive timeout, get waits at least that long before returning null, and the
        // elapsed-time check proves the wait happened.
        assertNull("empty pool, timed wait", pool.get(50));
        assertTrue(System.currentTimeMillis() - start >= 50);

        // A new array of the same size is still refused, so only objects the pool handed out are
        // taken back.
        pool.recycle(new short[1024]);
        assertNull("a foreign object is not taken in", pool.get(0));
        pool.recycle(a);
        // Recycling the same object twice must not put two copies in the pool.
        pool.recycle(a);
        assertSame(a, pool.get(0));
        assertNull("a second recycle of the same object adds nothing", pool.get(0));
    }

    @Test
    public void recycleWakesAWaitingGetAndElementsKeepTheirObject() throws Exception {
        final SimplePool<short[]> pool = buffers();
        PoolElement<short[]> first = pool.element();
        short[] held = first.get(0);
        // An element returns the same object on each get until it is recycled.
        assertSame(held, first.get(0));
        PoolElement<short[]> second = pool.element();
        assertNotNull(second.get(0));

        final AtomicReference<short[]> got = new AtomicReference<>();
        Thread waiter = new Thread() {
            @Override
            public void run() {
                // get(-1) waits without a limit; here it blocks, because both objects are held by
                // elements.
                got.set(pool.get(-1));
            }
        };
        waiter.start();
        // The sleep gives the waiter time to reach its wait before recycle is called.
        Thread.sleep(100);
        first.recycle();
        // The join is bounded, so a missed wake-up fails the asserts below instead of hanging the
        // test.
        waiter.join(2000);
        assertSame(held, got.get());
        assertNull("the element let its object go", first.get(0));
        assertEquals(false, waiter.isAlive());
    }
}
