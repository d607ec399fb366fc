// Stand-in for Unity Ads' IUnityAdsTokenListener (com.unity3d.ads.IUnityAdsTokenListener), which
// app.adapter.CallbackAdapter implements.
package com.unity3d.ads;

public interface IUnityAdsTokenListener {
    void onUnityAdsTokenReady(String token);
}
