/*
 * Runs a delayed playback check, and kind selects which one. Each check acts only if
 * currentChannel is still the same item object, and most also require the same play request. Kind
 * 0 creates a new link through a ChannelTask while nothing is playing, and otherwise clears
 * retryPending. Kinds 1 and 2 reconnect. Kinds 3 and above show subtitle toasts.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

// Deferred playback checks; kind selects which check runs
public final class PlaybackRetryTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Channel item;
    /**
     * Holds the play request id, except in kind 2, where it is the HTTP status code put into the
     * reconnect reason.
     */
    public final int channel;

    public PlaybackRetryTask(MainActivity activity, int channel, Channel item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.channel = channel;
        this.item = item;

    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // A stale task, where the item or request id has changed or playback is active,
                // only clears retryPending.
                if (item != null && activity.currentChannel == item && !activity.hasActivePlayback() && activity.playRequestId == channel) {
                    activity.createLink(item, new ChannelTask(activity, item, channel, 5));
                } else {
                    activity.retryPending = false;
                }
                break;
            case 1:
                // Reconnects only while playback is active and the activity is neither finishing
                // nor destroyed, and clears zapGuard first.
                if (channel == activity.playRequestId && activity.currentChannel == item && activity.hasActivePlayback() && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.zapGuard = false;
                    activity.reconnect("HTTP 503 • zap-guard fresh create_link");
                }
                break;
            case 2:
                if (activity.currentChannel == item) {
                    activity.reconnect("HTTP " + channel + " • ponovni spoj");
                }
                break;
            case 3:
                if (activity.currentChannel == item && activity.playRequestId == channel) {
                    activity.showToast("Odgovarajući titl trenutačno nije dostupan. Možete učitati vlastiti titl.");
                }
                break;
            default:
                if (channel == activity.playRequestId && activity.currentChannel == item) {
                    activity.showToast("Titl nije moguće otvoriti. Film se nastavlja.");
                }
                break;
        }
    }

    /**
     * Sets the same fields as the first constructor, with the channel and item arguments in the
     * opposite order.
     */
    public PlaybackRetryTask(MainActivity activity, Channel item, int channel, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
        this.channel = channel;
    }
}
