/*
 * Runs one step of an update check, chosen by kind. Kind 0 fetches the catalog on the calling
 * thread, stores it on the owner and in preferences with the saved language and the check time,
 * then posts kind 1 to the owner's main handler. Any other kind calls the owner's offerUpdate with
 * the same force flag. Kind 0 clears the owner's checkRunning flag when it ends, whether the fetch
 * worked or threw.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class CatalogRefreshTask implements Runnable {
    public final int kind;
    public final UpdateChecker owner;
    public final boolean force;

    public CatalogRefreshTask(UpdateChecker u, boolean z, int i) {
        this.kind = i;
        this.owner = u;
        this.force = z;
    }

    public final void run() {
        switch (kind) {
            case 0:
                boolean z = force;
                UpdateChecker u = owner;
                Handler handler = u.mainHandler;
                android.content.SharedPreferences sp = u.prefs;
                AtomicBoolean atomicBoolean = u.checkRunning;
                try {
                    JSONObject catalog = u.catalog = u.fetchCatalog();
                    SharedPreferences.Editor editor = sp.edit().putString("catalog", catalog.toString());
                    Context context = u.appContext;
                    // Stays "en" when reading the saved language throws.
                    String currentSavedLanguage = "en";
                    try {
                        currentSavedLanguage = LanguageUtils.savedLanguage(context);
                    } catch (Exception ignored3) {
                    }
                    editor.putString("catalog_language", currentSavedLanguage)
                            .putLong("last_check", System.currentTimeMillis())
                            .apply();
                    handler.post(new CatalogRefreshTask(u, z, 1));
                } catch (Exception ignored) {
                    // On failure last_check is set 20,700,000 ms (5 h 45 min) in the past. The
                    // error dialog (UpdateDialogTask kind 2) is posted only for a forced check.
                    sp.edit().putLong("last_check", System.currentTimeMillis() - 20700000L).apply();
                    if (z) {
                        handler.post(new UpdateDialogTask(u, 2));
                    }
                } finally {
                    // Placed in finally so the flag is reset after a success, after a caught
                    // failure, and before the return.
                    atomicBoolean.set(false);
                }
                return;
            default:
                UpdateChecker u2 = owner;
                u2.offerUpdate(force);
                return;
        }
    }
}
