// Stand-in for the track output inside Google Mobile Ads' copy of Media3 (com.google.android.gms.internal.ads.zzaia).
package com.google.android.gms.internal.ads;

public interface zzaia {
}
