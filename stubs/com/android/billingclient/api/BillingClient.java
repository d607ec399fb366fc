// Stand-in for Play Billing's BillingClient (com.android.billingclient.api.BillingClient with its
// Builder, ProductType, BillingResponseCode and ConnectionState), Billing Library 8 form.
// There is no Play Store here. The connection comes up at once (the state listener gets OK); the
// store knows two products, gold_pro_yearly (a subscription, base plan "annual", one P1Y phase)
// and gold_unlimited_lifetime (a one-time product), priced in EUR and formatted for the default
// locale; a query returns only the products asked for under their own type. Nothing is owned,
// and a purchase flow ends with USER_CANCELED unless a test queued a purchase with
// queueTestPurchase. Listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /**
     * This stub defines only these six codes, while Play Billing has more, such as
     * BILLING_UNAVAILABLE, ITEM_UNAVAILABLE and ITEM_NOT_OWNED.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;

        private ConnectionState() {
        }
    }

    /** One product of the stand-in store. */
    private static final class StoreProduct {
        final String productId;
        final String productType;
        final String title;
        final long priceAmountMicros;
        final String basePlanId;
        final String billingPeriod;

        StoreProduct(String productId, String productType, String title, long priceAmountMicros, String basePlanId, String billingPeriod) {
            this.productId = productId;
            this.productType = productType;
            this.title = title;
            this.priceAmountMicros = priceAmountMicros;
            this.basePlanId = basePlanId;
            this.billingPeriod = billingPeriod;
        }

        /**
         * Play issues offer tokens as opaque strings, but here the token is built from the IDs, so
         * gold_pro_yearly gives gold_pro_yearly:annual and gold_unlimited_lifetime gives
         * gold_unlimited_lifetime:onetime.
         */
        String offerToken() {
            return productId + ":" + (basePlanId != null ? basePlanId : "onetime");
        }

        ProductDetails toDetails() {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(Currency.getInstance(CURRENCY));
            String formattedPrice = format.format(priceAmountMicros / 1_000_000.0);
            if (ProductType.SUBS.equals(productType)) {
                ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(formattedPrice, priceAmountMicros, CURRENCY, billingPeriod, 1);
                ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(basePlanId, null, offerToken(),
                        new ProductDetails.PricingPhases(Collections.singletonList(phase)));
                return new ProductDetails(productId, productType, title, Collections.singletonList(offer), null);
            }
            return new ProductDetails(productId, productType, title, null,
                    new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, CURRENCY, offerToken()));
        }
    }

    private static final String CURRENCY = "EUR";
    private static final StoreProduct[] STORE = {
            new StoreProduct("gold_pro_yearly", ProductType.SUBS, "PRO", 7_990_000L, "annual", "P1Y"),
            new StoreProduct("gold_unlimited_lifetime", ProductType.INAPP, "UNLIMITED", 19_990_000L, null, null),
    };

    /** A purchase a test queued for the next purchase flow of a product. */
    private static final class QueuedPurchase {
        final int purchaseState;
        final String purchaseToken;

        QueuedPurchase(int purchaseState, String purchaseToken) {
            this.purchaseState = purchaseState;
            this.purchaseToken = purchaseToken;
        }
    }

    private static final Map<String, ArrayDeque<QueuedPurchase>> QUEUED = new HashMap<String, ArrayDeque<QueuedPurchase>>();
    /** Purchases completed as PURCHASED in this process, reported by queryPurchasesAsync. */
    private static final List<Purchase> OWNED = new ArrayList<Purchase>();

    /**
     * For tests only (nothing in the app calls it): the next purchase flow launched for productId
     * ends with this purchase (Purchase.PurchaseState.PURCHASED or PENDING) instead of
     * USER_CANCELED. A PURCHASED one is owned afterwards.
     */
    public static void queueTestPurchase(String productId, int purchaseState, String purchaseToken) {
        synchronized (QUEUED) {
            ArrayDeque<QueuedPurchase> queue = QUEUED.get(productId);
            if (queue == null) {
                queue = new ArrayDeque<QueuedPurchase>();
                QUEUED.put(productId, queue);
            }
            queue.add(new QueuedPurchase(purchaseState, purchaseToken));
        }
    }

    /** For tests only: forgets queued and owned test purchases. */
    public static void resetTestPurchases() {
        synchronized (QUEUED) {
            QUEUED.clear();
            OWNED.clear();
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;
        private boolean autoServiceReconnection;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        /**
         * The flag is stored but never read, so nothing reconnects on its own; in Play Billing 8
         * this option makes the client restore a dropped service connection by itself.
         */
        public Builder enableAutoServiceReconnection() {
            this.autoServiceReconnection = true;
            return this;
        }

        public BillingClient build() {
            // The context is only checked for null here, while the real client uses it to bind to
            // the Play Store service.
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null) {
                throw new IllegalArgumentException("Pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (connectionState == ConnectionState.CLOSED) {
            mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client was already closed.")));
            return;
        }
        if (connectionState == ConnectionState.CONNECTED) {
            mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            if (connectionState != ConnectionState.CONNECTING) {
                return;
            }
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected."),
                    new QueryProductDetailsResult(new ArrayList<ProductDetails>())));
            return;
        }
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (StoreProduct storeProduct : STORE) {
                if (storeProduct.productId.equals(product.productId) && storeProduct.productType.equals(product.productType)) {
                    found.add(storeProduct.toDetails());
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found)));
    }

    private static StoreProduct storeProduct(String productId) {
        for (StoreProduct storeProduct : STORE) {
            if (storeProduct.productId.equals(productId)) {
                return storeProduct;
            }
        }
        return null;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected."),
                    new ArrayList<Purchase>()));
            return;
        }
        final List<Purchase> owned = new ArrayList<Purchase>();
        synchronized (QUEUED) {
            // OWNED holds only PURCHASED purchases, so a PENDING test purchase never appears here,
            // while Play's query also returns pending purchases.
            for (Purchase purchase : OWNED) {
                StoreProduct storeProduct = storeProduct(purchase.getProducts().get(0));
                if (storeProduct != null && storeProduct.productType.equals(params.productType)) {
                    owned.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        }
        if (activity == null || params.productDetailsParamsList.size() != 1) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "One product per purchase flow.");
        }
        BillingFlowParams.ProductDetailsParams productParams = params.productDetailsParamsList.get(0);
        final String productId = productParams.productDetails.getProductId();
        if (storeProduct(productId) == null || !productParams.productDetails.hasOfferToken(productParams.offerToken)) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown product or offer token.");
        }
        final Purchase purchase;
        synchronized (QUEUED) {
            // This stub has no consume call, so once a product is owned, every later flow for it
            // returns ITEM_ALREADY_OWNED until resetTestPurchases; with Play, consumeAsync makes a
            // one-time product purchasable again.
            for (Purchase owned : OWNED) {
                if (owned.getProducts().contains(productId)) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                }
            }
            ArrayDeque<QueuedPurchase> queue = QUEUED.get(productId);
            QueuedPurchase queued = queue == null ? null : queue.poll();
            if (queued != null) {
                purchase = new Purchase(Collections.singletonList(productId), queued.purchaseState, queued.purchaseToken,
                        System.currentTimeMillis(), params.obfuscatedAccountId);
                if (queued.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    OWNED.add(purchase);
                }
            } else {
                purchase = null;
            }
        }
        // No purchase screen is shown here; the outcome is posted to the main thread as soon as
        // the flow starts, whereas Play waits for the user on its own UI.
        if (purchase != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        } else {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
        }
        return result(BillingResponseCode.OK, "");
    }
}
