/*
 * Registers the install with the server on a worker thread. Each run does one step: if not logged
 * in, it signs up through ACTION_LOGIN; otherwise, if the GCM id is not yet sent, it sends it
 * through ACTION_GCM_UPDATE. Success is kept as the IS_LOGGED_IN and IS_GCM_UPDATED preference
 * flags, which shouldInvokeRegistration reads so the receiver stops restarting the service. Any
 * failure sets a one-shot alarm an hour ahead that broadcasts to EPRegistrationBroadacastReceiver,
 * closing the retry loop.
 */
package com.online.translator.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;

import com.online.translator.common.EPUtility;
import com.online.translator.common.preferences.EPPreferences;
import com.online.translator.common.preferences.EPPrefs;
import com.online.translator.common.server.EPServerParameter;
import com.online.translator.gcm.EPGCMUtilities;
import com.online.translator.server.EPServer;
import com.online.translator.server.EPServerInterface;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EPRegistrationService extends IntentService {
	/** The name of the Google account type */
	public static final String ACCOUNT_TYPE_GOOGLE = "com.google";
	/**
	 * Preference key for this install's generated password, so every later sign-up attempt sends
	 * the same one.
	 */
	public static final String APP_LOGIN_PASSWD = "APP_LOGIN_PASSWD";

	public EPRegistrationService() {
		super("Registration");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The GCM step runs here only on a later start, though a successful login can already set
		// the GCM flag from its own response.
		if (!isUserLoggedIn(this)) {
			try {
				Log.i(EPUtility.TAG, "starting registration");
				startRegistration();
			} catch (Throwable e) {
				EPUtility.printStackTrace(e);
				loginFailed();
			}
		} else if (!isGCMUpdated(this)) {
			try {
				Log.i(EPUtility.TAG, "starting gcmupdate");
				startGcmUpdate();
			} catch (Throwable e) {
				EPUtility.printStackTrace(e);
				gcmUpdateFailed();
			}
		}
		stopSelf();
	}

	private void startGcmUpdate() throws Throwable {

		String gcm = getGcmRegistration();
		// EMAIL is saved only after a successful login; an empty value makes buildQuery leave the
		// email parameter out of the query.
		String email = EPPreferences
				.get(this, EPPrefs.EMAIL, "");

		if (gcm != null) {

			ArrayList<EPServerParameter> params = new ArrayList<EPServerParameter>();
			params.add(new EPServerParameter("app", getPackageName()));
			params.add(new EPServerParameter("email", email));
			params.add(new EPServerParameter("gcm_id", gcm));
			try {
				JSONObject device = new JSONObject();
				device.put("manufacturer", android.os.Build.MANUFACTURER);
				device.put("model", android.os.Build.MODEL);
				params.add(new EPServerParameter("device", device.toString()));
			} catch (Throwable t) {
				EPUtility.printStackTrace(t);
			}

			// course, language and version code
			params.add(new EPServerParameter("course", ""));
			// The empty course value added above is left out of the query by buildQuery, so only
			// language and appVersion from this group reach the server.
			params.add(new EPServerParameter("language", "-1"));
			params.add(new EPServerParameter("appVersion", String.valueOf(EPUtility.getAppVersionCode(this))));

			params.add(new EPServerParameter("gcm", "true"));

			String response = EPServerInterface.callPHPActionSync(
					this, EPServer.ACTION_GCM_UPDATE, params);
			JSONObject json = new JSONObject(response);

			// A missing or false status counts as failure; only on success is the id stored as
			// GCM_REG, so later runs reuse it instead of fetching again.
			if (json.has("status") && json.getBoolean("status")) {
				EPPreferences.put(this,
						EPPrefs.IS_GCM_UPDATED, true);
				EPPreferences.put(this,
						EPPrefs.GCM_REG, gcm);

			} else {
				gcmUpdateFailed();
			}

		} else {
			gcmUpdateFailed();
		}
	}

	private void startRegistration() throws Throwable {

		String gcm = getGcmRegistration();
		String email = EPPreferences
				.get(this, EPPrefs.DEFAULT_EMAIL, "");
		if (email == null || email.trim().equals("")) {

			email = retrieveEmail();
		}

		// Fallback chain: stored DEFAULT_EMAIL, then a device account name, then the GCM id itself
		// as the identifier.
		if (email == null || email.trim().equals("")) {
			email = gcm;
		}
		if (email != null && !email.trim().equals("") && gcm != null) {

			ArrayList<EPServerParameter> params = new ArrayList<EPServerParameter>();
			params.add(new EPServerParameter("app", getPackageName()));
			params.add(new EPServerParameter("email", email));
			// Each install signs up with its own random password, kept under APP_LOGIN_PASSWD.
			String passwd = EPPreferences.get(this, APP_LOGIN_PASSWD, "");
			if (passwd.equals("")) {
				// 130 random bits printed in base 32 give at most 26 characters; it is stored
				// before the request so a retry resends it.
				passwd = new BigInteger(130, new SecureRandom()).toString(32);
				EPPreferences.put(this, APP_LOGIN_PASSWD, passwd);
			}
			params.add(new EPServerParameter("passwd", passwd));
			params.add(new EPServerParameter("signedUpFrom", "android"));
			params.add(new EPServerParameter("gcm_id", gcm));
			try {
				JSONObject device = new JSONObject();
				device.put("manufacturer", android.os.Build.MANUFACTURER);
				device.put("model", android.os.Build.MODEL);
				params.add(new EPServerParameter("device", device.toString()));
			} catch (Throwable t) {
				EPUtility.printStackTrace(t);
			}

			// course, language and version code
			params.add(new EPServerParameter("course", ""));
			params.add(new EPServerParameter("language", "-1"));
			params.add(new EPServerParameter("appVersion", String.valueOf(EPUtility.getAppVersionCode(this))));

			params.add(new EPServerParameter("loginSignup", "true"));

			String response = EPServerInterface.callPHPActionSync(
					this, EPServer.ACTION_LOGIN, params);
			JSONObject json = new JSONObject(response);

			if (json.has("status") && json.getBoolean("status")) {
				EPPreferences.put(this,
						EPPrefs.IS_LOGGED_IN, true);
				EPPreferences.put(this,
						EPPrefs.EMAIL, email);

				// The login response may carry the GCM result; if it is absent or false, the
				// alarm's next run takes the startGcmUpdate branch because the user is now logged
				// in.
				if (json.has("gcm")) {
					JSONObject gcmJSON = json.getJSONObject("gcm");
					if (gcmJSON.has("status") && gcmJSON.getBoolean("status")) {
						EPPreferences.put(this,
								EPPrefs.IS_GCM_UPDATED, true);
						EPPreferences.put(this,
								EPPrefs.GCM_REG, gcm);
					} else {
						gcmUpdateFailed();
					}
				} else {
					gcmUpdateFailed();
				}

			} else {
				loginFailed();
			}

		} else {
			loginFailed();
		}
	}

	private void gcmUpdateFailed() {
		setupNextRegistrationBroadcastAlarm();
	}

	private void loginFailed() {
		setupNextRegistrationBroadcastAlarm();
	}

	private void setupNextRegistrationBroadcastAlarm() {
		Intent intent = new Intent(this, EPRegistrationBroadacastReceiver.class);
		// The same intent and request code 1000 with FLAG_UPDATE_CURRENT give the same
		// PendingIntent, so a new failure replaces the pending alarm instead of adding a second
		// one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 1000, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// set next registration after 1 hour
		long triggerAt = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR;
		am.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
		Log.i(EPUtility.TAG, "Next Login is scheduled at: " + new Timestamp(triggerAt));
	}

	private String getGcmRegistration() {
		String gcm = EPPreferences.get(this, EPPrefs.GCM_REG,
				"");
		// A blank stored id counts as absent; callers treat a null result as a failed step.
		if (gcm == null || gcm.trim().equals("")) {
			EPGCMUtilities gcmUtilities = new EPGCMUtilities(this);
			gcm = gcmUtilities.getRegistration();
		}
		return gcm;
	}

	private String retrieveEmail() {

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;

		Account[] accounts = AccountManager.get(this).getAccounts();
		String email = "";
		// Any later matching account overwrites the choice, so the last match wins unless a Google
		// account ending in gmail.com stops the loop. For example, a Google account on another
		// domain followed by a matching non-Google account yields the non-Google name.
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				if (account.type.equals(ACCOUNT_TYPE_GOOGLE)) {
					email = account.name;
					if (email.endsWith("gmail.com")) {
						break;
					}
				} else {
					email = account.name;
				}

			}
		}
		// Saved as DEFAULT_EMAIL so later runs skip the account scan.
		if (email != null && !email.trim().equals("")) {
			EPPreferences.put(this,
					EPPrefs.DEFAULT_EMAIL, email);
		}
		return email;
	}

	private static boolean isUserLoggedIn(Context context) {
		return EPPreferences.get(context,
				EPPrefs.IS_LOGGED_IN, false);
	}

	private static boolean isGCMUpdated(Context context) {
		return EPPreferences.get(context,
				EPPrefs.IS_GCM_UPDATED, false);
	}

	/**
	 * True while either step is pending; the receiver calls this before starting the service.
	 */
	public static boolean shouldInvokeRegistration(Context context) {
		return !isUserLoggedIn(context) || !isGCMUpdated(context);
	}

}
