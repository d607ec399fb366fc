/*
 * A billing callback for a product details query that moves handling onto the UI thread. It posts
 * a DispatchTask with action 13, carrying the product id, billing result and details. Responses
 * that arrive after the activity is destroyed are dropped before anything is posted.
 */
package app.ui;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import pe.allerix.iptv.PurchaseActivityV124;
import app.tasks.DispatchTask;

public final class ProductDetailsListener implements ProductDetailsResponseListener {
    public final PurchaseActivityV124 activity;
    public final String productId;

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        PurchaseActivityV124 purchaseActivity = this.activity;
        String str = this.productId;
        if (!purchaseActivity.destroyed) {
            purchaseActivity.runOnUiThread(new DispatchTask(purchaseActivity, str, billingResult, productDetailsResult, 13));
        }
    }

    public ProductDetailsListener(PurchaseActivityV124 activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }
}
