/*
 * Runs one step of channel playback on a MainActivity, with the step chosen by the mode fixed at
 * construction. Most modes first compare the captured request id and channel with the activity's
 * playbackToken and currentChannel and return quietly when a newer request has replaced them or
 * the activity is finishing, so stale posts do nothing. Mode 3 can re-post itself as a delayed
 * mode 7 task, and mode 4 resolves options and passes the outcome to the UI thread through
 * runOnUiThread.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

import text.MessageFormat;
import app.player.PlayerTaskRunnable;
import billing.callback.HttpResponse;

public final class MainActivityTask2 implements Runnable {
    /**
     * Selects the branch in run: 0 through 7 have their own cases, and any other value takes the
     * default branch.
     */
    public final int mode;
    public final MainActivity activity;
    public final String key;
    /**
     * Channel captured at posting time; it is compared by reference with currentChannel, so an
     * equal but distinct Channel object counts as stale.
     */
    public final Channel session;
    /**
     * Playback token at posting time; guarded branches act only while it still equals
     * activity.playbackToken.
     */
    public final int requestId;

    /**
     * Always builds a mode 7 task, which opens the channel with no staleness check; case 3 uses it
     * for its delayed reopen.
     */
    public MainActivityTask2(int requestId, String key, MainActivity activity, Channel session) {
        this.mode = 7;
        this.activity = activity;
        this.key = key;
        this.session = session;
        this.requestId = requestId;
    }

    public MainActivityTask2(MainActivity activity, int requestId, Channel session, String key, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
        this.session = session;
        this.key = key;
    }

    /**
     * Same result as the constructor above, with the channel and request id arguments in the other
     * order.
     */
    public MainActivityTask2(MainActivity activity, Channel session, int requestId, String key, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.session = session;
        this.requestId = requestId;
        this.key = key;
    }

    @Override
    public final void run() {
        int i = this.mode;
        int requestId = this.requestId;
        MainActivity activity = this.activity;
        Channel channel = this.session;
        String key = this.key;
        switch (i) {
            // Live reconnect check: if playback has resumed only the reconnecting flag is cleared;
            // otherwise reconnectTask is cleared and a listener tied to this request and key is
            // built.
            case 0:
                if (requestId != activity.playbackToken || !activity.isLiveActive() || activity.isFinishing() || activity.isDestroyed() || activity.currentChannel != channel || requestId != activity.playbackToken || !activity.isLiveActive() || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (activity.isPlaying()) {
                    activity.reconnecting = false;
                    return;
                }
                activity.reconnectTask = null;
                String base = MessageFormat.concat("live reconnect: ", key);
                HttpResponse listener = new HttpResponse(requestId, key, activity, channel);
                if (requestId != activity.playbackToken || channel != activity.currentChannel || !activity.isPlaying()) {
                    // Recovery is tried only after at least two reconnect attempts, with recovery
                    // enabled and this request not already marked failed; a true result ends the
                    // step, otherwise a reconnect is scheduled. With reconnectAttempts at 1 the
                    // code goes straight to scheduleReconnect.
                    if (activity.failedRequestId != requestId && activity.reconnectAttempts >= 2 && !activity.recoveryDisabled) {
                        boolean hlsSeek = activity.tryRecovery(channel, requestId, com.google.ads.interactivemedia.v3.impl.data.a_2.j(base, " \u2022 no first frame"), listener);
                        if (hlsSeek) {
                            return;
                        }
                        activity.scheduleReconnect(channel, requestId, base, listener);
                    } else {
                        activity.scheduleReconnect(channel, requestId, base, listener);
                    }
                } else {
                    // Reached when the request is still current and playing, so the listener
                    // receives the present playerState.
                    listener.deliver(activity.playerState);
                }
                return;
            // URL retry: retryPending is reset on the stale path and after the attempt, and errors
            // from cancelTimers or playUrl are swallowed so the reset still happens.
            case 1:
                if (activity.isFinishing() || activity.isDestroyed() || !activity.isLiveActive() || requestId != activity.playbackToken || activity.currentChannel != channel) {
                    activity.retryPending = false;
                    return;
                }
                try {
                    activity.cancelTimers();
                    activity.playUrl(key);
                } catch (Throwable ignored) {
                }
                activity.retryPending = false;
                return;
            case 2:
                // Cleared before the staleness check so the stored handle is dropped even when
                // this start no longer applies.
                activity.startRunnable = null;
                if (activity.isFinishing() || activity.isDestroyed() || !activity.isLiveActive() || requestId != activity.playbackToken || activity.currentChannel != channel) {
                    return;
                }
                try {
                    activity.startChannel(key, channel, requestId);
                    return;
                } catch (Exception ignored2) {
                    // After a failed start playback is reset, and the toast appears only if no
                    // newer request has taken the token.
                    activity.resetPlayback();
                    if (requestId == activity.playbackToken) {
                        activity.showToast("Kanal se trenutno ne može pokrenuti");
                        return;
                    }
                    return;
                }
            case 3:
                if (activity.isFinishing() || activity.isDestroyed() || requestId != activity.playbackToken || activity.currentChannel != channel) {
                    return;
                }
                // Looks up the URL stored for this channel; when it is missing, no URL is active,
                // or both match, the player is stopped and the channel opened at once.
                String nameKey = activity.channelUrls.get(MainActivity.channelId(channel));
                if (nameKey == null || nameKey.isEmpty() || activity.activeUrl.isEmpty() || nameKey.equals(activity.activeUrl)) {
                    activity.stopPlayer();
                    activity.openChannel(key, channel, requestId);
                    return;
                }
                // Otherwise the reopen is delayed as a mode 7 task: 360 ms when stopPlayer returns
                // true and 180 ms when it returns false.
                activity.prepareSwitch();
                activity.handler.postDelayed(new MainActivityTask2(requestId, key, activity, channel), activity.stopPlayer() ? 360 : 180);
                return;
            case 4:
                try {
                    // Options are resolved on the calling thread; both success and failure go to
                    // the UI thread, the failure as a PlaybackTask for this channel.
                    SearchQuery options = activity.resolveOptions(channel);
                    activity.runOnUiThread(new PlayerTaskRunnable(activity, channel, requestId, key, options, 4));
                    return;
                } catch (Exception ignored3) {
                    activity.runOnUiThread(new PlaybackTask(0, activity, channel));
                    return;
                }
            case 5:
                try {
                    // Requires playerReady in addition to the usual checks; the player is attached
                    // to playerView only when the view holds a different player.
                    if (activity.isFinishing() || activity.isDestroyed() || !activity.playerReady || activity.currentChannel != channel || requestId != activity.playbackToken) {
                        return;
                    }
                    activity.cancelTimers();
                    if (!(activity.playerView == null || activity.playerView.getPlayer() == activity.player)) {
                        activity.playerView.setPlayer(activity.player);
                    }
                    activity.attachStream(key, channel, requestId);
                    activity.onChannelStarted(channel);
                    return;
                } catch (Throwable ignored4) {
                    try {
                        // After any failure attachStream is tried once more without
                        // onChannelStarted, and a second failure is dropped.
                        activity.attachStream(key, channel, requestId);
                    } catch (Throwable ignored5) {
                    }
                    return;
                }
            case 6:
                // Checks only token and channel, not whether the activity is finishing, before
                // playing the URL.
                if (requestId != activity.playbackToken || activity.currentChannel != channel) {
                    return;
                }
                activity.playUrl(key);
                return;
            case 7:
                // No guard: openChannel runs even if the request has gone stale.
                activity.openChannel(key, channel, requestId);
                return;
            default:
                // Fallback for other modes: plays key only while it still equals pendingUrl, which
                // also requires key to be non-null because equals is called on it; the player then
                // gets a new media item, prepare and play in that order.
                if (activity.isFinishing() || activity.isDestroyed() || requestId != activity.playbackToken || channel != activity.currentChannel || !key.equals(activity.pendingUrl)) {
                    return;
                }
                activity.cancelTimers();
                activity.player.setMediaItem(activity.mediaItemFor(key));
                activity.player.prepare();
                activity.player.play();
                return;
        }
    }
}
