// Stand-in for a position mapper inside Google Mobile Ads' copy of Media3
// (com.google.android.gms.internal.ads.zzadj): a(timeUs) gives the matching position.
package com.google.android.gms.internal.ads;

public interface zzadj {
    long a(long timeUs);
}
