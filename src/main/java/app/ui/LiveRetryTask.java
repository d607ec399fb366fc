package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * Delayed live restart after an HTTP failure. Kind 1 (503) runs only while the playback session is
 * unchanged; kind 2 (other statuses, with the status as code) only while the same channel is on.
 */
public final class LiveRetryTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int code;
    public final Channel channel;

    public LiveRetryTask(MainActivity activity, int session, Channel channel, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.code = session;
        this.channel = channel;
    }

    public LiveRetryTask(MainActivity activity, Channel channel, int httpCode, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.code = httpCode;
        this.channel = channel;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        if (a.isFinishing() || a.isDestroyed() || channel == null || a.currentChannel != channel || !a.isLivePlayback()) {
            return;
        }
        switch (kind) {
            case 1:
                if (a.playbackSession == code) {
                    a.restartLive("HTTP 503 \u2022 ponovni poku\u0161aj");
                }
                return;
            default:
                a.restartLive("HTTP " + code + " \u2022 ponovni poku\u0161aj");
        }
    }
}
