/*
 * Lets tests wait for results that other threads post to the main looper.
 */
package com.online.translator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until work from other threads has landed. */
public final class Looping {

    private Looping() {
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms sleep plus a looper idle, about 5 seconds, stopping
        // early once the condition holds. The final check fails the test if it never does.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
