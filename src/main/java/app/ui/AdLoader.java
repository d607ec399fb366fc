/*
 * Runs one of two steps of interstitial ad setup on an InterstitialAdManager. Kind 0 starts the
 * Mobile Ads SDK with an AdInitListener. Any other kind requests an interstitial and hands the
 * result to an InterstitialLoadCallback, reading and changing the manager's initStarted, adLoading
 * and backoff state along the way.
 */
package app.ui;

import android.os.SystemClock;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.internal.consent_sdk.zza;

public final class AdLoader implements Runnable {
    public final int kind;

    public final InterstitialAdManager loader;

    public AdLoader(InterstitialAdManager loader, int kind) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                InterstitialAdManager mgr = loader;
                mgr.getClass();
                MobileAds.initialize(mgr.activity, new AdInitListener(mgr));
                break;
            }
            default: {
                InterstitialAdManager mgr = loader;
                mgr.initStarted = false;
                // Skips the request unless ads may show, no load is running, the backoff time has
                // passed and the zza check returns true. For example, nextRetryAt 60000 with
                // elapsedRealtime 45000 skips.
                if (!mgr.canShowAd() || !mgr.canShowAd() || mgr.adLoading || SystemClock.elapsedRealtime() < mgr.backoff.nextRetryAt
                        || !zza.a(mgr.activity).b().a()) {
                    break;
                }
                // Set before the load so that another run started meanwhile is turned away by the
                // check above.
                mgr.adLoading = true;
                long revision = InterstitialAdManager.readPrivacyRevision(mgr.activity);
                AdRequest req = new AdRequest.Builder().build();
                InterstitialAd.load(mgr.activity, "ca-app-pub-0000000000000000/0000000000", req, new InterstitialLoadCallback(mgr, revision));
                break;
            }
        }
    }
}
