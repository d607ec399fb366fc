package profile.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One playback session's hold on a server profile: which playlist, channel, stream and playback
 * epoch it was opened for, and the stream settings seen while it played (addMetadata). Once the
 * stream has played, the lease is reported once (reported) and its metadata is stored as the
 * server's working profile by ProfileStore.recordSuccess. Readers check and set closed, reported
 * and session while holding the lease's lock.
 */
public final class ProfileLease {
    /** Random 32-hex-digit id of this lease. */
    public final String id = UUID.randomUUID().toString().replace("-", "");
    /** Key of the server profile (at least 12 characters; callers log its first 12). */
    public final String profileKey;
    public final String playlistKey;
    public final String channelId;
    public final String streamId;
    public final int epoch;
    /** Position of the channel in the list and the source it was started from. */
    public final int channelIndex;
    public final String sourceId;
    /** Id of the player session the lease belongs to; null until the stream is opened. */
    public String session;
    /** elapsedRealtime when playback started; 0 when it has not. */
    public long startTime;
    public boolean closed;
    public boolean reported;
    /** Set when the stream opened under this lease failed; a failed lease is closed. */
    public boolean failed;
    public final LinkedHashMap<String, String> metadata = new LinkedHashMap<>();

    public ProfileLease(String profileKey, String playlistKey, String channelId, String streamId, int epoch,
                        int channelIndex, String sourceId) {
        this.profileKey = profileKey;
        this.playlistKey = playlistKey;
        this.channelId = channelId;
        this.streamId = streamId;
        this.epoch = epoch;
        this.channelIndex = channelIndex;
        this.sourceId = sourceId;
    }

    /** Adds or replaces metadata values; null keys and values are skipped. */
    public synchronized void addMetadata(Map<String, String> pairs) {
        for (Map.Entry<String, String> entry : pairs.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                metadata.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Ends the lease as failed, so it is never reported as a success. */
    public synchronized void markFailed() {
        failed = true;
        closed = true;
    }

    public synchronized LinkedHashMap<String, String> metadataSnapshot() {
        return new LinkedHashMap<>(metadata);
    }
}
