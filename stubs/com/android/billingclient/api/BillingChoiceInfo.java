// Stand-in for Play Billing's BillingChoiceInfo (com.android.billingclient.api.BillingChoiceInfo),
// built from a decoded backend response by billing.callback.DelegateCallback.
package com.android.billingclient.api;

public final class BillingChoiceInfo {
    private final Object first;
    private final Object second;

    public BillingChoiceInfo(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }
}
