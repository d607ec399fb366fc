// Stand-in for Play Billing's BillingConfig (com.android.billingclient.api.BillingConfig), built
// from a decoded backend response by billing.callback.DelegateCallback.
package com.android.billingclient.api;

public final class BillingConfig {
    private final Object countryCode;
    private final int flags;

    public BillingConfig(Object countryCode, int flags) {
        this.countryCode = countryCode;
        this.flags = flags;
    }

    public String getCountryCode() {
        return countryCode == null ? null : countryCode.toString();
    }

    public int getFlags() {
        return flags;
    }
}
