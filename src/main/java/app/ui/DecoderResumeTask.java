package app.ui;

import app.player.Player;
import media.LoadResult;
import pe.allerix.iptv.MainActivity;

/**
 * Reloads the current item after a decoder failure at the position it had reached, as long as the
 * playback session, the player and the stream are still the ones that failed.
 */
public final class DecoderResumeTask implements Runnable {
    public final MainActivity activity;
    public final int session;
    public final Player player;
    public final String url;
    public final LoadResult item;
    public final long positionMs;
    public final boolean playWhenReady;

    public DecoderResumeTask(MainActivity activity, int session, Player player, String url, LoadResult item,
                             long positionMs, boolean playWhenReady) {
        this.activity = activity;
        this.session = session;
        this.player = player;
        this.url = url;
        this.item = item;
        this.positionMs = positionMs;
        this.playWhenReady = playWhenReady;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        if (a.isFinishing() || a.playbackSession != session || a.player != player || !url.equals(a.currentStreamUrl)) {
            return;
        }
        try {
            player.stop();
            player.setMediaItem(item, positionMs);
            player.prepare();
            player.setPlayWhenReady(playWhenReady);
        } catch (Throwable ignored) {
        }
    }
}
