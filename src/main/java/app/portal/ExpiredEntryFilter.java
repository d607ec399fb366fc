package app.portal;

import java.util.Map;
import java.util.function.Predicate;

/**
 * An entry matches when its count is 0. It also matches when its expiresAt is non-zero and at or
 * before now; an expiresAt of 0 never expires.
 */
public final class ExpiredEntryFilter implements Predicate {
    public final long now;

    public ExpiredEntryFilter(long j) {
        this.now = j;
    }

    @Override
    public final boolean test(Object obj) {
        long j = this.now;
        Map.Entry entry = (Map.Entry) obj;
        // Matches entries with no users left or whose expiry time has passed.
        return ((CacheEntry) entry.getValue()).count == 0
                || ((CacheEntry) entry.getValue()).expiresAt != 0L && ((CacheEntry) entry.getValue()).expiresAt <= j;
    }
}
