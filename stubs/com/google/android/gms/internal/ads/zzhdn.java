// Stand-in for Google Mobile Ads' internal result supplier (com.google.android.gms.internal.ads.zzhdn):
// zza() gives the pending result (a future).
package com.google.android.gms.internal.ads;

public interface zzhdn {
    Object zza();
}
