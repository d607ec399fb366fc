package reconnect;

/**
 * Counts live-stream failures that fell behind the live window, per playback session and within
 * a 60 s window (DeferredAction): the first failure seeks back, the second reloads, later ones
 * give up on the live window. The caller resets session, failures and windowStart when the
 * session changes or the window has passed. windowStart uses elapsedRealtime.
 */
public final class ReconnectTracker {
    public int session;
    public int failures;
    public long windowStart;
}
