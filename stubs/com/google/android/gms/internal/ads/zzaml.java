// Stand-in for a reader inside Google Mobile Ads' copy of Media3 (com.google.android.gms.internal.ads.zzaml):
// I holds its caption track outputs.
package com.google.android.gms.internal.ads;

public class zzaml {
    public zzaia[] I = new zzaia[0];
}
