/*
 * Loads channel catalogues from a list of JSON source descriptions, or passes the same arguments
 * to the activity's startCatalogueLoad; the constructor used decides which, since both take the
 * same values in a different order. In the loading mode, each source is fetched according to its
 * type field and its channels are published. A status per source id is reported through
 * setSourceStatus, with cancellation checked between steps. Per-source state is set on activeLoad
 * and released after each source. When the loop ends, the catalogueLoading flag is cleared and
 * ActivityRunnable mode 25 is posted to the UI thread.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class CatalogueLoader implements Runnable {
    // 0 loads every source in turn, 1 hands the request to the activity.
    public final int mode;

    public final MainActivity activity;
    public final ArrayList sources;
    public final String baseUrl;
    public final String credential;
    public final int retries;

    public CatalogueLoader(MainActivity activity, ArrayList sources, String baseUrl, int retries, String credential) {
        mode = 0;
        this.activity = activity;
        this.sources = sources;
        this.baseUrl = baseUrl;
        this.retries = retries;
        this.credential = credential;
    }

    public CatalogueLoader(MainActivity activity, int retries, String baseUrl, ArrayList sources, String credential) {
        mode = 1;
        this.activity = activity;
        this.retries = retries;
        this.baseUrl = baseUrl;
        this.sources = sources;
        this.credential = credential;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                final ArrayList<JSONObject> sources = this.sources;
                final String baseUrl = this.baseUrl;
                final int retries = this.retries;
                final String credential = this.credential;
                String[] strArr = MainActivity.stringTable;
                try {
                    // Lowers this thread to Android's background priority, 10, so loading competes
                    // less with the UI thread.
                    android.os.Process.setThreadPriority(10);
                    for (int index2 = 0, size = sources.size(); index2 < size; index2++) {
                        JSONObject obj = sources.get(index2);
                        // Checked before each source. Once the activity is closing or shutting
                        // down, the remaining sources are skipped and get no status.
                        if (activity.isDestroyed() || activity.isFinishing() || activity.shuttingDown) {
                            break;
                        }

                        String sourceId = obj.optString("id", "");
                        String sourceType = obj.optString("type", "");
                        ExpiringItem state = new ExpiringItem(obj, baseUrl, retries, credential, true, 120000L);
                        // The state is registered on activeLoad here and removed in the finally
                        // below, even when the source fails.
                        activity.activeLoad.set(state);
    
                        try {
                            activity.beginLoad(state);
                            activity.checkLoadCancelled();
                            activity.setSourceStatus(sourceId, "RUNNING", false, "");
                            ArrayList<Channel> channels;
                            if ("mac".equals(sourceType)) {
                                // No status is set in this branch after loadMacSource returns; its
                                // failures still reach the handler below.
                                activity.loadMacSource(state);
                            } else {
                                if ("m3u".equals(sourceType)) {
                                    channels = activity.loadM3uChannels(obj.optString("m3u_url", ""));
                                } else if ("xtream".equals(sourceType)) {
                                    channels = activity.loadXtreamChannels(obj);
                                } else {
                                    // An unknown type yields no channels and is reported as EMPTY.
                                    channels = new ArrayList<>();
                                }
    
                                activity.checkLoadCancelled();
                                if (channels.isEmpty()) {
                                    activity.setSourceStatus(sourceId, "EMPTY", true, "");
                                } else {
                                    // Distinct channelKey values are counted, skipping null
                                    // entries, only to judge xtream sources. For example, 50
                                    // xtream channels sharing 2 keys report PARTIAL, while the
                                    // same list from m3u reports CATALOGUE_OK. The detail text
                                    // uses channels.size(), not the distinct count.
                                    HashSet<String> uniqueKeys = new HashSet<>();
                                    for (int z = 0, channelCount = channels.size(); z < channelCount; z++) {
                                        Channel c = channels.get(z);
                                        if (c != null) {
                                            uniqueKeys.add(MainActivity.channelKey(c));
                                        }
                                    }

                                    activity.publishChannels(sourceId, sourceType, channels);
                                    activity.checkLoadCancelled();
                                    // category is saved under a key built from the source id only
                                    // when it is non-empty, and only after a final cancellation
                                    // check passes.
                                    if (!state.category.isEmpty()) {
                                        activity.prefs.edit().putString("list_epg_4095_" + sourceId, state.category).apply();
                                    }

                                    activity.setSourceStatus(sourceId, ("xtream".equals(sourceType) && uniqueKeys.size() < 3) ? "PARTIAL" : "CATALOGUE_OK", true, channels.size() + " stavki");
                                }
                            }
                        } catch (Exception ex) {
                            String category = activity.classifyLoadError(ex);
                            // A CHANGED error is reported as CHANGED only while the catalogue is
                            // active, this state's index equals currentIndex and the current
                            // source is a different one; otherwise it becomes DEFERRED. Both pass
                            // false as the third argument, while every other category passes true.
                            if ("CHANGED".equals(category)) {
                                String status;
                                if (activity.catalogueActive && state.index == activity.currentIndex && !sourceId.equals(activity.currentSourceId())) {
                                    status = "CHANGED";
                                } else {
                                    status = "DEFERRED";
                                }
                                activity.setSourceStatus(sourceId, status, false, "");
                            } else {
                                activity.setSourceStatus(sourceId, category, true, "");
                            }
                        } finally {
                            // Runs for every source, so a failed source still ends its load and
                            // clears activeLoad before the loop moves on.
                            activity.endLoad(state);
                            activity.activeLoad.remove();
                        }
                    }
                } finally {
                    // Runs even when the loop breaks early or throws, so catalogueLoading is reset
                    // and the follow-up ActivityRunnable is still posted.
                    activity.catalogueLoading.set(false);
                    activity.runOnUiThread(new ActivityRunnable(activity, 25));
                }
                return;
            }
            default: {
                String[] strArr = MainActivity.stringTable;
                this.activity.startCatalogueLoad(this.baseUrl, this.credential, this.retries, this.sources);
                return;
            }
        }
    }
}
