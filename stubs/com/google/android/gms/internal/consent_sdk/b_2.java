// Stand-in for UMP's internal component implementation (com.google.android.gms.internal.consent_sdk.b_2),
// the object behind zza.a(context); i provides the consent-form request record (zzcr).
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

public final class b_2 extends zza {
    public final Provider<zzcr> i = new Provider<>(zzcr::new);
    private final zzbq forms;
    private final zzj information;

    b_2(Context context) {
        this.forms = new zzbq(context);
        this.information = new zzj(context, forms);
    }

    @Override
    public zzj b() {
        return information;
    }

    @Override
    public zzbq c() {
        return forms;
    }
}
