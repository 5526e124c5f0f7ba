/*
 * Wraps GCM registration for the sender id, returning the registration id.
 */
package com.online.translator.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class EPGCMUtilities {

    private static final String SENDER_ID = "000000000000";
    private Context mContext;

    public EPGCMUtilities(Context c) {
        mContext = c;
    }

    public String getRegistration() {
        String gcmID = null;
        // Any failure, including one thrown by register, is caught and yields null.
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);

            gcmID = gcm.register(SENDER_ID);
        } catch (Throwable e) {
        }

        return gcmID;

    }

}
