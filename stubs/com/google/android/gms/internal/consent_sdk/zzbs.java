// Stand-in for UMP's internal form source (com.google.android.gms.internal.consent_sdk.zzbs), the
// result of an update that says whether a privacy-options form can be built (a).
package com.google.android.gms.internal.consent_sdk;

public final class zzbs {
    public final boolean a;

    public zzbs(boolean privacyOptionsFormAvailable) {
        this.a = privacyOptionsFormAvailable;
    }
}
