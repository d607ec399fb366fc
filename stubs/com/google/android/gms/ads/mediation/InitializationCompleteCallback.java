// Stand-in for Google Mobile Ads' mediation InitializationCompleteCallback
// (com.google.android.gms.ads.mediation.InitializationCompleteCallback): j() reports success, c(message) failure.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void j();

    void c(String message);
}
