/*
 * Starts FloatingButtonService with its category and observes the two windows it adds through the
 * shadow WindowManager. Synthetic touches are sent straight to the button to check a tap, a short
 * and a longer drag, and a drop near the screen bottom.
 */
package com.online.translator.punjabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Down time and event time are both the current uptime and metaState is 0. The event goes
     * directly to the view without passing through a window.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void floatsTapsDragsAndCloses() {
        Intent intent = new Intent(app, FloatingButtonService.class).addCategory(FloatingButtonService.CATEGORY);
        ServiceController<FloatingButtonService> controller = Robolectric.buildService(FloatingButtonService.class, intent)
                .create().startCommand(0, 1);
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow records views in the order they were added: the close target first, then the
        // button.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        assertEquals(2, windows.size());
        View closeTarget = windows.get(0);
        View button = windows.get(1);
        assertEquals(View.GONE, closeTarget.getVisibility());
        float density = app.getResources().getDisplayMetrics().density;
        // 40 dp is converted to pixels and truncated. For example, density 1.5 gives 60.
        assertEquals((int) (40 * density), button.getLayoutParams().width);

        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        // A down and an up at the same point count as a tap, which opens MainActivity.
        touch(button, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        int y = ((WindowManager.LayoutParams) button.getLayoutParams()).y;
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        touch(button, MotionEvent.ACTION_MOVE, 100, 120);
        // A 20 px move keeps the close target hidden, while the 40 px move below shows it. The
        // window's y follows the finger's offset from the down point.
        assertEquals(View.GONE, closeTarget.getVisibility());
        touch(button, MotionEvent.ACTION_MOVE, 100, 140);
        assertEquals(View.VISIBLE, closeTarget.getVisibility());
        assertEquals(y + 40, ((WindowManager.LayoutParams) button.getLayoutParams()).y);
        // Releasing away from the bottom hides the close target again and leaves the service
        // running.
        touch(button, MotionEvent.ACTION_UP, 100, 140);
        assertEquals(View.GONE, closeTarget.getVisibility());
        assertNull(shadowOf(app).getNextStoppedService());

        // This point is 10 px above the bottom of the screen. Dropping there stops the service.
        int bottom = app.getResources().getDisplayMetrics().heightPixels - 10;
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        touch(button, MotionEvent.ACTION_MOVE, 100, bottom);
        touch(button, MotionEvent.ACTION_UP, 100, bottom);
        assertEquals(FloatingButtonService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        controller.destroy();
        // Destroying the service removes both of its windows.
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
    }
}
