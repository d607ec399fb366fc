package app.ui;

import media.TrackInfo;

/**
 * Posted by PlayerListener.onTracksChanged for non-live playback: kind 0 picks the audio track,
 * kind 1 hands the tracks to the custom-subtitle handling and kind 2 picks the subtitle track
 * (TrackSelectionTask's kinds 0, 1 and 2).
 */
public final class TracksUpdateTask implements Runnable {
    public final PlayerListener listener;
    public final TrackInfo tracks;
    public final int kind;

    public TracksUpdateTask(PlayerListener listener, TrackInfo tracks, int kind) {
        this.listener = listener;
        this.tracks = tracks;
        this.kind = kind;
    }

    @Override
    public final void run() {
        L.e0_2 current = tracks instanceof L.e0_2 ? (L.e0_2) tracks : null;
        new TrackSelectionTask(listener, current, kind).run();
    }
}
