// Stand-in for UMP's internal consent form (com.google.android.gms.internal.consent_sdk.zzbe). This
// build ships no form content, so loading fails and showing reports the form as unavailable.
// n: show the form as soon as it is loaded.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;

public final class zzbe {
    public final Context l;
    public final zzbs m;
    public boolean n;

    zzbe(Context context, zzbs source) {
        this.l = context;
        this.m = source;
    }

    /** Shows the form; listener is the app's form-dismissed listener. */
    public void a(Activity activity, Object listener) {
        zzcz.a.post(new zzbm(listener));
    }

    /** Loads the form, reporting to onLoaded or onFailed. */
    public void b(zzbo onLoaded, zzbp onFailed) {
        onFailed.b(new zzg(zzg.INVALID_OPERATION, "No available form can be built.").a());
    }
}
