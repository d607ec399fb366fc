// Stand-in for Google Mobile Ads' ad-signal cache owner (com.google.android.gms.ads.nonagon.signalgeneration.zzq):
// a is the cache size limit, f the record of evicted (key, value) pairs.
package com.google.android.gms.ads.nonagon.signalgeneration;

import android.util.Pair;

import java.util.ArrayDeque;

public final class zzq {
    public final int a;
    public final ArrayDeque<Pair<String, Object>> f = new ArrayDeque<>();

    public zzq(int limit) {
        this.a = limit;
    }
}
