// Stand-in for a seek map inside Google Mobile Ads' copy of Media3 (com.google.android.gms.internal.ads.zzahb):
// e is the sample rate, j the number of frames.
package com.google.android.gms.internal.ads;

public class zzahb {
    public final int e;
    public final long j;

    public zzahb(int sampleRate, long frames) {
        this.e = sampleRate;
        this.j = frames;
    }
}
