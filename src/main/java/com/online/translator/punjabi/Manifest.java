/*
 * Holds the app's GCM message permission name as a constant.
 */
package com.online.translator.punjabi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.online.translator.gcm.permission.C2D_MESSAGE";
    }
}
