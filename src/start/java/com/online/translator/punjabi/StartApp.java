/*
 * Runs under Robolectric with native graphics, so drawing a view produces real pixels. Each step
 * that posts work is followed by idling the main looper. Services started by the connectivity
 * broadcast are drained from the shadow application's queue and run on this thread, so the
 * registration preferences are final before they are read.
 */
package com.online.translator.punjabi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.online.translator.common.preferences.EPPreferences;
import com.online.translator.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would, with the stand-in servers up: launches the manifest's launcher
 * activity, sends the connectivity broadcast that starts the registration, prints the texts shown
 * and writes a screenshot to target/start-screen.png, then, once the user taps Agree on the first
 * start's agreement, to target/start-screen-agreed.png. Not part of the test run:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is found by name from the launch intent's component.
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, which
        // fails here. asSubclass throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, postCreate, resume and visible, so the decor view is
        // attached and laid out before it is measured for the screenshot.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast's receivers run on the main looper, so the looper must be idled before any
        // started service can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Each getNextStartedService call removes one intent from the queue. The loop runs until
        // the queue is empty, so a service started while another is handled is also picked up.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<?> serviceClass = Class.forName(service.getComponent().getClassName());
            // Started services that are not IntentServices are removed from the queue but never
            // run.
            if (IntentService.class.isAssignableFrom(serviceClass)) {
                // handleIntent calls onHandleIntent on the current thread, so registration is
                // complete when the loop ends.
                Robolectric.buildIntentService(serviceClass.asSubclass(IntentService.class), service).create().handleIntent();
            }
        }
        System.out.println("Registered: " + EPPreferences.get(app, "IS_LOGGED_IN", false)
                + " as " + EPPreferences.get(app, "EMAIL", ""));

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        screenshot(root, "target/start-screen.png");
        View agree = activity.findViewById(R.id.agreeAgreement);
        // isShown is true only if the view and every ancestor are visible and attached. When the
        // agreement was already accepted, the second screenshot is skipped.
        if (agree.isShown()) {
            agree.performClick();
            // The looper is idled so that work posted by the click handler runs before the redraw.
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(root, "target/start-screen-agreed.png");
        }
        server.stop();
    }

    private static void screenshot(View root, String path) throws Exception {
        // The bitmap takes the root's laid-out size. createBitmap throws IllegalArgumentException
        // when either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        // The path is relative to the working directory. A missing target directory makes this
        // throw FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditTexts and Buttons are TextViews, so they print here. Empty text falls back to
            // the hint, which prints as "(hint) null" when no hint is set.
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(hint) " + text.getHint()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
