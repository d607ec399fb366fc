// Stand-in for the fallback options inside Google Mobile Ads' copy of Media3
// (com.google.android.gms.internal.ads.W7): counts of locations (a, b excluded) and tracks (c, d).
package com.google.android.gms.internal.ads;

public final class W7 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    public W7(int locations, int excludedLocations, int tracks, int excludedTracks) {
        this.a = locations;
        this.b = excludedLocations;
        this.c = tracks;
        this.d = excludedTracks;
    }
}
