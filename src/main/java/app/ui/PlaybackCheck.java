package app.ui;

import pe.allerix.iptv.MainActivity;

/**
 * Posted 3.5 s after an archive restart (EpgDayLoader kind 1). While the restart is still current,
 * it records whether the player got going; a player that is not playing is reported.
 */
public final class PlaybackCheck implements Runnable {
    public final int generation;
    public final long dayMillis;
    public final MainActivity activity;
    public final Channel channel;

    public PlaybackCheck(int generation, long dayMillis, MainActivity activity, Channel channel) {
        this.generation = generation;
        this.dayMillis = dayMillis;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public final void run() {
        MainActivity a = this.activity;
        // A newer restart or check, another channel or a closing activity makes this one stale.
        if (a.playbackCheck != this || generation != a.playbackGeneration || a.currentChannel != channel || a.isFinishing() || a.isDestroyed()) {
            return;
        }
        a.playbackCheck = null;
        boolean playing = a.mediaSource != null && a.mediaSource.isPlaying();
        a.playbackRunning = playing;
        if (!playing) {
            a.showToast("Arhiva se ne reproducira. Pokušajte drugi termin.");
        }
    }
}
