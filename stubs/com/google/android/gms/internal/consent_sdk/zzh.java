// Stand-in for UMP's internal update-success callback (com.google.android.gms.internal.consent_sdk.zzh):
// stores the update result in the ConsentInformation and then calls the app's success listener.
package com.google.android.gms.internal.consent_sdk;

public final class zzh {
    public final zzj a;
    private final consent.b_2 listener;

    public zzh(zzj information) {
        this(information, null);
    }

    zzh(zzj information, consent.b_2 listener) {
        this.a = information;
        this.listener = listener;
    }

    public void a(int status, zzbs source) {
        a.update(status, source);
        if (listener != null) listener.f();
    }
}
