// Stand-in for UMP's internal form-load failure listener (com.google.android.gms.internal.consent_sdk.zzbp):
// hands the error to the app's form-dismissed handler.
package com.google.android.gms.internal.consent_sdk;

public final class zzbp {
    public final Object a;

    public zzbp(Object dismissedListener) {
        this.a = dismissedListener;
    }

    public void b(zzg error) {
        ListenerCalls.dismissed(a, error);
    }
}
