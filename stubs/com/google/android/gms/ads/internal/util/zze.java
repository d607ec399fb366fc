// Stand-in for Google Mobile Ads' internal log settings (com.google.android.gms.ads.internal.util.zze):
// b is the log level.
package com.google.android.gms.ads.internal.util;

import android.util.Log;

public final class zze {
    public static final int b = Log.INFO;

    private zze() {
    }
}
