package app.tasks;

import pe.allerix.iptv.PurchaseActivityV124;

/**
 * Result of the purchase screen's server check of the Play purchase configuration (kind 3, the
 * only kind used), run on the UI thread. Purchases may start only when the licensing server
 * confirmed the configuration: billingReady takes the result, the buttons follow it and the
 * status line says whether Google Play purchase is available. Nothing happens once the activity
 * is destroyed.
 */
public final class PurchaseCheckTask implements Runnable {
    public final PurchaseActivityV124 activity;
    public final boolean configValid;
    public final int kind;

    public PurchaseCheckTask(PurchaseActivityV124 activity, boolean configValid, int kind) {
        this.activity = activity;
        this.configValid = configValid;
        this.kind = kind;
        this.listener = null;
    }

    /** Kind 2: the player listener's isPlaying change (configValid holds isPlaying). */
    public final app.ui.PlayerListener listener;

    public PurchaseCheckTask(app.ui.PlayerListener listener, boolean isPlaying, int kind) {
        this.activity = null;
        this.configValid = isPlaying;
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (kind == 2) {
            // The screen stays on while the listener's player plays; the player screen follows.
            pe.allerix.iptv.MainActivity main = listener.activity;
            if (listener.player != main.player || main.isDestroyed()) {
                return;
            }
            if (configValid) {
                main.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                main.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            main.updatePlayerUi();
            return;
        }
        PurchaseActivityV124 purchaseActivity = this.activity;
        if (purchaseActivity.destroyed) {
            return;
        }
        purchaseActivity.billingReady = configValid;
        purchaseActivity.updateButtonStates();
        if (!configValid) {
            purchaseActivity.statusView.setText("Google Play kupnja trenutačno nije dostupna: licencni server nije potvrdio postavke kupnje. Pokušajte kasnije ili obnovite kupnje.");
        } else if (purchaseActivity.offerTokenById.size() < 2) {
            purchaseActivity.statusView.setText("Neke licence još nisu dostupne u Google Playu za ovaj račun ili uređaj.");
        } else if (!purchaseActivity.purchaseInProgress) {
            purchaseActivity.statusView.setText("Plaćanje i potvrdu cijene vodi Google Play.");
        }
    }
}
