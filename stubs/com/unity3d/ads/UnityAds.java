// Stand-in for Unity Ads' UnityAds (com.unity3d.ads.UnityAds with UnityAdsInitializationError) as
// the first-commit code calls its shrunk static helpers (app.player.TaggedRunnable kinds 3 and 4):
// a(listener, placementId, cause) reports a failed show, c(listener, placementId, cause) a failed
// load. There is no ad network here; nothing is shown.
package com.unity3d.ads;

public final class UnityAds {
    private UnityAds() {
    }

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR
    }

    private static String message(Throwable cause) {
        return cause == null || cause.getMessage() == null ? "Unity Ads is not available" : cause.getMessage();
    }

    public static void a(IUnityAdsShowListener listener, String placementId, Throwable cause) {
        if (listener != null) {
            listener.onUnityAdsShowFailure(placementId, message(cause));
        }
    }

    public static void c(IUnityAdsLoadListener listener, String placementId, Throwable cause) {
        if (listener != null) {
            listener.onUnityAdsFailedToLoad(placementId, message(cause));
        }
    }
}
