package r2;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import app.ui.PurchaseUnavailableTask;
import pe.allerix.iptv.PurchaseActivityV124;

/**
 * Connection listener of the purchase screen's billing client (kind 4, the only kind used). When
 * the connection is up, the two products' prices and the purchases already owned are queried; a
 * failed setup shows both plans as unavailable (PurchaseUnavailableTask 0) and a lost connection
 * says so (PurchaseUnavailableTask 1). Everything runs on the UI thread and stops once the
 * activity is destroyed.
 */
public final class PurchaseActivityHolder implements BillingClientStateListener {
    public final Object activity;
    public final int kind;

    public PurchaseActivityHolder(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        final PurchaseActivityV124 purchaseActivity = (PurchaseActivityV124) this.activity;
        if (purchaseActivity.destroyed) {
            return;
        }
        if (billingResult.getResponseCode() != PurchaseActivityV124.RESPONSE_OK) {
            purchaseActivity.runOnUiThread(new PurchaseUnavailableTask(this, 0));
            return;
        }
        purchaseActivity.runOnUiThread(() -> {
            if (purchaseActivity.destroyed) {
                return;
            }
            // isReady is true now, so queryProducts asks for both products' details.
            purchaseActivity.queryProducts();
            purchaseActivity.queryExistingPurchases();
            purchaseActivity.updateButtonStates();
        });
    }

    @Override
    public final void onBillingServiceDisconnected() {
        PurchaseActivityV124 purchaseActivity = (PurchaseActivityV124) this.activity;
        if (purchaseActivity.destroyed) {
            return;
        }
        purchaseActivity.runOnUiThread(new PurchaseUnavailableTask(this, 1));
    }
}
