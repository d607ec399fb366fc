/*
 * Record of a stream URL, slot and portal session, stamped with its elapsed-realtime creation
 * time; only the volatile stopped flag can change afterwards.
 */
package app.ui;

import android.os.SystemClock;

import app.portal.PortalSession;

public final class StreamSource {
    public final String url;
    public final int slot;
    public final PortalSession session;
    public final long createdAt;
    public volatile boolean stopped;

    public StreamSource(String url, int slot, PortalSession session) {
        this.url = url;
        this.slot = slot;
        this.session = session;
        this.createdAt = SystemClock.elapsedRealtime();
    }
}
