/*
 * Runnable whose kind selects one player-related step on the activity reached through a
 * PlayerListener. Kind 0 completes a stream switch: it clears the player's items, promotes the
 * pending URL to current and last, resets resume and timing markers and starts the stream. Kind 2
 * hides the loading overlay; kind 1 and any other value refresh player state.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import pe.allerix.iptv.MainActivity;

/**
 * Merged runnables.
 */
public final class PlaybackResetTask implements Runnable {
    public final int kind;

    public final PlayerListener listener;

    /**
     * This constructor always yields kind 0 whatever int is passed; the three-argument form takes
     * kind from its second argument.
     */
    public PlaybackResetTask(PlayerListener listener, int ignored) {
        this.kind = 0;
        this.listener = listener;
    }

    public PlaybackResetTask(PlayerListener listener, int kind, byte marker) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override public void run() {
        switch (kind) {
        case 0: {
                MainActivity activity = listener.activity;
                // Drop every queued media item before the pending stream takes over.
                try {
                    // A null player counts as 0, so the call below is skipped; any Throwable from
                    // the player is swallowed so that the state reset still runs.
                    int last = activity.player == null ? 0 : activity.player.G();
                    if (activity.player != null && last > 0) activity.player.d0(0, last);
                } catch (Throwable ignored) {
                }
                // The switching flag clears before startCurrentStream runs; with no pending URL
                // the current URL is kept and restarted.
                activity.streamSwitching = false;
                if (activity.pendingStreamUrl != null) {
                    activity.currentStreamUrl = activity.pendingStreamUrl;
                    activity.lastStreamUrl = activity.pendingStreamUrl;
                    activity.pendingStreamUrl = null;
                }
                // -1 means no resume position; both timestamps take one elapsedRealtime read, so
                // they start from the same instant.
                activity.resumePositionMs = -1L;
                activity.playbackStartedAt = activity.lastProgressTime = SystemClock.elapsedRealtime();
                activity.startCurrentStream();
                break;
            }

        case 1: {
                listener.activity.refreshPlayerState();
                break;
            }

        case 2: {
                try {
                    View overlay = listener.activity.loadingOverlay;
                    if (overlay != null) overlay.setVisibility(View.GONE);
                } catch (Throwable ignored) {
                }
                break;
            }

        default: {
                listener.activity.refreshPlayerState();
                break;
            }
        }
    }
}
