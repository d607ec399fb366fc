// Stand-in for a holder of the player volume state in Google Mobile Ads (com.google.android.gms.internal.ads.zzaek).
package com.google.android.gms.internal.ads;

public class zzaek {
    public final zzaer c;

    public zzaek(zzaer state) {
        this.c = state;
    }
}
