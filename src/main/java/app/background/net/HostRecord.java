/*
 * Per-host state held by BackgroundManager and updated by acquireSlot and recordResponse.
 */
package app.background.net;

public final class HostRecord {
    public volatile long retryUntil;
    public volatile long spacingMillis;
    public volatile long lastCheckTime;
    public volatile int blockedCodes;
    public int successCount;
    public boolean proven;
    public int windowCount;
    public long windowStart;
}
