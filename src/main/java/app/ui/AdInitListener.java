/*
 * Bridges ad SDK initialization to the manager: once initialization completes, it posts an
 * AdLoader of kind 1 to the owner's main handler, so loading starts on that handler's thread.
 */
package app.ui;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdInitListener implements OnInitializationCompleteListener {
    public final InterstitialAdManager owner;

    public AdInitListener(InterstitialAdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        InterstitialAdManager owner = this.owner;
        owner.mainHandler.post(new AdLoader(owner, 1));
    }
}
