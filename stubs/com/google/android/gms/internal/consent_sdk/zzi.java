// Stand-in for UMP's internal update-failure callback (com.google.android.gms.internal.consent_sdk.zzi):
// ends the running update and calls the app's failure listener.
package com.google.android.gms.internal.consent_sdk;

public final class zzi {
    public final zzj a;
    private final Object listener;

    public zzi(zzj information) {
        this(information, null);
    }

    zzi(zzj information, Object listener) {
        this.a = information;
        this.listener = listener;
    }

    public void b(zzg error) {
        a.failed();
        // h3.a_2 (onConsentInfoUpdateFailure) is e().
        ListenerCalls.call(listener, "e");
    }
}
