// Stand-in for Unity Ads' IUnityAdsShowListener (com.unity3d.ads.IUnityAdsShowListener), as far as
// the first-commit code reports to it: a failed show (app.player.TaggedRunnable kind 3).
package com.unity3d.ads;

public interface IUnityAdsShowListener {
    void onUnityAdsShowFailure(String placementId, String message);
}
