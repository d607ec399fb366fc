// Stand-in for Google Mobile Ads' internal service registry (com.google.android.gms.ads.internal.zzt):
// C is the registry, c its utilities (zzs).
package com.google.android.gms.ads.internal;

import com.google.android.gms.ads.internal.util.zzs;

public final class zzt {
    public static final zzt C = new zzt();

    public final zzs c = new zzs();

    private zzt() {
    }
}
