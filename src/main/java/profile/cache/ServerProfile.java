package profile.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What is known to work for one server: the stream settings recorded with the last successful
 * playback (e.g. "endpoint", "route", "streamHeaderMode", "streamUserAgent", "deviceProfileId"),
 * and when that success was recorded. Read back from ProfileStore.
 */
public final class ServerProfile {
    public final String key;
    public final Map<String, String> values;
    /** Wall-clock time of the last recorded success; 0 when none. */
    public final long lastSuccessAt;
    public final int successCount;

    public ServerProfile(String key, Map<String, String> values, long lastSuccessAt, int successCount) {
        this.key = key;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        this.lastSuccessAt = lastSuccessAt;
        this.successCount = successCount;
    }

    /** True once a playback with this profile has been recorded as successful. */
    public boolean isWorking() {
        return lastSuccessAt > 0L && successCount > 0;
    }

    /** The recorded value, or "" when there is none. */
    public String getValue(String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    /** The recorded value as a number, or fallback when it is missing or not a number. */
    public long getLong(long fallback, String name) {
        try {
            return Long.parseLong(getValue(name).trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
