/*
 * Each test starts StandInServer before building MainActivity and tears both down afterwards.
 * translate() types the text, taps Translate and waits until the loading screen is gone. cache()
 * parses the TRANSLATED_DATA preference, falling back to "{}" when it is absent. Cache keys have
 * the form source code#text#target code.
 */
package com.online.translator.punjabi;

import static com.online.translator.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.online.translator.common.preferences.EPPreferences;
import com.online.translator.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
        server.stop();
    }

    private String translate(String text) throws Exception {
        ((EditText) a.findViewById(R.id.inputEditText)).setText(text);
        a.findViewById(R.id.translateButton).performClick();
        waitFor(() -> a.findViewById(R.id.loadingScreen).getVisibility() == View.GONE);
        return ((TextView) a.findViewById(R.id.outputEditText)).getText().toString();
    }

    private JSONObject cache() throws Exception {
        return new JSONObject(EPPreferences.get(a, "TRANSLATED_DATA", "{}"));
    }

    @Test
    public void translatesAndCaches() throws Exception {
        // The first translation makes one request and stores its result under the en#hello
        // friend#pa key.
        assertEquals("ਹੈਲੋ ਦੋਸਤ", translate("hello friend"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.copyTranslation).getVisibility());
        assertEquals("ਹੈਲੋ ਦੋਸਤ", cache().getString("en#hello friend#pa"));
        assertEquals(1, server.requests());

        // The server is stopped and the output cleared, so a shown result can only come from the
        // cache.
        server.stop();
        ((EditText) a.findViewById(R.id.outputEditText)).setText("");
        // The trailing space still finds the en#hello friend#pa entry, so the text is trimmed
        // before lookup. The request count staying at 1 shows that no call was made.
        assertEquals("ਹੈਲੋ ਦੋਸਤ", translate("hello friend "));
        assertEquals(1, server.requests());
    }

    @Test
    public void swapTranslatesTheOtherWay() throws Exception {
        // Swap exchanges both labels and their codes, so the cache key becomes pa#text#en.
        a.findViewById(R.id.swapLanguage).performClick();
        assertEquals("Punjabi", ((TextView) a.findViewById(R.id.fromLanguage)).getText().toString());
        assertEquals("English", ((TextView) a.findViewById(R.id.toLanguage)).getText().toString());
        // the stand-in reads the source language from ?from=Punjabi
        assertEquals("water", translate("ਪਾਣੀ"));
        assertEquals("water", cache().getString("pa#ਪਾਣੀ#en"));
    }

    @Test
    public void blankOrUnknownTextLeavesOutputAndCache() throws Exception {
        // Blank input shows a toast and never reaches the server.
        assertEquals("", translate("   "));
        assertEquals("Type something to translate", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests());

        // A text the server cannot translate costs one request, leaves the output empty, writes no
        // TRANSLATED_DATA preference and keeps the copy button hidden.
        assertEquals("", translate("hello xyzzy"));
        assertEquals(1, server.requests());
        assertNull(EPPreferences.get(a, "TRANSLATED_DATA", null));
        assertEquals(View.GONE, a.findViewById(R.id.copyTranslation).getVisibility());
    }
}
