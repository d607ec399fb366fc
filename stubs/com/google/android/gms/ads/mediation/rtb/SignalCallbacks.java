// Stand-in for Google Mobile Ads' SignalCallbacks (com.google.android.gms.ads.mediation.rtb.SignalCallbacks):
// B(signals) on success, f(error) on failure.
package com.google.android.gms.ads.mediation.rtb;

import com.google.android.gms.ads.AdError;

public interface SignalCallbacks {
    void B(String signals);

    void f(AdError error);
}
