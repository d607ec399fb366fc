/*
 * Describes one portal request and tracks its download progress to work out a per-attempt timeout.
 * The request fields are fixed at construction, with read-only copies of the maps that keep their
 * order. recordBytes then updates the three mutable progress fields as data arrives, and
 * timeoutMillis reads them together with deadline. Times are ThreadTimer.elapsed nanosecond
 * values, which timeoutMillis divides by one million to get milliseconds.
 */
package app.portal;

import app.background.net.ThreadTimer;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestState {
    public final String url;
    public final String name;
    public final String body;
    public final boolean retryable;
    public final boolean urgent;
    public final Map params;
    public final Map headers;
    /**
     * Absolute end time in ThreadTimer.elapsed units; it applies only until progress has started.
     */
    public final long deadline;
    /**
     * Stays zero until 32 KiB of a channel list have arrived, and is then set only once.
     */
    public long firstProgressAt;
    public long lastProgressAt;
    public long bytesRead;

    public RequestState(String url, String name, boolean retryable, boolean urgent, Map map, Map map2, long deadline, String body) {
        this.url = url;
        this.name = name;
        this.retryable = retryable;
        this.urgent = urgent;
        // A null body becomes an empty string, so the field never holds null.
        this.body = body == null ? "" : body;
        // The copies keep insertion order and do not reflect later changes to the caller's maps; a
        // null map would throw here.
        this.params = Collections.unmodifiableMap(new LinkedHashMap(map));
        this.headers = Collections.unmodifiableMap(new LinkedHashMap(map2));
        this.deadline = deadline;
    }

    // For full channel list downloads, notes when the first 32 KiB arrived and when data last came in.
    public final void recordBytes(int i) {
        Map map;
        if (i > 0) {
            map = this.params;
            String str = (String) map.get("action");
            if ("get_all_channels".equals(str) || "get_ordered_list".equals(str)) {
                long j = this.bytesRead + i;
                this.bytesRead = j;
                // Timestamps start only after 32768 bytes; reads before that only add to
                // bytesRead.
                if (j >= 32768) {
                    long elapsed = ThreadTimer.elapsed();
                    long j2 = this.firstProgressAt;
                    if (j2 == 0) {
                        this.firstProgressAt = elapsed;
                    }
                    this.lastProgressAt = elapsed;
                }
            }
        }
    }

    // Remaining time in milliseconds, capped by a per-action timeout.
    public final int timeoutMillis() throws IOException {
        Map map;
        long elapsed = ThreadTimer.elapsed();
        long j = this.firstProgressAt;
        // Once progress has started, the end is the earlier of 1200 s after the first progress and
        // 15 s after the latest. For example, first progress at 10 s and latest at 50 s give an
        // end of 65 s. Before any progress, the fixed deadline applies.
        long min = j > 0 ? Math.min(j + 1200000000000L, this.lastProgressAt + 15000000000L) : this.deadline;
        long j2 = (min - elapsed) / 1000000;
        // At 60 s in that example, 5000 ms remain; a remainder of zero or less aborts the attempt
        // with an IOException.
        if (j2 <= 0) {
            throw new IOException("Super attempt time budget exhausted");
        }
        map = this.params;
        String str = map == null ? null : (String) map.get("action");
        boolean z = "get_all_channels".equals(str) || "get_ordered_list".equals(str) || "get_genres".equals(str) || "get_categories".equals(str);
        String str2 = (String) map.get("action");
        // Caps the remainder per action: 30 s for channel lists, or 15 s once progress has begun;
        // 45 s for genres and categories; 3.5 s for any other action. The example's 5000 ms stays
        // under the 15000 cap.
        return (int) Math.min(j2, ("get_all_channels".equals(str2) || "get_ordered_list".equals(str2)) ? this.firstProgressAt > 0 ? 15000L : 30000L : z ? 45000L : 3500L);
    }
}
