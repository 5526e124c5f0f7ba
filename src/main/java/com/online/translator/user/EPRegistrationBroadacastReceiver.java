/*
 * Handles the retry alarm broadcast that EPRegistrationService schedules, restarting that service
 * while work remains.
 */
package com.online.translator.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.online.translator.common.EPUtility;

public class EPRegistrationBroadacastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(EPUtility.TAG, "onReceive");
		// Once both the login and GCM flags are stored, broadcasts start nothing.
		if (EPRegistrationService.shouldInvokeRegistration(context)) {
			Log.i(EPUtility.TAG, "starting registration");
			Intent service = new Intent(context, EPRegistrationService.class);
			context.startService(service);
		}

	}

}
