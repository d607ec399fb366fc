// Stand-in for a UMP internal callback (com.google.android.gms.internal.consent_sdk.zzbk): tells the
// app's form-dismissed listener that the privacy-options form was not shown because no consent-information update has finished.
package com.google.android.gms.internal.consent_sdk;

public final class zzbk implements Runnable {
    public final Object a;

    public zzbk(Object listener) {
        this.a = listener;
    }

    @Override
    public void run() {
        ListenerCalls.dismissed(a, new zzg(zzg.INVALID_OPERATION, "Consent information has not been updated yet.").a());
    }
}
