// Stand-in for Unity Ads' IUnityAdsInitializationListener
// (com.unity3d.ads.IUnityAdsInitializationListener), as far as the first-commit code reports to
// it: an initialisation failure (app.player.TaggedRunnable kind 5 via SdkProperties.a).
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
