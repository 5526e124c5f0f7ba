/*
 * Robolectric tests of the EPUtility helpers and of the EPAdUtility interstitial queue, whose
 * state lives in static fields.
 */
package com.online.translator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.online.translator.admobs.EPAdUtility;
import com.online.translator.punjabi.FloatingButtonService;
import com.online.translator.user.EPRegistrationService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void utilityReadsVersionTracesAndServices() {
        // The version code is read from the test manifest, which declares 1.
        assertEquals(1, EPUtility.getAppVersionCode(app));

        String trace = EPUtility.getStackTrace(new RuntimeException("outer", new IllegalStateException("inner")));
        // The expected trace format is the class line, then the message, then each cause in a
        // "Caused By:" block with its own class and message lines.
        assertTrue(trace.startsWith("class java.lang.RuntimeException\nouter\n"));
        assertTrue(trace.contains("Caused By: class java.lang.IllegalStateException\ninner\n"));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FloatingButtonService.class);
        // The shadow ActivityManager reports only FloatingButtonService as running, so the lookup
        // by class is true for it and false for any other service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertTrue(EPUtility.isServiceRunning(app, FloatingButtonService.class));
        assertFalse(EPUtility.isServiceRunning(app, EPRegistrationService.class));
    }

    @Test
    public void adQueueShowsEachLoadedAdOnceInOrder() {
        // The static queue and counters are reset so that ads created by earlier code in the same
        // sandbox do not change the counts.
        EPAdUtility.mInterstitialAdArray = null;
        EPAdUtility.counter = 0;
        EPAdUtility.adLoadedCounter = 0;
        new EPAdUtility(app, "unit");
        // Before the looper runs, no ad has finished loading, so showAd shows nothing and the
        // counter stays at 0.
        EPAdUtility.showAd();
        assertEquals(0, EPAdUtility.counter);

        // Idling lets all three interstitial loads complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, EPAdUtility.mInterstitialAdArray.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(EPAdUtility.mInterstitialAdArray.get(i).isLoaded());
            // Each call shows the next loaded ad in queue order, increments counter, and leaves
            // that ad no longer loaded.
            EPAdUtility.showAd();
            assertEquals(i + 1, EPAdUtility.counter);
            assertFalse(EPAdUtility.mInterstitialAdArray.get(i).isLoaded());
        }
        // After all three have been shown, a fourth call finds no loaded ad, so the counter stays
        // at 3.
        EPAdUtility.showAd();
        assertEquals(3, EPAdUtility.counter);
    }
}
