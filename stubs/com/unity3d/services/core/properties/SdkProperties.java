// Stand-in for Unity Ads' SdkProperties (com.unity3d.services.core.properties.SdkProperties) as
// app.player.TaggedRunnable kind 5 calls its shrunk helper a(listener, error, message): it reports
// the failed initialisation to the listener.
package com.unity3d.services.core.properties;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public final class SdkProperties {
    private SdkProperties() {
    }

    public static void a(IUnityAdsInitializationListener listener, UnityAds.UnityAdsInitializationError error, String message) {
        if (listener != null) {
            listener.onInitializationFailed(error, message);
        }
    }
}
