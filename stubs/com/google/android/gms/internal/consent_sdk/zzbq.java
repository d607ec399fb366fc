// Stand-in for UMP's internal form provider (com.google.android.gms.internal.consent_sdk.zzbq):
// a builds forms (zzay), b runs work off the caller, c holds the form source of the last update
// (null before one), d the loaded privacy-options form (null when none is available).
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class zzbq {
    public final Provider<zzay> a;
    public final Executor b = zzcz.a::post;
    public final AtomicReference<zzbs> c = new AtomicReference<>();
    public final AtomicReference<zzbe> d = new AtomicReference<>();

    zzbq(Context context) {
        this.a = new Provider<>(() -> new zzay(context));
    }

    /** Prepares the privacy-options form for the current form source, if it offers one. */
    public void a() {
        zzbs source = c.get();
        d.set(source != null && source.a ? a.c().a(source).b().d() : null);
    }
}
