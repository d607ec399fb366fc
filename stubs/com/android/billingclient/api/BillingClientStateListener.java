// Stand-in for Play Billing's BillingClientStateListener
// (com.android.billingclient.api.BillingClientStateListener), the listener given to
// BillingClient.startConnection (the app's r2.PurchaseActivityHolder implements it).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
