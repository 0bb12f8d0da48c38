package com.jh.mvp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in server once for the tests and points AddressConfig at it. */
public final class TestServer {
    /**
     * 0 means not started yet.
     */
    private static int port;

    private TestServer() {
    }

    /**
     * synchronized so callers on several threads start a single server.
     */
    public static synchronized int ensureStarted() {
        if (port == 0) {
            try {
                port = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // Set once, after the port is known.
            System.setProperty("address.server", "http://127.0.0.1:" + port);
        }
        return port;
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                // Advances the looper's clock 20 ms and runs what is due, then sleeps 20 ms so
                // other threads get real time.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so the timeout and a condition's own assertion stay unwrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending requests and main-thread work settle for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
