// Stand-in for a UMP internal callback (com.google.android.gms.internal.consent_sdk.zzbl): tells the
// app's form-dismissed listener that the privacy-options form was not shown because consent is still required.
package com.google.android.gms.internal.consent_sdk;

public final class zzbl implements Runnable {
    public final Object a;

    public zzbl(Object listener) {
        this.a = listener;
    }

    @Override
    public void run() {
        ListenerCalls.dismissed(a, new zzg(zzg.INVALID_OPERATION, "Consent is required; the privacy options form is not shown.").a());
    }
}
