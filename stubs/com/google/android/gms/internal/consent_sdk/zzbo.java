// Stand-in for UMP's internal form-loaded listener (com.google.android.gms.internal.consent_sdk.zzbo):
// shows a loaded form that is to be shown at once; the app's handler hears when it is dismissed.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

public final class zzbo {
    public final Activity a;
    public final Object b;

    public zzbo(Activity activity, Object dismissedListener) {
        this.a = activity;
        this.b = dismissedListener;
    }

    public void a(zzbe form) {
        if (form.n) {
            form.a(a, b);
        }
    }
}
