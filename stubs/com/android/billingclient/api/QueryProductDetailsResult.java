// Stand-in for Play Billing's QueryProductDetailsResult
// (com.android.billingclient.api.QueryProductDetailsResult): the product details found.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Unlike Play Billing's class, this stub carries no list of unfetched products.
 */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = Collections.unmodifiableList(productDetailsList);
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
