// Stand-in for Play Billing's internal exception describer (obfuscated
// com.android.billingclient.api.zzdc): zza(e) gives the text logged for a failure
// (billing.callback.DelegateCallback).
package com.android.billingclient.api;

public final class zzdc {
    private zzdc() {
    }

    public static String zza(Exception e) {
        String message = e.getMessage();
        return message == null ? e.getClass().getName() : e.getClass().getName() + ": " + message;
    }
}
