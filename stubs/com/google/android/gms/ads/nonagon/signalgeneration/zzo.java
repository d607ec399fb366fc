// Stand-in for a cached ad-signal entry of Google Mobile Ads (com.google.android.gms.ads.nonagon.signalgeneration.zzo);
// b is the value recorded when the entry is evicted.
package com.google.android.gms.ads.nonagon.signalgeneration;

public final class zzo {
    public final Object b;

    public zzo(Object value) {
        this.b = value;
    }
}
