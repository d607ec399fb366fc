/*
 * Runnable that carries a finished LoadResult for a specific player, request id and stream key.
 * When run, it first checks that the activity is alive and that the request is still the current
 * one. Only then does it pass the result and the request start time to the player, prepare it and
 * set auto-start from force.
 */
package app.ui;

import media.LoadResult;
import app.player.Player;
import pe.allerix.iptv.MainActivity;

// Primjenjuje rezultat samo ako je zahtjev još uvijek aktualan.
public final class ReloadRunnable implements Runnable {
    public final MainActivity activity;
public final LoadResult result;
public final String key;
public final Player loader;
    public final long timestamp;
    public final int requestId;
    public final boolean force;

    public ReloadRunnable(MainActivity activity, int requestId, Player loader, String requestKey, LoadResult result, long requestStartedAt, boolean force) {
        this.activity = activity;
        this.requestId = requestId;
        this.loader = loader;
        this.key = requestKey;
        this.result = result;
        this.timestamp = requestStartedAt;
        this.force = force;
    }

    @Override public void run() {
        MainActivity activity = this.activity;
        int requestId = this.requestId;
        Player loader = this.loader;
        String requestKey = this.key;
        LoadResult result = this.result;
        long requestStartedAt = this.timestamp;
        boolean force = this.force;
        final String[] actionPathParts = MainActivity.stringTable;
        // A newer request changes playRequestId, the player or currentStreamKey. For example,
        // request 5 finishing after request 6 began fails the id check and is dropped.
        if (activity.isDestroyed() || activity.isFinishing() || requestId != activity.playRequestId || activity.player != loader || !requestKey.equals(activity.currentStreamKey)) return;
        loader.load(result, requestStartedAt);
        // Load happens before prepare, and auto-start is set after prepare, following force.
        loader.prepare(); loader.setAutoStart(force);
    }
}
