// Stand-in for a volume listener inside Google Mobile Ads' player (com.google.android.gms.internal.ads.zzhf):
// x(volume) reports a new volume.
package com.google.android.gms.internal.ads;

public interface zzhf {
    void x(float volume);
}
