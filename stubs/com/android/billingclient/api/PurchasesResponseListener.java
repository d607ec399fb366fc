// Stand-in for Play Billing's PurchasesResponseListener
// (com.android.billingclient.api.PurchasesResponseListener), the listener given to
// BillingClient.queryPurchasesAsync (the app's P0.TitleMatchCallback kind 29 implements it).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
