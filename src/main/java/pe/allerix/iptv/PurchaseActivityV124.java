/*
 * Builds a scrolling purchase screen in code, connects a Play Billing client and turns billing
 * results into license work. onCreate builds the views with both purchase buttons disabled, queues
 * a code 0 task on the single-thread executor and calls queryProducts. queryProducts either
 * requests details for the yearly subscription and the lifetime in-app product, or starts a
 * connection with a holder of this activity as its callback. The two maps fill per product, and
 * updateButtonStates enables a purchase button only when both maps hold its product and billing is
 * ready and idle. handlePurchases hands each new purchased token to one background task, using
 * pendingTokens and completedTokens to skip tokens already seen.
 */
package pe.allerix.iptv;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import license.LicenseClient;

import org.json.JSONObject;

import r2.PurchaseActivityHolder;

import app.ui.ClickRunnable;
import app.ui.DeferredAction;
import app.ui.OpenErrorTask;
import app.ui.ProductDetailsListener;
import app.ui.PurchaseActionTask;
import app.ui.PurchaseResultTask;

public final class PurchaseActivityV124 extends Activity implements PurchasesUpdatedListener {
    /**
     * Built in onCreate; queryProducts, queryProductDetails, queryExistingPurchases and
     * startPurchase dereference it without a null check, so they rely on onCreate having run.
     */
    public BillingClient billingClient;
    public LicenseClient licenseManager;
    /**
     * Raw map keyed by product id; startPurchase casts its values to ProductDetails, and a product
     * is only buyable once it has an entry here and in offerTokenById.
     */
    public final HashMap productDetailsById = new HashMap();
    /**
     * Offer token per product id, passed to setOfferToken when the billing flow is built.
     */
    public final HashMap<String, String> offerTokenById = new HashMap<String, String>();
    /**
     * Holds a token from the moment its activation task is queued, so a second report of the same
     * purchase (listener and onResume query) does not start another task.
     */
    public final HashSet<String> pendingTokens = new HashSet<String>();
    /**
     * handlePurchases ignores any token already in this set.
     */
    public final HashSet<String> completedTokens = new HashSet<String>();
    /**
     * One worker thread, so the startup task and activation tasks run one at a time in the order
     * they were queued.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because onDestroy sets it on the UI thread while billing callbacks and executor
     * tasks may read it on other threads.
     */
    public volatile boolean destroyed = false;
    /**
     * Gate checked by startPurchase and updateButtonStates; while false no purchase can start and
     * both purchase buttons stay disabled.
     */
    public boolean billingReady = false;
    /**
     * True from just before launchBillingFlow; while set, startPurchase returns at once and
     * updateButtonStates disables both purchase buttons.
     */
    public boolean purchaseInProgress = false;

    /**
     * Compared with the launch result code; the billing library's OK response code is 0.
     */
    public static final int RESPONSE_OK = 0;

    public TextView statusView;
    public TextView licenseStatusView;
    public Button proButton;
    public Button unlimitedButton;
    public Button restoreButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because updateLicenseStatus below reads it.
        licenseManager = new LicenseClient(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 24 dp to pixels; at density 2.0 this gives 48 px padding.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.rgb(8, 14, 29));

        root.addView(createTextView(26, "Kupi licencu"));

        licenseStatusView = createTextView(18, "");
        root.addView(licenseStatusView);
        // Runs only after licenseStatusView is assigned, since it writes into that view.
        updateLicenseStatus();

        root.addView(createTextView(17,
                "PRO godišnja — planirana cijena 7,99 € godišnje. Pretplata se automatski obnavlja; otkazivanje je moguće u Google Playu.\n\n"
                        + "UNLIMITED — planirana cijena 19,99 € jednokratno, doživotna licenca.\n\n"
                        + "Konačnu cijenu u vašoj valuti i uvjete prikazuje Google Play prije potvrde kupnje. Kupnja vrijedi za ovaj uređaj. IPTV sadržaj nije uključen."));

        statusView = createTextView(17, "Provjeravam dostupnost Google Play kupnje…");
        root.addView(statusView);

        // Each button carries a PurchaseActionTask with its own code, run through the
        // ClickRunnable wrapper set in createButton.
        proButton = createButton(root, "PRO godišnja — učitavam cijenu", new PurchaseActionTask(this, 1));
        unlimitedButton = createButton(root, "UNLIMITED doživotna — učitavam cijenu", new PurchaseActionTask(this, 2));
        // Stay disabled until product details and an offer token arrive and updateButtonStates
        // enables them.
        proButton.setEnabled(false);
        unlimitedButton.setEnabled(false);

        restoreButton = createButton(root, "Obnovi Google Play kupnje", new PurchaseActionTask(this, 3));
        createButton(root, "Upravljaj pretplatom u Google Playu", new PurchaseActionTask(this, 4));
        createButton(root, "Imam poklonjeni ključ / provjeri licencu", new PurchaseActionTask(this, 5));
        createButton(root, "Natrag", new PurchaseActionTask(this, 6));

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);

        // The activity itself receives onPurchasesUpdated; pending one-time purchases are allowed,
        // so handlePurchases can see the PENDING state.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();

        // Queued before the product query, so it is the first task the executor runs.
        executor.execute(new PurchaseActionTask(this, 0));
        // Called only after billingClient is built, because queryProducts dereferences it.
        queryProducts();

        restoreButton.requestFocus();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (licenseManager != null) {
            updateLicenseStatus();
        }
        if (billingClient != null && billingClient.isReady()) {
            queryExistingPurchases();
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (destroyed) {
            return;
        }
        runOnUiThread(new PurchaseResultTask(this, billingResult, purchases, 1));
    }

    @Override
    public final void onDestroy() {
        // Set before the connection ends so callbacks that arrive during teardown are dropped.
        destroyed = true;
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // shutdown lets already queued tasks finish but refuses new ones.
        executor.shutdown();
        super.onDestroy();
    }

    public final void queryProducts() {
        // Returns while a connection attempt is running so a second startConnection is not issued
        // on top of it.
        if (destroyed || billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
            return;
        }
        // When connected, requests each product with its own type: SUBS for the yearly plan, INAPP
        // for the lifetime one.
        if (billingClient.isReady()) {
            queryProductDetails("gold_pro_yearly", BillingClient.ProductType.SUBS);
            queryProductDetails("gold_unlimited_lifetime", BillingClient.ProductType.INAPP);
            return;
        }
        // Otherwise starts connecting; the holder with code 4 receives the connection result.
        billingClient.startConnection(new PurchaseActivityHolder(this, 4));
    }

    /**
     * Requests one product per call, and the listener is given productId so each async response
     * can be matched to its product.
     */
    public final void queryProductDetails(final String productId, String productType) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsListener(this, productId));
    }

    /**
     * Issues two independent async queries, subscriptions and then in-app items; each answer
     * reaches its own callback, in no fixed order.
     */
    public final void queryExistingPurchases() {
        String[] productTypes = {BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP};
        for (String productType : productTypes) {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(productType)
                    .build();
            billingClient.queryPurchasesAsync(params, new P0.TitleMatchCallback(this, 29));
        }
    }

    /**
     * Maps each purchase to one of the two known products; lifetime is checked first, so a
     * purchase listing both counts as lifetime, and one listing neither is skipped.
     */
    public final void handlePurchases(List purchases) {
        for (Object obj : purchases) {
            Purchase purchase = (Purchase) obj;
            String productId = null;
            if (purchase.getProducts().contains("gold_unlimited_lifetime")) {
                productId = "gold_unlimited_lifetime";
            } else if (purchase.getProducts().contains("gold_pro_yearly")) {
                productId = "gold_pro_yearly";
            }
            if (productId == null) {
                continue;
            }
            // A pending purchase only shows a message and records no token, so its later PURCHASED
            // report still gets activated.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                showMessage("Google još obrađuje uplatu. Licenca će se aktivirati nakon potvrde plaćanja.");
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                String token = purchase.getPurchaseToken();
                // States other than PENDING and PURCHASED are ignored; a token is added before its
                // task is queued, so a repeat report is skipped while the task waits or runs.
                if (!pendingTokens.contains(token) && !completedTokens.contains(token)) {
                    pendingTokens.add(token);
                    showMessage("Google je prijavio kupnju. Provjeravam i aktiviram licencu…");
                    executor.execute(new DeferredAction(7, this, productId, token));
                }
            }
        }
    }

    public final void startPurchase(final String productId) {
        // Returns silently unless billing is ready and idle and both the details and the offer
        // token for productId are loaded.
        if (destroyed || !billingReady || !billingClient.isReady() || purchaseInProgress || !productDetailsById.containsKey(productId) || !offerTokenById.containsKey(productId)) {
            return;
        }
        try {
            // The license client's device id is passed as the account id on the billing flow.
            String accountId = licenseManager.deviceId();
            BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails((ProductDetails) productDetailsById.get(productId))
                    .setOfferToken((String) offerTokenById.get(productId))
                    .build();
            // Set and reflected in the buttons before launching, so a second click cannot open
            // another flow.
            purchaseInProgress = true;
            updateButtonStates();
            BillingResult result = billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productParams))
                    .setObfuscatedAccountId(accountId)
                    .build());
            // On a failed launch the flag is cleared; ITEM_ALREADY_OWNED re-queries purchases so
            // the owned item goes through handlePurchases, other codes show a not-charged message.
            if (result.getResponseCode() != RESPONSE_OK) {
                purchaseInProgress = false;
                updateButtonStates();
                if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryExistingPurchases();
                } else {
                    showMessage("Kupnja nije pokrenuta. Google Play nije naplatio ovu radnju.");
                }
            }
        } catch (Exception e) {
            // Any exception while building the parameters or launching resets the flag and buttons
            // the same way.
            purchaseInProgress = false;
            updateButtonStates();
            showMessage("Kupnju nije moguće pripremiti. Pokušajte ponovno.");
        }
    }

    /**
     * A licensed receipt with plan "UNLIMITED" shows the lifetime label; any other plan value,
     * including a missing one that optString returns as "", shows the yearly label.
     */
    public final void updateLicenseStatus() {
        JSONObject receipt = licenseManager.loadReceipt();
        String text;
        if (licenseManager.isLicensed()) {
            String plan = receipt.optString("plan");
            String planName = "UNLIMITED".equals(plan) ? "UNLIMITED" : "PRO godišnja";
            text = "Aktivna licenca: " + planName;
        } else {
            text = "Trenutačno nema potvrđene aktivne licence.";
        }
        licenseStatusView.setText(text);
    }

    /**
     * The int size is applied in scaled pixels; the padding is in raw pixels.
     */
    public final TextView createTextView(int textSize, String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(textSize);
        textView.setPadding(0, 10, 0, 12);
        return textView;
    }

    /**
     * Adds the button full width to parent and wraps listener in a ClickRunnable with code 1.
     */
    public final Button createButton(LinearLayout parent, String text, Runnable listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(new ClickRunnable(1, listener));
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * The yearly button needs no license at all, while the lifetime button only needs the license
     * not to be UNLIMITED, so a yearly holder can still buy lifetime; e.g. ready, both loaded,
     * licensed with any other plan: yearly disabled, lifetime enabled.
     */
    public final void updateButtonStates() {
        JSONObject receipt = licenseManager.loadReceipt();
        boolean hasAnyPlan = licenseManager.isLicensed();
        boolean isUnlimited = hasAnyPlan && receipt != null && "UNLIMITED".equals(receipt.optString("plan"));
        boolean ready = billingReady && billingClient != null && billingClient.isReady() && !purchaseInProgress;

        proButton.setEnabled(ready && productDetailsById.containsKey("gold_pro_yearly") && offerTokenById.containsKey("gold_pro_yearly") && !hasAnyPlan);
        unlimitedButton.setEnabled(ready && productDetailsById.containsKey("gold_unlimited_lifetime") && offerTokenById.containsKey("gold_unlimited_lifetime") && !isUnlimited);
    }

    /**
     * Background tasks may call this, since the text reaches the UI thread through runOnUiThread
     * as an OpenErrorTask with code 5; calls after destroy do nothing.
     */
    public final void showMessage(String message) {
        if (destroyed) {
            return;
        }
        runOnUiThread(new OpenErrorTask(message, 5, this));
    }
}
