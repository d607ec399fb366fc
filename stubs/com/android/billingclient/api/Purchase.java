// Stand-in for Play Billing's Purchase (com.android.billingclient.api.Purchase with
// PurchaseState). Purchases exist only when a test queues one through
// BillingClient.queueTestPurchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    private final long purchaseTime;
    private final String obfuscatedAccountId;

    Purchase(List<String> products, int purchaseState, String purchaseToken, long purchaseTime, String obfuscatedAccountId) {
        this.products = Collections.unmodifiableList(products);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Play Billing's Purchase has no such getter and gives this id through getAccountIdentifiers()
     * instead.
     */
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
