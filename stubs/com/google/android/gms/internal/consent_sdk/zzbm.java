// Stand-in for a UMP internal callback (com.google.android.gms.internal.consent_sdk.zzbm): tells the
// app's form-dismissed listener that the privacy-options form was not shown because no privacy-options form is available.
package com.google.android.gms.internal.consent_sdk;

public final class zzbm implements Runnable {
    public final Object a;

    public zzbm(Object listener) {
        this.a = listener;
    }

    @Override
    public void run() {
        ListenerCalls.dismissed(a, new zzg(zzg.INVALID_OPERATION, "The privacy options form is not available.").a());
    }
}
