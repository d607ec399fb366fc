// Stand-in for Google Mobile Ads' internal logger (com.google.android.gms.ads.internal.util.client.zzo).
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class zzo {
    private static final String TAG = "Ads";

    private zzo() {
    }

    /** Logs that a call to the remote ads service failed. */
    public static void c() {
        Log.w(TAG, "Could not call remote method.");
    }

    /** Logs an error message. */
    public static void e(String message) {
        Log.e(TAG, message);
    }
}
