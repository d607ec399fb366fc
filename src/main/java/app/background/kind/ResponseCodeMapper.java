package app.background.kind;

/**
 * Maps a background request priority (1 player/media, 2 artwork, 5 catalogue, ...) to its bit in
 * HostRecord.blockedCodes. Each priority gets its own bit so a 403 for one kind of request does
 * not block the others on the same host.
 */
public final class ResponseCodeMapper {
    private ResponseCodeMapper() {
    }

    /**
     * Returns the bit index 0..31 for the priority. Priorities 0..30 keep their own bit; anything
     * outside that range shares bit 31.
     */
    public static int ordinal(int priority) {
        if (priority < 0 || priority > 30) {
            return 31;
        }
        return priority;
    }
}
