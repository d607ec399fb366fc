/*
 * Runs one catalogue refresh for a single list on the thread that calls run. An ExpiringItem holds
 * the state for the run. It is stored in the activity's thread-local, passed to the loader chosen
 * by source type ("mac", "m3u" or "xtream") and then to storeCatalogue, and a result state is
 * written through setRefreshState. Exceptions are classified, and their class and top stack frame
 * are saved in preferences. The finally block writes metrics and counters under keys suffixed with
 * listId and may pause the source. It then calls finishRefresh, clears the thread-local and the
 * activeRefreshes entry, and for non-forced runs posts an IntentReplyTask to the UI thread.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class CatalogueRefreshTask implements Runnable {
    public final MainActivity activity;
    public final JSONObject config;
    public final String sourceType;
    public final String listId;
    public final String serverUrl;
    public final int profile;
    public final String username;
    public final boolean force;
    public final boolean allowPartial;

    /**
     * Parameter order differs from field order: server URL, profile and username come before the
     * two flags, and source type and list id come last, so callers must pass them in that order.
     */
    public CatalogueRefreshTask(MainActivity activity, JSONObject jSONObject, String str, int i, String str2, boolean z, boolean z2, String str3, String str4) {
        this.activity = activity;
        this.config = jSONObject;
        this.serverUrl = str;
        this.profile = i;
        this.username = str2;
        this.force = z;
        this.allowPartial = z2;
        this.sourceType = str3;
        this.listId = str4;
    }

    @Override
    public final void run() {
        String sourceType = this.sourceType;
        String listId = this.listId;
        String[] strArr = MainActivity.stringTable;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        Handler handler = mainActivity.backgroundHandler;
        ConcurrentHashMap concurrentHashMap = mainActivity.activeRefreshes;
        JSONObject config = this.config;
        // The loader, storeCatalogue and the finally block all share this one item, so its
        // downloadedRows, startedAt and meta are captured here for use after the try.
        ExpiringItem expiringItem = new ExpiringItem(config, this.serverUrl, this.profile, this.username, true, 120000L);
        HashSet downloadedRows = expiringItem.downloadedRows;
        long startedAt = expiringItem.startedAt;
        JSONObject metrics = expiringItem.meta;
        boolean force = this.force;
        // A forced run never accepts partial results; for example, force true with allowPartial
        // true gives false.
        expiringItem.acceptPartial = !force && this.allowPartial;
        ThreadLocal currentRefresh = mainActivity.currentRefresh;
        // Set before beginRefresh and removed in finally, so code on this thread sees the current
        // run only while it lasts.
        currentRefresh.set(expiringItem);
        try {
            // Uses Android's background priority (10), so the refresh yields CPU to the UI thread.
            Process.setThreadPriority(10);
            mainActivity.beginRefresh(expiringItem);
            // Cancellation is checked before loading, after loading and after storing.
            mainActivity.checkCancelled();
            if ("mac".equals(sourceType)) {
                // This branch writes no result state in this method.
                mainActivity.refreshMacPortal(expiringItem);
            } else {
                ArrayList list;
                if ("m3u".equals(sourceType)) {
                    list = mainActivity.loadM3uCatalogue(config.optString("m3u_url", ""), listId, expiringItem);
                } else if ("xtream".equals(sourceType)) {
                    list = mainActivity.loadXtreamCatalogue(config, expiringItem);
                } else {
                    // An unknown source type yields an empty list and so the EMPTY state.
                    list = new ArrayList<>();
                }
                mainActivity.checkCancelled();
                // Checked before emptiness, so an unchanged source reports NO_CHANGES and nothing
                // is stored.
                if (expiringItem.unchanged) {
                    mainActivity.setRefreshState(listId, "NO_CHANGES", true, expiringItem.message);
                } else if (list.isEmpty()) {
                    mainActivity.setRefreshState(listId, "EMPTY", true, mainActivity.getListSummary(listId));
                } else {
                    ArrayList arrayListDb = mainActivity.storeCatalogue(listId, sourceType, list, expiringItem);
                    mainActivity.checkCancelled();
                    // The EPG URL is saved only when the loader set one; an empty value keeps the
                    // URL saved earlier.
                    if (!expiringItem.epgUrl.isEmpty()) {
                        SharedPreferences.Editor editor = mainActivity.prefs.edit();
                        editor.putString("list_epg_4095_".concat(listId), expiringItem.epgUrl);
                        editor.apply();
                    }
                    String strR9 = expiringItem.partial ? "PARTIAL" : "CATALOGUE_OK";
                    String message = expiringItem.message;
                    // Without a loader message, the count of stored rows is used; for example, 250
                    // rows gives "250 stavki".
                    if (message == null || message.isEmpty()) {
                        message = arrayListDb.size() + " stavki";
                    }
                    mainActivity.setRefreshState(listId, strR9, true, message);
                }
            }
        } catch (Exception exr6) {
            // CHANGED is reported as UNAVAILABLE, so the error path never stores CHANGED.
            String strR9 = mainActivity.classifyError(exr6);
            if ("CHANGED".equals(strR9)) {
                strR9 = "UNAVAILABLE";
            }
            StackTraceElement[] stackTrace = exr6.getStackTrace();
            String frame;
            if (stackTrace.length == 0) {
                frame = "";
            } else {
                // Top frame in the form class.method:line; it is empty when the exception has no
                // stack trace.
                frame = stackTrace[0].getClassName() + "." + stackTrace[0].getMethodName() + ":" + stackTrace[0].getLineNumber();
            }
            SharedPreferences.Editor editor = mainActivity.prefs.edit();
            editor.putString("list_refresh_error_class_v529_".concat(listId), exr6.getClass().getSimpleName());
            editor.putString("list_refresh_error_frame_v529_".concat(listId), frame);
            editor.apply();
            String summary = mainActivity.getListSummary(listId);
            // Only mac sources get the resume hint, and only when the resume flag for this item is
            // set.
            if ("mac".equals(sourceType) && mainActivity.prefs.prefs.getBoolean(MainActivity.resumeFlagKey(expiringItem), false)) {
                summary = summary.concat(" • nastavi ponovno osvježavanje za nastavak provjere");
            }
            mainActivity.setRefreshState(listId, strR9, true, summary);
        } finally {
            try {
                // The state is read back from preferences, since the mac branch sets none here;
                // any failure while building or saving metrics is swallowed so the cleanup below
                // still runs.
                metrics.put("elapsed_ms", SystemClock.elapsedRealtime() - startedAt).put("rpc_attempts", expiringItem.requestCount)
                        .put("first_token_ms", expiringItem.firstTokenMs)
                        .put("state", mainActivity.prefs.getString("list_refresh_state_523_".concat(listId), ""));
                SharedPreferences.Editor metricsEditor = mainActivity.prefs.edit();
                metricsEditor.putString("fresh_catalogue_metrics_v1112_".concat(listId), metrics.toString());
                metricsEditor.apply();
            } catch (Exception ignored) {
            }
            SharedPreferences.Editor editor = mainActivity.prefs.edit();
            editor.putInt("catalogue_requests_v116_".concat(listId), expiringItem.requestCount);
            editor.putLong("catalogue_auth_ms_v116_".concat(listId), expiringItem.firstTokenMs);
            editor.putInt("live_cached_pages_v145_".concat(listId), expiringItem.cachedPages);
            editor.putInt("live_downloaded_rows_v145_".concat(listId), downloadedRows.size());
            editor.apply();
            String state = mainActivity.prefs.getString("list_refresh_state_523_".concat(listId), "");
            // A pause needs all of these: skipPause unset, at least one failure, a throttled run,
            // and a stored state of UNAVAILABLE or PARTIAL.
            if (!expiringItem.skipPause && expiringItem.failureCount > 0 && expiringItem.throttled
                    && ("UNAVAILABLE".equals(state) || "PARTIAL".equals(state))) {
                // Pause this source for at least a minute after a failed or partial refresh
                SharedPreferences.Editor pauseEditor = mainActivity.prefs.edit();
                // Keeps a later pause that is already stored: one set five minutes ahead stays,
                // and with none stored (0) the pause ends 60000 ms from now.
                long pauseUntil = Math.max(mainActivity.prefs.prefs.getLong("smart_source_pause_v145_".concat(listId), 0L),
                        System.currentTimeMillis() + 60000L);
                pauseEditor.putLong("smart_source_pause_v145_".concat(listId), pauseUntil);
                pauseEditor.apply();
                handler.post(new ListStateTask(mainActivity, listId, 8));
            }
            // This cleanup runs on success and failure alike, after the state and metrics are
            // written.
            mainActivity.finishRefresh(expiringItem);
            currentRefresh.remove();
            concurrentHashMap.remove(listId);
            if (!force) {
                mainActivity.runOnUiThread(new IntentReplyTask(1, listId, config, mainActivity));
            }
        }
    }

}
