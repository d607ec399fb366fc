// Stand-in for UMP's internal consent-information loader (com.google.android.gms.internal.consent_sdk.r_2),
// imported by PrivacyClickListener: c is the executor update requests (zzv) run on.
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Executor;

public final class r_2 {
    public final Executor c;

    public r_2(Executor executor) {
        this.c = executor;
    }
}
