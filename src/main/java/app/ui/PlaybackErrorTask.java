/*
 * Main-thread result for a stream lookup on a playlist item: mode 0 reports a failure, and every
 * other mode applies the resolved stream. Both paths do nothing if the activity is finishing or
 * destroyed. They also do nothing if the current item or playback token no longer matches the
 * values held by this task, so late results for an abandoned item are dropped.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

public final class PlaybackErrorTask implements Runnable {
    public final ResultCallback holder;
    public final Channel item;
    public final String message;
    public final int token;
    public final int mode;

    public PlaybackErrorTask(ResultCallback holder, Channel item, int token, String message, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.item = item;
        this.token = token;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                MainActivity activity = this.holder.activity;
                if (activity.isFinishing() || activity.isDestroyed()) {
                return;
                }
                // For example, once the user has opened another item, currentItem and
                // playbackToken no longer match and this result is ignored.
                if (activity.currentItem != this.item || this.token != activity.playbackToken) {
                return;
                }
                MainActivity.onStreamResolved(activity, this.message);
                activity.hideLoading();
                // A queued open runs only if it was queued for this same item; the flag is cleared
                // before the call so it cannot run twice.
                if (activity.pendingOpen && activity.pendingItem == this.item) {
                activity.pendingOpen = false;
                activity.openPendingItem();
                }
                return;
            case 0:
                MainActivity c = this.holder.activity;
                if (c.isFinishing() || c.isDestroyed()) {
                    return;
                }
                MainActivity mainActivity = c;
                if (mainActivity.currentItem != this.item || this.token != mainActivity.playbackToken) {
                    return;
                }
                // Clearing pendingOpen keeps a queued open from running for a stream that failed.
                mainActivity.pendingOpen = false;
                mainActivity.hideLoading();
                mainActivity.showToast("Ne mogu otvoriti: " + this.message);
        }
    }
}
