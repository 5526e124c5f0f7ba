/*
 * Drives MainActivity through its views under Robolectric and checks visibility, texts, saved
 * preferences, toasts, started intents and the EPAdUtility counters. Every activity a test starts
 * is kept so @After can destroy each one, including when one test starts several.
 */
package com.online.translator.punjabi;

import static com.online.translator.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.online.translator.admobs.EPAdUtility;
import com.online.translator.common.preferences.EPPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    private MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    @After
    public void destroy() {
        for (ActivityController<MainActivity> controller : controllers) {
            controller.destroy();
        }
    }

    private static int visibility(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Finds the adapter row whose Map item has the given "language" value and clicks it, using a
     * newly built row view with position and id both set to the index. When no row matches, it
     * does nothing and the later assertions fail instead.
     */
    private static void pick(MainActivity a, String language) {
        ListView list = a.findViewById(R.id.choose_level);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (language.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("language"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
    }

    private static void fadeOut() {
        // Moves the simulated clock 500 ms forward and runs the delayed tasks, so the picker's
        // fade-out finishes and hides the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void opensWithLabelsPickerAgreementAndAds() throws Exception {
        // a cached en#hello#pa pair answers Translate: the target code is "pa"
        EPPreferences.put(app, "TRANSLATED_DATA", "{\"en#hello#pa\":\"ਹੈਲੋ\"}");
        // No server runs in this test. The translation below can only come from the cached entry,
        // and it appears with no waiting.
        MainActivity a = start(null);
        assertEquals("English", text(a, R.id.fromLanguage));
        assertEquals("Punjabi", text(a, R.id.toLanguage));
        ((EditText) a.findViewById(R.id.inputEditText)).setText("hello");
        a.findViewById(R.id.translateButton).performClick();
        assertEquals("ਹੈਲੋ", text(a, R.id.outputEditText));
        assertEquals(View.VISIBLE, visibility(a, R.id.nativeAdLayout2));
        // One interstitial is shown once all three have loaded off the main thread.
        waitFor(() -> EPAdUtility.counter == 1);
        assertEquals(3, EPAdUtility.adLoadedCounter);

        ListView list = a.findViewById(R.id.choose_level);
        ListAdapter adapter = list.getAdapter();
        assertEquals(104, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView flag = adapter.getView(i, null, list).findViewById(R.id.img);
            // Each item's toString is the failure message, so a row without a flag is named in the
            // report.
            assertNotNull(adapter.getItem(i).toString(), flag.getDrawable());
        }

        assertEquals(View.VISIBLE, visibility(a, R.id.agreementLayout));
        a.findViewById(R.id.cancelAgreement).performClick();
        assertEquals(View.GONE, visibility(a, R.id.agreementLayout));
        // Cancelling also stops the agreement on the next start. Clearing AGREEMENT_SHOWN below
        // brings it back, so Agree can be checked.
        assertEquals(View.GONE, visibility(start(null), R.id.agreementLayout));
        EPPreferences.put(app, "AGREEMENT_SHOWN", false);
        MainActivity again = start(null);
        again.findViewById(R.id.agreeAgreement).performClick();
        assertEquals(View.GONE, visibility(again, R.id.agreementLayout));
    }

    @Test
    public void picksSourceAndTargetLanguages() {
        MainActivity a = start(null);
        a.findViewById(R.id.fromLanguage).performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.languageListScreen));
        // Choosing Hindi for the source saves both its name and its code, while the target code
        // stays "pa".
        pick(a, "Hindi");
        fadeOut();
        assertEquals(View.GONE, visibility(a, R.id.languageListScreen));
        assertEquals("Hindi", text(a, R.id.fromLanguage));
        assertEquals("Punjabi", text(a, R.id.toLanguage));
        assertEquals("Hindi", EPPreferences.get(app, "FROM_LANGUAGE", ""));
        assertEquals("hi", EPPreferences.get(app, "FROM_LANGUAGE_CODE", ""));
        assertEquals("pa", EPPreferences.get(app, "TO_LANGUAGE_CODE", ""));

        a.findViewById(R.id.toLanguage).performClick();
        pick(a, "French");
        fadeOut();
        assertEquals("Hindi", text(a, R.id.fromLanguage));
        assertEquals("French", text(a, R.id.toLanguage));
        // Choosing the target changes only the target label and its saved name and code.
        assertEquals("French", EPPreferences.get(app, "TO_LANGUAGE", ""));
        assertEquals("fr", EPPreferences.get(app, "TO_LANGUAGE_CODE", ""));
    }

    @Test
    public void pastesCopiesAndDeletes() {
        MainActivity a = start(null);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        EditText input = a.findViewById(R.id.inputEditText);

        clipboard.setPrimaryClip(ClipData.newPlainText("l", "good day"));
        a.findViewById(R.id.pasteCopyText).performClick();
        assertEquals("good day", input.getText().toString());
        assertEquals("Text pasted", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        clipboard.clearPrimaryClip();
        // With the clipboard empty, paste leaves the input empty and shows no toast.
        a.findViewById(R.id.pasteCopyText).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        ((EditText) a.findViewById(R.id.outputEditText)).setText("  ਚੰਗਾ ਦਿਨ \n");
        // Copying trims leading and trailing spaces and the newline before the text goes to the
        // clipboard.
        a.findViewById(R.id.copyTranslation).performClick();
        assertEquals("ਚੰਗਾ ਦਿਨ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        input.setText("   ");
        // Whitespace-only input counts as empty, so delete shows no toast. Non-blank input is
        // cleared and a toast confirms it.
        a.findViewById(R.id.deleteText).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        input.setText("abc");
        a.findViewById(R.id.deleteText).performClick();
        assertEquals("", input.getText().toString());
        assertEquals("Text deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheApp() {
        MainActivity a = start(null);
        a.findViewById(R.id.shareIcon).performClick();
        // The started intent is a plain-text send whose text names the app and its store page.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, chooser.getAction());
        assertEquals("text/plain", chooser.getType());
        assertEquals("Translate Punjabi to English or English to Punjabi text free.\nClick on the link below to Download app \n"
                + "https://play.google.com/store/apps/details?id=com.online.translator.punjabi", chooser.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void opensOtherAppsInTheStoreOrOnTheWeb() {
        MainActivity a = start(null);
        // With activity checking off, the market-scheme intent starts even though nothing resolves
        // it.
        a.findViewById(R.id.mathsformula).performClick();
        assertEquals("market://details?id=com.all.maths.formula", shadowOf(a).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.all.maths.formula";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checking on, an unresolvable intent throws ActivityNotFoundException. The tap then
        // falls back to the web address, which the registered browser resolves.
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.mathsformula).performClick();
        assertEquals(web, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesPickerThenShowsAdThenStartsFloatingButton() throws Exception {
        // The "word" extra is handed on later to the floating button service.
        MainActivity a = start(new Intent(app, MainActivity.class).putExtra("word", "hello"));
        waitFor(() -> EPAdUtility.counter == 1);

        a.findViewById(R.id.toLanguage).performClick();
        // The first back press, made while the picker is open, only closes the picker and shows no
        // ad.
        a.onBackPressed();
        fadeOut();
        assertEquals(View.GONE, visibility(a, R.id.languageListScreen));
        assertEquals(1, EPAdUtility.counter);

        // The second back press shows an ad and keeps the activity open, starting no service.
        a.onBackPressed();
        assertEquals(2, EPAdUtility.counter);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(a.isFinishing());

        // The third back press starts FloatingButtonService with its category and the word, then
        // finishes the activity.
        a.onBackPressed();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatingButtonService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.hasCategory(FloatingButtonService.CATEGORY));
        assertEquals("hello", service.getStringExtra("word"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void resumeStopsRunningFloatingButton() {
        start(null);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FloatingButtonService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        // Pausing and resuming runs onResume again. When the service is reported as running,
        // onResume stops it.
        controllers.get(0).pause().resume();
        assertEquals(FloatingButtonService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
