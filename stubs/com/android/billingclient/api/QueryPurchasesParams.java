// Stand-in for Play Billing's QueryPurchasesParams
// (com.android.billingclient.api.QueryPurchasesParams): the product type whose purchases are asked.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new QueryPurchasesParams(productType);
        }
    }
}
