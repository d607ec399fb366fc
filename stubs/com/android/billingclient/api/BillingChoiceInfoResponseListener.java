// Stand-in for Play Billing's BillingChoiceInfoResponseListener
// (com.android.billingclient.api.BillingChoiceInfoResponseListener).
package com.android.billingclient.api;

public interface BillingChoiceInfoResponseListener {
    void onBillingChoiceInfoResponse(BillingResult billingResult, BillingChoiceInfo billingChoiceInfo);
}
