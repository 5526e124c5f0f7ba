/*
 * Each test has its own StandInServer. broadcast() sends the connectivity broadcast, idles the
 * looper so the receiver runs, then runs the EPRegistrationService it started on this thread.
 * login() calls ACTION_LOGIN synchronously and returns the reply's "status". Together they check
 * which email is registered, the saved preferences and the retry alarm.
 */
package com.online.translator.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.online.translator.common.preferences.EPPreferences;
import com.online.translator.common.server.EPServerParameter;
import com.online.translator.server.EPServer;
import com.online.translator.server.EPServerInterface;
import com.online.translator.standin.StandInServer;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The system's connectivity broadcast; runs the service it starts. Returns whether one started. */
    private boolean broadcast() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // No started service means the receiver decided there was nothing to do.
        if (service == null) {
            return false;
        }
        assertEquals(EPRegistrationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(EPRegistrationService.class, service).create().handleIntent();
        return true;
    }

    private boolean login(String email, String passwd, boolean signup) throws Exception {
        ArrayList<EPServerParameter> params = new ArrayList<>();
        params.add(new EPServerParameter("app", app.getPackageName()));
        params.add(new EPServerParameter("email", email));
        params.add(new EPServerParameter("passwd", passwd));
        // An empty value is left out of the query, so false means a plain login without signup.
        params.add(new EPServerParameter("loginSignup", signup ? "true" : ""));
        return new JSONObject(EPServerInterface.callPHPActionSync(app, EPServer.ACTION_LOGIN, params)).getBoolean("status");
    }

    @Test
    public void firstRunSignsUpWithThePushId() throws Exception {
        assertTrue(broadcast());
        String gcm = EPPreferences.get(app, "GCM_ID", "");
        // With no accounts on the device, the push id itself becomes the email.
        assertTrue(gcm.length() > 0);
        assertEquals(gcm, EPPreferences.get(app, "EMAIL", ""));
        assertTrue(EPPreferences.get(app, "IS_LOGGED_IN", false));
        assertTrue(EPPreferences.get(app, "IS_GCM_UPDATED", false));
        // The account's password is the value saved under the APP_LOGIN_PASSWD key, not the
        // constant itself.
        assertFalse(login(gcm, EPRegistrationService.APP_LOGIN_PASSWD, false));
        assertTrue(login(gcm, EPPreferences.get(app, EPRegistrationService.APP_LOGIN_PASSWD, ""), false));

        // Once logged in with the push id updated, the broadcast starts no service.
        assertFalse(broadcast());
    }

    @Test
    public void gmailAccountWins() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("me@work.example", "com.google"));
        shadowOf(accounts).addAccount(new Account("me@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("me@mail.example", "com.other"));
        assertTrue(broadcast());
        // Of the accounts added, the second com.google one is chosen over the first and saved as
        // both EMAIL and DEFAULT_EMAIL.
        assertEquals("me@gmail.com", EPPreferences.get(app, "EMAIL", ""));
        assertEquals("me@gmail.com", EPPreferences.get(app, "DEFAULT_EMAIL", ""));
    }

    @Test
    public void loggedInUserOnlyUpdatesThePushId() throws Exception {
        assertTrue(login("user@example.com", EPRegistrationService.APP_LOGIN_PASSWD, true));
        EPPreferences.put(app, "IS_LOGGED_IN", true);
        EPPreferences.put(app, "EMAIL", "user@example.com");
        // DEFAULT_EMAIL differs from EMAIL, which checks that a logged-in user is not signed up
        // again under the default address.
        EPPreferences.put(app, "DEFAULT_EMAIL", "other@example.com");
        assertTrue(broadcast());
        assertTrue(EPPreferences.get(app, "IS_GCM_UPDATED", false));
        assertTrue(EPPreferences.get(app, "GCM_ID", "").length() > 0);
        assertEquals("user@example.com", EPPreferences.get(app, "EMAIL", ""));
        // The default address was never registered, so its login fails.
        assertFalse(login("other@example.com", EPRegistrationService.APP_LOGIN_PASSWD, false));
    }

    @Test
    public void failuresRetryInOneHour() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        EPPreferences.put(app, "DEFAULT_EMAIL", "user@example.com");
        // The account already exists with another password, so the service's login with
        // DEFAULT_EMAIL fails.
        assertTrue(login("user@example.com", "another password", true));
        assertTrue(broadcast());
        assertFalse(EPPreferences.get(app, "IS_LOGGED_IN", false));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The expected time is taken after the broadcast. The 60000 ms tolerance covers the gap
        // between scheduling and this line.
        long inAnHour = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inAnHour) < 60000);
        Intent retry = shadowOf(alarm.operation).getSavedIntent();
        // The retry alarm fires the registration receiver, which starts the service again.
        assertEquals(EPRegistrationBroadacastReceiver.class.getName(), retry.getComponent().getClassName());

        alarms.cancel(alarm.operation);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        server.stop();
        // With the server stopped, the call fails. The service schedules an alarm with an equal
        // PendingIntent again and never stores EMAIL.
        assertTrue(broadcast());
        assertFalse(EPPreferences.get(app, "IS_LOGGED_IN", false));
        assertEquals(alarm.operation, shadowOf(alarms).getNextScheduledAlarm().operation);
        assertNull(EPPreferences.get(app, "EMAIL", null));
    }
}
