package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * Channel-bound callbacks chosen by kind. Kind 5 receives the link asked for a retry
 * (PlaybackRetryTask) and plays it while the request is current. Kind 8 is the delayed replay of a
 * live stream with the next device profile (DeferredAction), run only while the session, channel
 * and stream are unchanged.
 */
public final class ChannelTask implements Runnable, StringCallback {
    public final int kind;
    public final MainActivity activity;
    public final int session;
    public final Channel channel;
    public final String url;

    public ChannelTask(MainActivity activity, Channel channel, int requestId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.channel = channel;
        this.session = requestId;
        this.url = null;
    }

    public ChannelTask(MainActivity activity, int session, Channel channel, String url, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.session = session;
        this.channel = channel;
        this.url = url;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        switch (kind) {
            case 8:
                if (!a.isFinishing() && a.playbackSession == session && a.currentChannel == channel
                        && url != null && url.equals(a.currentStreamUrl)) {
                    a.restartLive("profil ure\u0111aja " + a.deviceProfileOverride);
                }
                return;
            default:
        }
    }

    @Override
    public final void onValue(String link) {
        MainActivity a = activity;
        a.runOnUiThread(() -> {
            a.retryPending = false;
            if (a.isFinishing() || a.currentChannel != channel || a.playRequestId != session
                    || link == null || link.isEmpty()) {
                return;
            }
            a.currentUrl = link;
            a.resetPlaybackState();
            a.playUrl(link);
        });
    }

    @Override
    public final void onError(String message) {
        MainActivity a = activity;
        a.runOnUiThread(() -> {
            a.retryPending = false;
            if (a.currentChannel == channel && a.playRequestId == session && message != null) {
                a.showToast(message);
            }
        });
    }
}
