/*
 * Runnable that carries out one purchase-screen action chosen by an integer code. Code 0 sends a
 * signed request for /v1/play/config and accepts the config only if it is ready, has version 1 and
 * names both expected product ids. Unless the activity was destroyed, it then posts a
 * PurchaseCheckTask with that verdict to the UI thread. Code 3 queues code 0 on the activity's
 * executor, then queries existing purchases or, if billing is not ready, the products. Codes 1 and
 * 2 start the yearly or lifetime purchase, 4 opens the Play subscriptions page, 5 opens the
 * license screen, and any other code finishes the activity.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import license.LicenseClient;
import pe.allerix.iptv.LicenseActivityV100;
import pe.allerix.iptv.PurchaseActivityV124;
import app.tasks.PurchaseCheckTask;

public final class PurchaseActionTask implements Runnable {
    public final int action;
    public final PurchaseActivityV124 activity;

    public PurchaseActionTask(PurchaseActivityV124 purchaseActivityV124, int n) {
        this.action = n;
        this.activity = purchaseActivityV124;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                PurchaseActivityV124 purchaseActivityV124 = this.activity;
                int n = PurchaseActivityV124.RESPONSE_OK;
                purchaseActivityV124.getClass();
                // Starts false, so any exception from the request leaves the config reported as
                // invalid.
                boolean configValid = false;
                try {
                    LicenseClient licenseClient = purchaseActivityV124.licenseManager;
                    licenseClient.getClass();
                    JSONObject config = licenseClient.signedRequest("/v1/play/config", new JSONObject());
                    // All four conditions must hold; for missing keys, optBoolean, optInt and
                    // optString return defaults that fail these checks.
                    if (config.optBoolean("ready") && config.optInt("version") == 1 && "gold_pro_yearly".equals(config.optString("yearly_product")) && "gold_unlimited_lifetime".equals(config.optString("unlimited_product"))) {
                        configValid = true;
                    }
                }
                catch (Exception exception) {}
                // No UI callback is posted once the activity has been destroyed.
                if (purchaseActivityV124.destroyed) return;
                purchaseActivityV124.runOnUiThread(new PurchaseCheckTask(purchaseActivityV124, configValid, 3));
                return;
            }
            case 1: {
                int n = PurchaseActivityV124.RESPONSE_OK;
                this.activity.startPurchase("gold_pro_yearly");
                return;
            }
            case 2: {
                int n = PurchaseActivityV124.RESPONSE_OK;
                this.activity.startPurchase("gold_unlimited_lifetime");
                return;
            }
            case 3: {
                int n = PurchaseActivityV124.RESPONSE_OK;
                PurchaseActivityV124 purchaseActivityV124 = this.activity;
                PurchaseActionTask purchaseActionTask = new PurchaseActionTask(purchaseActivityV124, 0);
                // The config check runs on the executor, and the purchase or product query below
                // proceeds without waiting for it.
                purchaseActivityV124.executor.execute(purchaseActionTask);
                if (purchaseActivityV124.billingClient.isReady()) {
                    purchaseActivityV124.queryExistingPurchases();
                    return;
                }
                purchaseActivityV124.queryProducts();
                return;
            }
            case 4: {
                int n = PurchaseActivityV124.RESPONSE_OK;
                PurchaseActivityV124 purchaseActivityV124 = this.activity;
                purchaseActivityV124.getClass();
                try {
                    // Opens the subscriptions page for the yearly product through a VIEW intent;
                    // if starting it throws, a message says Google Play is not available on this
                    // device.
                    purchaseActivityV124.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions?sku=gold_pro_yearly&package=com.example.player")));
                    return;
                }
                catch (Exception exception) {
                    purchaseActivityV124.showMessage("Google Play nije dostupan na ovom uređaju.");
                    return;
                }
            }
            case 5: {
                int n = PurchaseActivityV124.RESPONSE_OK;
                Context context = this.activity;
                context.getClass();
                context.startActivity(new Intent(context, LicenseActivityV100.class));
                return;
            }
        }
        // Only codes outside 0 to 5 reach this line, because every case returns; those codes close
        // the activity.
        this.activity.finish();
    }
}
