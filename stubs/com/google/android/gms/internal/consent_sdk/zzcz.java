// Stand-in for UMP's internal main-thread utility (com.google.android.gms.internal.consent_sdk.zzcz):
// the main-thread handler a, and a() which checks that the caller is on the main thread.
package com.google.android.gms.internal.consent_sdk;

import android.os.Handler;
import android.os.Looper;

public final class zzcz {
    public static final Handler a = new Handler(Looper.getMainLooper());

    private zzcz() {
    }

    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main UI thread.");
        }
    }
}
