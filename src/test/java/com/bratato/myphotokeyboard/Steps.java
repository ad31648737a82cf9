/*
 * Advances Robolectric's paused main looper one queued task at a time, or sleeps 10 ms while it is
 * idle, and fails the test once the given deadline has passed.
 */
package com.bratato.myphotokeyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

/** Drives the main looper while the app's background tasks run. */
public final class Steps {

    /**
     * The deadline is 20 seconds from now; one value is passed to every step of a wait loop.
     */
    public static long deadline() {
        return System.currentTimeMillis() + 20000;
    }

    /** Runs one main-thread task, or waits a little for the background threads. */
    public static void step(long deadline) throws InterruptedException {
        assertTrue("timed out", System.currentTimeMillis() < deadline);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        if (main.isIdle()) Thread.sleep(10);
        else main.runOneTask();
    }
}
