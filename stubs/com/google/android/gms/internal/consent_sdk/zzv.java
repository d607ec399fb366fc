// Stand-in for UMP's internal consent-information update request (com.google.android.gms.internal.consent_sdk.zzv).
// It runs on the loader's executor and reports on the main thread. This build has no consent
// server: the update finds that consent is not required and that no consent or privacy-options
// form is available.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import consent.ConsentOptions;

public final class zzv implements Runnable {
    public final r_2 a;
    public final Activity b;
    public final ConsentOptions c;
    public final zzh d;
    public final zzi e;

    public zzv(r_2 loader, Activity activity, ConsentOptions parameters, zzh onSuccess, zzi onFailure) {
        this.a = loader;
        this.b = activity;
        this.c = parameters;
        this.d = onSuccess;
        this.e = onFailure;
    }

    @Override
    public void run() {
        if (b == null) {
            zzcz.a.post(() -> e.b(new zzg(zzg.INTERNAL_ERROR, "No activity for the consent information update.")));
            return;
        }
        zzbs source = new zzbs(false);
        zzcz.a.post(() -> d.a(zzj.NOT_REQUIRED, source));
    }
}
