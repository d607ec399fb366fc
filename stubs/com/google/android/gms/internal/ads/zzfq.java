// Stand-in for the utilities inside Google Mobile Ads' copy of Media3 (com.google.android.gms.internal.ads.zzfq):
// a is the device description used in its diagnostics.
package com.google.android.gms.internal.ads;

import android.os.Build;

public final class zzfq {
    public static final String a = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    private zzfq() {
    }
}
