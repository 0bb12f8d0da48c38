package com.jh.mvp.play.player.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The play orders at the ends of the play list. */
public class PlayOrderTest {

    private static List<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void loopOrderGoesRoundAtBothEnds() {
        // Starting at index 2 of three, next wraps to "a", back from "a" wraps to "c", and auto
        // from "c" wraps to "a" again.
        LoopOrder<String> order = new LoopOrder<>(list("a", "b", "c"), 2);
        assertEquals("a", order.next());
        assertEquals("c", order.back());
        assertEquals("a", order.auto());

        // no story chosen yet: both directions start at the first
        LoopOrder<String> unset = new LoopOrder<>(list("a", "b", "c"), -1);
        assertNull(unset.current());
        assertEquals("a", unset.back());
        // A story that is not in the list clears the position, so next begins at the first again.
        unset.set("x");
        assertEquals("a", unset.next());

        // An empty list answers null in both directions rather than throwing.
        LoopOrder<String> empty = new LoopOrder<>(list(), -1);
        assertNull(empty.next());
        assertNull(empty.back());
    }

    @Test
    public void randomOrderWalksItsHistoryAndAddsAtItsEnds() {
        // Index 0 makes "a" the first entry of the history.
        RandomOrder<String> order = new RandomOrder<>(list("a", "b", "c"), 0);
        assertEquals("a", order.current());

        // back from the first played: one more is put before it
        String before = order.back();
        assertTrue(Arrays.asList("a", "b", "c").contains(before));
        assertEquals(before, order.current());
        // and next comes back to it
        assertEquals("a", order.next());
        // next from the last played picks a new one, and back returns to "a"
        String after = order.next();
        assertTrue(Arrays.asList("a", "b", "c").contains(after));
        assertEquals("a", order.back());
        assertEquals(after, order.next());

        // a story outside the list leaves no history: next starts at the first
        order.set("x");
        assertNull(order.current());
        assertEquals("a", order.next());

        // An empty list answers null for next, back and auto alike.
        RandomOrder<String> empty = new RandomOrder<>(list(), 0);
        assertNull(empty.next());
        assertNull(empty.back());
        assertNull(empty.auto());
    }
}
