// Stand-in for UMP's internal update-failure callback (com.google.android.gms.internal.consent_sdk.zzi):
// ends the running update and calls the app's failure listener.
package com.google.android.gms.internal.consent_sdk;

import consent.a_2;

public final class zzi {
    public final zzj a;
    private final a_2 listener;

    public zzi(zzj information) {
        this(information, null);
    }

    zzi(zzj information, a_2 listener) {
        this.a = information;
        this.listener = listener;
    }

    public void b(zzg error) {
        a.failed();
        if (listener != null) listener.e();
    }
}
