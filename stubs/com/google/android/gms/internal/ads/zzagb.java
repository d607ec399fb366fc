// Stand-in for the caption SEI utility inside Google Mobile Ads' copy of Media3
// (com.google.android.gms.internal.ads.zzagb). Google Mobile Ads' video player is not part of this
// build, so there is nothing to hand caption data to.
package com.google.android.gms.internal.ads;

public final class zzagb {
    private zzagb() {
    }

    public static void a(long timeUs, zzey data, zzaia[] outputs) {
        throw new UnsupportedOperationException("Ad video captions are not available in this build.");
    }

    public static void b(long timeUs, zzey data, zzaia[] outputs) {
        throw new UnsupportedOperationException("Ad video captions are not available in this build.");
    }
}
