/*
 * Runnable that decides whether a channel needs a fresh stream link. It stops unless its captured
 * generation and channel are still current and playback is active. If progress was recorded after
 * startedAt and the player is playing, it only clears retryScheduled. Otherwise it drops the
 * channel URL from linkCache and resolvedLinks, sets forceNewLink, sets relinkPending when a
 * session exists, and restarts the stream.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

public final class RetryLinkTask implements Runnable {

    public final MainActivity activity;

    public final int generation;

    public final Channel channel;

    public final long startedAt;

    public RetryLinkTask(int generation, long startedAt, MainActivity activity, Channel channel) {
        this.activity = activity;
        this.generation = generation;
        this.channel = channel;
        this.startedAt = startedAt;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        int generation = this.generation;
        Channel channel = this.channel;
        long startedAt = this.startedAt;
        // A bumped playbackGeneration or a channel switch makes this task stale.
        if (generation != activity.playbackGeneration || activity.currentChannel != channel || !activity.isPlaybackActive()) {
            return;
        }
        // Playback recovered on its own, no new link needed
        if (activity.lastProgressTime > startedAt) {
            media.MediaSource mediaSource = activity.player;
            if (mediaSource != null && mediaSource.isPlaying()) {
                activity.retryScheduled = false;
                return;
            }
        }
        activity.retryScheduled = false;
        activity.forceNewLink = true;
        // Each removal is wrapped separately, so a failure in one still lets the other and the
        // restart run.
        try {
            String url = channel.url;
            if (url != null) {
                activity.linkCache.invalidate(url);
            }
        } catch (Throwable ignored) {
        }
        try {
            String url = channel.url;
            if (url != null) {
                activity.resolvedLinks.remove(url);
            }
        } catch (Throwable ignored) {
        }
        if (activity.currentSession() != null) {
            activity.relinkPending = true;
        }
        activity.restartStream("V4181 same-url failed • fresh create_link");
    }
}
