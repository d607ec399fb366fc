// Stand-in for Google Mobile Ads' signal generator (com.google.android.gms.ads.nonagon.signalgeneration.zzap).
// No ad signals are generated in this build: j6 refuses the request.
package com.google.android.gms.ads.nonagon.signalgeneration;

import android.os.Bundle;

public final class zzap {
    public final Object c;

    public zzap(Object context) {
        this.c = context;
    }

    public zzap j6(Object context, Object request, String adFormat, Object adUnit, Object extras, Bundle parameters) {
        throw new IllegalStateException("No " + adFormat + " ad signals are generated in this build.");
    }

    /** The generated signals (a future of the caller's type). */
    public <T> T a() {
        throw new IllegalStateException("No ad signals are generated in this build.");
    }
}
