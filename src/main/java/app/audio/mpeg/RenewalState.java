/*
 * Mutable per-period counters that ThrottledLoadControl uses to count repeated playback waits.
 */
package app.audio.mpeg;

public final class RenewalState {
    public Object source;
    public volatile int hitCount;
    public long lastRequestTime;
    public long lastSequence;
    public boolean pending;

    public RenewalState() {
        super();
    }
}
