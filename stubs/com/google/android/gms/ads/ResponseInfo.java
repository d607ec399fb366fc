// Stand-in for Google Mobile Ads' ResponseInfo (com.google.android.gms.ads.ResponseInfo); the app
// reads its wrapped response-info object as field a (InterstitialLoadCallback).
package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.client.zzdx;

public final class ResponseInfo {
    public final zzdx a;

    public ResponseInfo(zzdx info) {
        this.a = info;
    }
}
