/*
 * Mutable record for one catalogue entry built from a JSON object, with a lifetime measured on the
 * elapsed-realtime clock. The constructor takes the id from the JSON, derives cacheKey from a
 * canonical form of the whole object, and sets expiresAt to startedAt plus a TTL clamped to at
 * least 30 seconds. The other public fields get no value from the constructor beyond their
 * defaults (empty strings, false, zero, -1 or empty collections). expiresAt is volatile, so a new
 * deadline written on one thread is visible to other threads.
 */
package app.ui;

import android.os.SystemClock;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import core.Clock;
import app.background.net.BackupManager;

public final class ExpiringItem {
    public final JSONObject source;
    public final String itemId;
    public final String cacheKey;
    public final String sourceType;
    public final int index;
    public String path;
    public final boolean isCustom;
    public final long startedAt;
    /**
     * Volatile and not final, so the deadline can be moved after construction; it shares the
     * elapsed-realtime base of startedAt.
     */
    public volatile long expiresAt;
    public final long createdAt = Clock.now();

    public String name = "";
    public String category = "";
    public String subtitle = "";
    public boolean isPinned;
    public boolean isLoading;
    public boolean hasError;
    public boolean isComplete;
    public int priority;
    public int attempts;
    public final HashSet pendingKeys = new HashSet();
    public Exception failure;
    public int hitCount;
    public int missCount;
    public long lastPlayedAt = -1L;
    public boolean isSelected;
    public final HashSet seenUrls = new HashSet();
    public final LinkedHashMap extras = new LinkedHashMap();

    public boolean isHidden;

    public String  rawUrl       = "";
    public String  resolvedUrl  = "";
    public String  streamType   = "";
    public boolean isLive;
    public boolean isFavorite;

    public final JSONObject meta = new JSONObject();

    /** Catalogue refresh bookkeeping (CatalogueRefreshTask, BackgroundTask): outcome and metrics. */
    public boolean unchanged;
    public String message = "";
    public String epgUrl = "";
    public boolean partial;
    public boolean acceptPartial;
    public final HashSet downloadedRows = new HashSet();
    public int requestCount;
    public long firstTokenMs;
    public int cachedPages;
    public int failureCount;
    public boolean throttled;
    public boolean skipPause;

    public ExpiringItem(JSONObject source,
                        String sourceType,
                        int index,
                        String path,
                        boolean isCustom,
                        long ttlMs) {
        this.source = source;
        // A missing id becomes the empty string rather than null.
        this.itemId = source.optString("id", "");
        // The key is computed from source alone, so index, path, sourceType and the TTL never
        // affect it; two entries built from equal JSON content get the same key.
        this.cacheKey = BackupManager.canonicalJson(source, true);
        this.sourceType = sourceType;
        this.index = index;
        this.path = path;
        this.isCustom = isCustom;
        this.startedAt = SystemClock.elapsedRealtime();
        // The lifetime is never shorter than 30 seconds
        long safeTtlMs = Math.max(30000L, ttlMs);
        // Example: a ttlMs of 5000 is raised to 30000, so expiresAt is startedAt + 30000. A zero
        // or negative TTL is clamped the same way, while a ttlMs of 120000 is used as given.
        this.expiresAt = this.startedAt + safeTtlMs;
    }
}
