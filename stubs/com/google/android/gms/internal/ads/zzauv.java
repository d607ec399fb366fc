// Stand-in for the cache-directory supplier of Google Mobile Ads' HTTP cache
// (com.google.android.gms.internal.ads.zzauv).
package com.google.android.gms.internal.ads;

import java.io.File;

public interface zzauv {
    File zza_5();
}
