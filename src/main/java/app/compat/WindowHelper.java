/*
 * Static one-line forwards to newer platform calls: building a DelegateLastClassLoader, letting an
 * activity show over the lock screen, showing a Safe Browsing interstitial and turning off a
 * WebView's text classifier.
 */
package app.compat;

import android.app.Activity;
import android.view.textclassifier.TextClassifier;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebView;

import com.inmobi.ads.rendering.InMobiAdActivity;

import dalvik.system.DelegateLastClassLoader;

public abstract class WindowHelper {

    public static void prepare() {
        // Intentionally empty.
    }

    /**
     * The returned loader searches extensionPath before asking delegate, so classes found there
     * take precedence over the delegate's copies.
     */
    public static DelegateLastClassLoader createClassLoader(String extensionPath, ClassLoader delegate) {
        return new DelegateLastClassLoader(extensionPath, delegate);
    }

    public static void showOverLockScreen(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void showSafeBrowsingInterstitial(SafeBrowsingResponse response) {
        response.showInterstitial(true);
    }

    public static void disableTextClassifier(WebView webView) {
        webView.setTextClassifier(TextClassifier.NO_OP);
    }

    public static void showInMobiOverLockScreen(InMobiAdActivity activity) {
        activity.setShowWhenLocked(true);
    }
}
