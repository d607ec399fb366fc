/*
 * Takes the result of an interstitial request for its InterstitialAdManager. A successful load
 * resets the manager's retry backoff. The ad is then kept, with its load time, only if ads may
 * still be shown and the privacy revision is unchanged. A failed load clears the ad and schedules
 * the next retry with a doubling delay.
 */
package app.ui;

import android.os.RemoteException;
import android.os.SystemClock;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.internal.client.zzdx;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import portal.RetryBackoff;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final InterstitialAdManager owner;
    /**
     * Holds the privacy revision current when the request was made, checked against the current
     * one when the ad arrives.
     */
    public final long requestTime;

    public InterstitialLoadCallback(InterstitialAdManager owner, long requestTime) {
        this.owner = owner;
        this.requestTime = requestTime;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        owner.adLoading = false;
        // Every finished load resets the backoff, even when the ad is then discarded.
        owner.backoff.attempts = 0;
        owner.backoff.nextRetryAt = 0L;
        // The ad is dropped if showing is no longer allowed or the privacy revision changed after
        // the request, so an ad requested under older settings is never kept.
        if (!owner.canShowAd() || requestTime != InterstitialAdManager.readPrivacyRevision(owner.activity)) return;
        InterstitialAd adCopy = ad;
        owner.interstitialAd = adCopy;
        owner.privacyRevision = requestTime;
        // elapsedRealtime is monotonic, so the stored load time is unaffected by changes to the
        // wall clock.
        owner.adLoadedAt = SystemClock.elapsedRealtime();
        adCopy.getResponseInfo();
        try {
            zzdx ui = adCopy.getResponseInfo().a;
            if (ui != null) ui.b();
        } catch (RemoteException ignored) {
            zzo.c();
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        owner.adLoading = false;
        owner.interstitialAd = null;
        long now = SystemClock.elapsedRealtime();
        // Shift binds looser than minus, so the delay is 60 000 << (attempts - 1). Failures 1 to 4
        // give 1, 2, 4 and 8 minutes; from the fifth on attempts stays 5, and 960 000 is capped to
        // 900 000 ms.
        RetryBackoff backoff = owner.backoff;
        // Retry delay starts at one minute and doubles per failure, capped at 15 minutes.
        backoff.nextRetryAt = Math.min(900_000L, 60_000L << (backoff.attempts = Math.min(5, backoff.attempts + 1)) - 1) + now;
    }
}
