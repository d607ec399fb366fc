// Stand-in for a UMP internal callback (com.google.android.gms.internal.consent_sdk.zzbj): tells the
// app's form-dismissed listener that the privacy-options form was not shown because the form is asked for with no consent information.
package com.google.android.gms.internal.consent_sdk;

public final class zzbj implements Runnable {
    public final Object a;

    public zzbj(Object listener) {
        this.a = listener;
    }

    @Override
    public void run() {
        ListenerCalls.dismissed(a, new zzg(zzg.INTERNAL_ERROR, "No consent information.").a());
    }
}
