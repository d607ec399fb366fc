package P0;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import app.ui.PurchaseResultTask;
import pe.allerix.iptv.PurchaseActivityV124;

/**
 * Restore callback of the purchase screen (kind 29, the only kind used): the purchases Google Play
 * reports for one product type go to the UI thread as a restore (PurchaseResultTask kind 0).
 * Results that arrive after the activity is destroyed are dropped.
 */
public final class TitleMatchCallback implements PurchasesResponseListener {
    public final Object target;
    public final int kind;

    public TitleMatchCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        PurchaseActivityV124 activity = (PurchaseActivityV124) this.target;
        if (!activity.destroyed) {
            activity.runOnUiThread(new PurchaseResultTask(activity, billingResult, purchases, 0));
        }
    }
}
