// Stand-in for Unity Ads' IUnityAdsLoadListener (com.unity3d.ads.IUnityAdsLoadListener), as far as
// the first-commit code reports to it: a failed load (app.player.TaggedRunnable kind 4).
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsFailedToLoad(String placementId, String message);
}
