// Stand-in for the volume state inside Google Mobile Ads' player (com.google.android.gms.internal.ads.zzaer):
// f is the volume, b(fromUser) applies it.
package com.google.android.gms.internal.ads;

public abstract class zzaer {
    public float f = 1.0f;

    public abstract void b(boolean fromUser);
}
