// Stand-in for the request error listener in Google Mobile Ads' internal HTTP stack
// (com.google.android.gms.internal.ads.zzaue).
package com.google.android.gms.internal.ads;

public interface zzaue {
    void b(zzauj error);
}
