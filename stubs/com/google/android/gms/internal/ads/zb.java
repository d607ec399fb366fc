// Stand-in for a Google Mobile Ads internal result target (com.google.android.gms.internal.ads.zb):
// receives a value (a) or an error code (b).
package com.google.android.gms.internal.ads;

public interface zb {
    void a(Object value);

    void b(int errorCode);
}
