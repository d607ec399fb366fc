// Stand-in for the component provider of Google Mobile Ads (com.google.android.gms.internal.ads.zzhed).
package com.google.android.gms.internal.ads;

public interface zzhed {
    Object zza_3();
}
