// Stand-in for Play Billing's internal response reader (obfuscated com.android.billingclient.api.r_2):
// a(bundle, ...) turns a backend response bundle into a BillingResult (billing.callback.DelegateCallback).
package com.android.billingclient.api;

import android.os.Bundle;

import logging.BillingLogger;

public final class r_2 {
    private r_2() {
    }

    /**
     * The code is the bundle's int "RESPONSE_CODE" and the message its "DEBUG_MESSAGE"; a bundle
     * without a code gives ERROR. tag, logCode, logger and requestId name the call for logging.
     */
    public static BillingResult a(Bundle bundle, String tag, int logCode, BillingLogger logger, int requestId) {
        if (bundle == null || !bundle.containsKey("RESPONSE_CODE")) {
            return new BillingResult(BillingClient.BillingResponseCode.ERROR, tag + ": no response code");
        }
        Object code = bundle.get("RESPONSE_CODE");
        int responseCode = code instanceof Integer ? (Integer) code : BillingClient.BillingResponseCode.ERROR;
        String message = bundle.getString("DEBUG_MESSAGE");
        return new BillingResult(responseCode, message);
    }
}
