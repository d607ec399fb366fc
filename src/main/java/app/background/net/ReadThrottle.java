/*
 * Owns the slot a connection was granted and paces body reads: each read pushes nextAllowedNanos
 * forward by its bytes divided by the policy's timestamp value, taken as bytes per second, and the
 * reader sleeps until then. close returns the slot.
 */
package app.background.net;

import java.io.InterruptedIOException;

public final class ReadThrottle implements AutoCloseable {
    public final BackgroundManager manager;
    public final Runnable waitCallback;
    public long nextAllowedNanos;
    public boolean closed;

    public ReadThrottle(BackgroundManager manager, Runnable waitCallback) {
        this.manager = manager;
        this.waitCallback = waitCallback;
    }

    public void throttle(int bytes) throws InterruptedIOException {
        if (bytes <= 0) {
            return;
        }

        long finishAt;
        while (true) {
            manager.checkAlive();
            if (waitCallback != null) {
                waitCallback.run();
            }
            CacheStamp policy = manager.currentPolicy();
            // A paused policy stalls reads mid-body in 250 ms steps.
            if (policy.valid) {
                BackgroundManager.sleepSlice(250L);
                continue;
            }

            long now = System.nanoTime();
            if (nextAllowedNanos == 0L) {
                nextAllowedNanos = now;
            }

            // Example: 8192 bytes at 65536 per second add 125 ms.
            long nanos = (long) (bytes * 1_000_000_000D / policy.timestamp);
            finishAt = nextAllowedNanos + nanos;
            if (finishAt <= now) {
                break;
            }

            long remaining = finishAt - now;
            long remainingMillis = Math.max(1L, remaining / 1_000_000L);
            BackgroundManager.sleepSlice(remainingMillis);
            if (System.nanoTime() >= finishAt) {
                break;
            }
        }

        // Taking the later of finishAt and now stops idle time from building credit for a later
        // burst.
        nextAllowedNanos = Math.max(finishAt, System.nanoTime());
        synchronized (manager) {
            // Only passes through the manager's monitor.
        }
    }

    @Override
    public void close() {
        // The closed flag makes repeated close calls return the permit only once.
        synchronized (manager) {
            if (closed) {
                return;
            }
            closed = true;
            manager.inFlight--;
        }
        manager.slots.release();
    }
}
