package app.ui;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Locale;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzj;

import app.player.events.DispatchAdapter;
import app.tasks2.DispatchRunnable;
import consent.ConsentOptions;

import portal.RetryBackoff;
import license.LicenseClient;
import pe.allerix.iptv.MainActivity;

/**
 * Cache con control de consentimiento.
 *  1. Invalida el ad si cambia la revision de privacidad.
 *  2. Invalida el ad si tiene mas de 1 hora.
 */
public final class InterstitialAdManager {
    public final MainActivity activity;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public InterstitialAd interstitialAd;
    public long adLoadedAt;
    public long privacyRevision;
    public boolean initStarted;
    public boolean adLoading;
    public boolean disabled;
    public final RetryBackoff backoff = new RetryBackoff(0);
    public boolean allowed;
    public boolean pendingShow;

    public InterstitialAdManager(MainActivity activity) {
        this.activity = activity;
    }

    public static long readPrivacyRevision(Context context) {
        return EncryptedPreferences.getInstance(context).prefs
                .getLong("ad_privacy_revision_v135", 0L);
    }

    public static boolean isTelevision(Activity activity) {
        android.app.UiModeManager modeManager = (android.app.UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        PackageManager pm = activity.getPackageManager();
        boolean tvMode = modeManager != null && modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        boolean leanback = pm.hasSystemFeature("android.software.leanback");
        boolean fireTv = pm.hasSystemFeature("amazon.hardware.fire_tv");
        boolean touchscreen = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String model = Build.MODEL;
        boolean amazonTvModel = "amazon".equals(manufacturer) && model != null && model.toUpperCase(Locale.ROOT).startsWith("AFT");
        return tvMode || leanback || fireTv || amazonTvModel || !touchscreen;
    }

    public final boolean canShowAd() {
        return !disabled
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && !isTelevision(activity)
                && !new LicenseClient(activity).isLicensed();
    }

    public final void refreshAd() {
        if (interstitialAd != null) {
            boolean consentChanged = privacyRevision != readPrivacyRevision(activity);
            boolean expired = SystemClock.elapsedRealtime() - adLoadedAt >= 3600000L;
            if (consentChanged || expired) interstitialAd = null;
        }

        if (!canShowAd() || initStarted || adLoading || interstitialAd != null
                || SystemClock.elapsedRealtime() < backoff.nextRetryAt || !allowed) return;
        initStarted = true;
        if (!canShowAd()) { initStarted = false; return; }

        new Thread(new AdLoader(this, 0), "admob-init").start();
    }

    /**
     * Asks for the consent information (and a consent form where one is required), then runs next
     * and starts loading an ad if ads may be requested (DeferredAction 5). A failed update goes on
     * the same way.
     */
    public final void requestConsent(DispatchRunnable next) {
        zzj consentInformation = zza.a(activity).b();
        DeferredAction afterConsent = new DeferredAction(5, this, consentInformation, next);
        consentInformation.c(activity, new ConsentOptions(10), new DispatchAdapter(0, this, afterConsent), afterConsent::run);
    }

    /**
     * Runs next once the ad is done (DeferredAction 6, run once). The ads stand-in serves no ad and
     * has no show(), so next runs at once.
     */
    public final void showThen(DispatchRunnable next) {
        pendingShow = true;
        new DeferredAction(6, this, new boolean[1], next).run();
    }
}
