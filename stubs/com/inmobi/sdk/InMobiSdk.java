// Stand-in for InMobi's InMobiSdk (com.inmobi.sdk.InMobiSdk) with its shrunk static members:
// a(context, accountId, consent, listener) = init (app.tasks.DispatchTask kind 2), a/b(context,
// text) the two helpers inmobi.InMobiCallback calls. There is no ad network here: init completes
// plainly (the listener gets null on the main thread); no ad is ever
// loaded or shown, and the two helpers give null.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    private InMobiSdk() {
    }

    public static void a(Context context, String accountId, JSONObject consent, final SdkInitializationListener listener) {
        if (context == null || accountId == null || accountId.trim().isEmpty()) {
            final Error error = new Error("Context and a non-empty account id are required");
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(error));
            }
            return;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
        }
    }

    public static Object a(Context context, String text) {
        return null;
    }

    public static Object b(Context context, String text) {
        return null;
    }
}
