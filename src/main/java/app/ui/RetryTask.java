package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * A pending live retry on MainActivity.retryHandler. It restarts playback only while the epoch it
 * was scheduled for is still the current one; a first frame cancels it (PlayerListener).
 */
public final class RetryTask implements Runnable {
    public final MainActivity activity;
    public final int epoch;

    public RetryTask(MainActivity activity, int epoch) {
        this.activity = activity;
        this.epoch = epoch;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        if (a.retryTask == this) {
            a.retryTask = null;
        }
        if (a.isFinishing() || a.isDestroyed() || epoch != a.playbackEpoch) {
            return;
        }
        a.retryAttempts++;
        a.restartPlayback();
    }
}
