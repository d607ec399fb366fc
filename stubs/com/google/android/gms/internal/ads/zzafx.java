// Stand-in for an SEI consumer inside Google Mobile Ads' copy of Media3
// (com.google.android.gms.internal.ads.zzafx): u(timeUs, data) consumes one SEI payload.
package com.google.android.gms.internal.ads;

public interface zzafx {
    void u(long timeUs, zzey data);
}
