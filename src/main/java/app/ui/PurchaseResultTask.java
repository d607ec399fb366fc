/*
 * A Runnable that handles a Play Billing result on the activity. Kind 0 handles a purchase restore
 * query, and any other kind handles a purchase flow. Both do nothing once the activity is
 * destroyed, and each failure message states that the existing license is kept.
 */
package app.ui;

import com.android.billingclient.api.BillingResult;

import java.util.List;

import pe.allerix.iptv.PurchaseActivityV124;

public final class PurchaseResultTask implements Runnable {
    public final int kind;
    public final PurchaseActivityV124 activity;
    public final BillingResult result;
    public final List purchases;

    @Override
    public final void run() {
        PurchaseActivityV124 activity;
        switch (kind) {
            case 0:
                activity = this.activity;
                BillingResult billingResult = this.result;
                List purchases = this.purchases;
                if (!activity.destroyed) {
                    // Response code 0 is OK; any other code on restore shows the unavailable
                    // message.
                    if (billingResult.getResponseCode() == 0) {
                        activity.handlePurchases(purchases);
                        return;
                    } else {
                        activity.showMessage("Obnova kupnji trenutačno nije dostupna. Postojeća licenca je sačuvana.");
                        return;
                    }
                }
                return;
            default:
                activity = this.activity;
                billingResult = this.result;
                purchases = this.purchases;
                if (!activity.destroyed) {
                    // The in-progress flag is cleared and the buttons refreshed before the outcome
                    // is examined, so both are reset on every path.
                    activity.purchaseInProgress = false;
                    activity.updateButtonStates();
                    // An OK result with a null purchase list falls through to the generic failure
                    // message.
                    if (billingResult.getResponseCode() == 0 && purchases != null) {
                        activity.handlePurchases(purchases);
                        return;
                    } else if (billingResult.getResponseCode() == 1) {
                        activity.showMessage("Kupnja je otkazana. Postojeća licenca je sačuvana.");
                        return;
                    } else if (billingResult.getResponseCode() == 7) {
                        activity.queryExistingPurchases();
                        return;
                    } else {
                        activity.showMessage("Google Play nije potvrdio kupnju. Postojeća licenca je sačuvana.");
                        return;
                    }
                }
                return;
        }
    }

    public PurchaseResultTask(PurchaseActivityV124 activity, BillingResult billingResult, List purchases, int k) {
        this.kind = k;
        this.activity = activity;
        this.result = billingResult;
        this.purchases = purchases;
    }
}
