// Stand-in for UMP's internal update-success callback (com.google.android.gms.internal.consent_sdk.zzh):
// stores the update result in the ConsentInformation and then calls the app's success listener.
package com.google.android.gms.internal.consent_sdk;

public final class zzh {
    public final zzj a;
    private final Object listener;

    public zzh(zzj information) {
        this(information, null);
    }

    zzh(zzj information, Object listener) {
        this.a = information;
        this.listener = listener;
    }

    public void a(int status, zzbs source) {
        a.update(status, source);
        // h3.b_2 (onConsentInfoUpdateSuccess) is f().
        ListenerCalls.call(listener, "f");
    }
}
