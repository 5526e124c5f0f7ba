/*
 * Checks EPServerInterface's asynchronous call, which replies through a local broadcast, its
 * synchronous variant and its URL builder, first against a running StandInServer and then with the
 * server stopped.
 */
package com.online.translator.server;

import static com.online.translator.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.online.translator.common.server.EPServerParameter;
import com.online.translator.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EPServerInterfaceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the arguments two at a time as key and value. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ArrayList<EPServerParameter> params(String... pairs) {
        ArrayList<EPServerParameter> params = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new EPServerParameter(pairs[i], pairs[i + 1]));
        }
        return params;
    }

    private Intent callAndReceive() throws Exception {
        List<Intent> received = new ArrayList<>();
        // A new receiver is registered on each call and never unregistered, so each call reads
        // only its own list. LocalBroadcastManager delivers on the main looper, which is why
        // waitFor idles it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(EPServer.ACTION_SERVER_RESPONSE_AVAILABLE));
        EPServerInterface.callPHPAction(app, EPServer.ACTION_LOGIN,
                params("app", "a", "email", "e@example.com", "passwd", "p", "loginSignup", "true"));
        waitFor(() -> !received.isEmpty());
        Intent intent = received.get(0);
        // The broadcast carries the server path and action name, so a listener can tell which call
        // a reply belongs to.
        assertEquals(EPServer.PHP_SERVER_PATH, intent.getStringExtra(EPServer.EXTRA_SERVER_PATH));
        assertEquals(EPServer.ACTION_LOGIN, intent.getStringExtra(EPServer.EXTRA_SERVER_ACTION_NAME));
        return intent;
    }

    @Test
    public void callPHPActionBroadcastsTheReplyOrNull() throws Exception {
        StandInServer server = StandInServer.start();
        // The server's reply text is passed through unchanged in the response extra.
        assertEquals("{\"status\": true, \"gcm\": {\"status\": false}}", callAndReceive().getStringExtra(EPServer.EXTRA_SERVER_RESPONSE));
        // an empty email is left out of the query, and the stand-in refuses a login without one
        assertEquals("{\"status\": false, \"gcm\": {\"status\": false}}", EPServerInterface.callPHPActionSync(app, EPServer.ACTION_LOGIN,
                params("app", "a", "email", "", "passwd", "p", "loginSignup", "true")));
        server.stop();
        // With the server down, the broadcast is still sent, with a null response.
        assertNull(callAndReceive().getStringExtra(EPServer.EXTRA_SERVER_RESPONSE));
    }

    @Test
    public void buildUrlLeavesOutEmptyParametersAndOtherPaths() {
        // Parameters keep their order, the empty "course" is dropped and "@" is percent-encoded as
        // %40.
        assertEquals(EPServer.PHP_SERVER_PATH + "?function=updateGCM&app=a&email=e%40example.com",
                EPServerInterface.buildUrl(EPServer.PHP_SERVER_PATH, EPServer.ACTION_GCM_UPDATE,
                        params("app", "a", "course", "", "email", "e@example.com")));
        // Any path other than PHP_SERVER_PATH gives null.
        assertNull(EPServerInterface.buildUrl("http://other.example/", EPServer.ACTION_GCM_UPDATE, params("app", "a")));
    }
}
