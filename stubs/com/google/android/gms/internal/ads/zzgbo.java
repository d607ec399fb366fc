// Stand-in for the future callback of Google Mobile Ads (com.google.android.gms.internal.ads.zzgbo):
// e(value) on success, n(error) on failure.
package com.google.android.gms.internal.ads;

public interface zzgbo {
    void e(Object value);

    void n(Throwable error);
}
