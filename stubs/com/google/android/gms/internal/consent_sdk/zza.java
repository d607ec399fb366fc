// Stand-in for UMP's internal component entry (com.google.android.gms.internal.consent_sdk.zza):
// a(context) gives the application's consent component, b() its ConsentInformation (zzj) and c()
// its form provider (zzbq).
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

public abstract class zza {
    private static b_2 instance;

    public static synchronized zza a(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext());
        }
        return instance;
    }

    public abstract zzj b();

    public abstract zzbq c();
}
