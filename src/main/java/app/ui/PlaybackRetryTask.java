package app.ui;

import pe.allerix.iptv.MainActivity;

// Deferred playback checks; kind selects which check runs
public final class PlaybackRetryTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Channel item;
    public final int channel;

    /**
     * Both constructors store the same four fields and differ only in argument order.
     */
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
                MainActivity kz = activity;
                Channel li = item;
                final int lr = channel;
                // Proceeds only if this task is still current: same Channel object, nothing
                // playing yet, and playRequestId unchanged. Any mismatch clears retryPending
                // instead.
                if (li != null && kz.currentChannel == li && !kz.hasActivePlayback() && kz.playRequestId == lr) {
                    kz.createLink(li, new ChannelTask(kz, li, lr, 5));
                } else {
                    kz.retryPending = false;
                }
                break;
            case 1:
                MainActivity kotlinZ = activity;
                final int kotlinC2 = channel;
                final Channel kotlinKt2 = item;
                // Reconnects only while this request is still current, playback is active and the
                // activity is alive. zapGuard is cleared before the reconnect.
                if (kotlinC2 == kotlinZ.playRequestId && kotlinZ.currentChannel == kotlinKt2 && kotlinZ.hasActivePlayback() && !kotlinZ.isFinishing() && !kotlinZ.isDestroyed()) {
                    kotlinZ.zapGuard = false;
                    kotlinZ.reconnect("HTTP 503 • zap-guard fresh create_link");
                }
                break;
            case 2:
                MainActivity kotlinObj = activity;
                // In this kind, channel carries the HTTP status for the message, not a request id,
                // so only the channel identity is checked.
                int kotlinHttpCode = channel;
                if (kotlinObj.currentChannel == item) {
                    kotlinObj.reconnect("HTTP " + kotlinHttpCode + " • ponovni spoj");
                }
                break;
            case 3:
                MainActivity kotlinInd = activity;
                Channel kotlinSubItem = item;
                int kotlinSubIdx = channel;
                // Toast shows only if the same request is still current.
                if (kotlinInd.currentChannel == kotlinSubItem && kotlinInd.playRequestId == kotlinSubIdx) {
                    kotlinInd.showToast("Odgovarajući titl trenutačno nije dostupan. Možete učitati vlastiti titl.");
                }
                break;
            default:
                MainActivity kotlinThis = activity;
                int kotlinSeq = channel;
                Channel kotlinChan = item;
                if (kotlinSeq == kotlinThis.playRequestId && kotlinThis.currentChannel == kotlinChan) {
                    kotlinThis.showToast("Titl nije moguće otvoriti. Film se nastavlja.");
                }
                break;
        }
    }

    public PlaybackRetryTask(MainActivity activity, Channel item, int channel, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
        this.channel = channel;
    }
}
