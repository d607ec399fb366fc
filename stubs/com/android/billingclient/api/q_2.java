// Stand-in for Play Billing's internal table of fixed BillingResults (obfuscated
// com.android.billingclient.api.q_2); h is the result for a missing or undecodable backend
// response (billing.callback.DelegateCallback).
package com.android.billingclient.api;

public final class q_2 {
    public static final BillingResult h = new BillingResult(BillingClient.BillingResponseCode.ERROR, "An internal error occurred.");

    private q_2() {
    }
}
