// Stand-in for Play Billing's internal logger (com.google.android.gms.internal.play_billing.zzc):
// i(tag) logs that a backend response could not be decoded.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class zzc {
    private zzc() {
    }

    public static void i(String tag) {
        Log.w("BillingClient", tag + ": the response data could not be decoded.");
    }
}
