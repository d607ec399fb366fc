// Stand-in for Google Mobile Ads' internal service utilities (com.google.android.gms.ads.internal.util.zzs).
package com.google.android.gms.ads.internal.util;

public final class zzs {
    public static final zzf l = new zzf();
}
