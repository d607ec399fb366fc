/*
 * Records an entry in the profile store and, only when the store reports success, removes the
 * matching pending entry from the activity. The lease comes from the provider state, and the
 * remaining fields are passed through to recordSuccess unchanged. Every exception is swallowed, so
 * a failed or rejected record leaves the pending entry in place.
 */
package app.ui;

import profile.cache.ProfileLease;
import profile.cache.ProfileStore;

import pe.allerix.iptv.MainActivity;

public final class EntryRemovalRunnable implements Runnable {
    public final MainActivity activity;
    /**
     * Supplies the lease whose profile key both identifies the profile in the store and prefixes
     * the pending-entry key.
     */
    public final ProviderState source;
    public final String url;
    public final String title;
    public final int index;
    public final String language;
    public final long startTime;
    public final long endTime;

    public EntryRemovalRunnable(MainActivity activity, ProviderState source, String url, String title, int index, String language, long startTime, long endTime) {
        this.activity = activity;
        this.source = source;
        this.url = url;
        this.title = title;
        this.index = index;
        this.language = language;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {
        ProviderState source = this.source;
        String url = this.url;
        String title = this.title;
        int index = this.index;
        String language = this.language;
        long startTime = this.startTime;
        long endTime = this.endTime;
        String[] nm = MainActivity.stringTable;
        MainActivity a = this.activity;
        try {
            ProfileStore store = a.profileStore();
            ProfileLease lease = source.lease;
            if (store.recordSuccess(lease, url, title, index, language, startTime, endTime)) {
                // The pending key is the lease's profile key, a pipe, then the index. For example,
                // profile key "abc" with index 3 gives "abc|3", and only an entry stored under
                // exactly that key is removed.
                a.pendingEntries.remove(lease.profileKey + "|" + index);
                lease.profileKey.substring(0, 12);
            }
        } catch (Exception ignored) {
        }
    }
}
