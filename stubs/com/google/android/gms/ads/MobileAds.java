// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads.MobileAds): initialisation
// completes at once and reports the built-in adapter as ready; no mediation network is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MobileAds {
    private static volatile InitializationStatus status;

    private MobileAds() {
    }

    /** Calls the listener on the main thread once initialisation is complete. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus current = status;
        if (current == null) {
            Map<String, Boolean> adapters = new LinkedHashMap<>();
            adapters.put(MobileAds.class.getName(), Boolean.TRUE);
            current = new InitializationStatus(adapters);
            status = current;
        }
        if (listener == null) {
            return;
        }
        final InitializationStatus result = current;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(result));
    }
}
