// Stand-in for Play Billing's ProductDetailsResponseListener
// (com.android.billingclient.api.ProductDetailsResponseListener), Billing Library 8 form.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
