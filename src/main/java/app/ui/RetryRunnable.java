/*
 * Acts on a failed playback request after a delay, but only if the activity is alive and the
 * channel and request id are still the ones it was scheduled for. Status 429 or 503 refunds one
 * retry attempt and moves the next retry time to retryDelay from now. Status 401 or 403 reports
 * access denied. Otherwise, when retry is set, the error state is reset and playback restarts.
 */
package app.ui;

import android.os.SystemClock;

import pe.allerix.iptv.MainActivity;

public final class RetryRunnable implements Runnable {
    public final MainActivity activity;
    public final Channel item;
    public final int requestId;
    public final int statusCode;
    public final long retryDelay;
    public final boolean retry;

    public RetryRunnable(MainActivity activity, Channel item, int requestId, int statusCode, long retryDelay, boolean retry) {
        this.activity = activity;
        this.item = item;
        this.requestId = requestId;
        this.statusCode = statusCode;
        this.retryDelay = retryDelay;
        this.retry = retry;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        Channel item = this.item;
        int requestId = this.requestId;
        int statusCode = this.statusCode;
        long retryDelay = this.retryDelay;
        boolean retry = this.retry;
        String[] nm = MainActivity.stringTable;
        if (a.isDestroyed()) {
            return;
        }
        // Any change of selected channel, retry target or requestGeneration makes this a stale
        // run, and it returns without clearing retryScheduled.
        if (a.retryChannel != item || a.selectedChannel != item || requestId != a.requestGeneration) {
            return;
        }
        a.retryScheduled = false;
        if (statusCode == 429 || statusCode == 503) {
            // Clamped at zero, so 3 attempts become 2 and 0 stays 0.
            a.retryAttempts = Math.max(0, a.retryAttempts - 1);
            a.nextRetryTime = SystemClock.elapsedRealtime() + retryDelay;
            return;
        }
        if (statusCode == 401 || statusCode == 403) {
            a.onAccessDenied();
            return;
        }
        if (retry) {
            a.errorCount = 0;
            a.errorShown = false;
            a.restartPlayback();
            // Sets the next retry time to 20000 ms (20 s) after now on the elapsed-realtime clock.
            a.nextRetryTime = SystemClock.elapsedRealtime() + 20000;
        }
    }
}
