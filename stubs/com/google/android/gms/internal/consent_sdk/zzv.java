// Stand-in for UMP's internal consent-information update request (com.google.android.gms.internal.consent_sdk.zzv).
// This build has no consent server: the update finds that consent is not required and that no
// consent or privacy-options form is available.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

public final class zzv implements Runnable {
    public final Object a;
    public final Activity b;
    public final Object c;
    public final zzh d;
    public final zzi e;

    public zzv(Object loader, Activity activity, Object parameters, zzh onSuccess, zzi onFailure) {
        this.a = loader;
        this.b = activity;
        this.c = parameters;
        this.d = onSuccess;
        this.e = onFailure;
    }

    @Override
    public void run() {
        if (b == null) {
            e.b(new zzg(zzg.INTERNAL_ERROR, "No activity for the consent information update."));
            return;
        }
        d.a(zzj.NOT_REQUIRED, new zzbs(false));
    }
}
