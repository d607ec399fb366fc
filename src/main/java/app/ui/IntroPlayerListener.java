/*
 * Drives the intro video screen from player events. It starts playback on state 3 if the player
 * isn't already playing. On state 4 it leaves the screen once, either finishing for a replay or
 * marking the intro seen and going to main. A player error ends the screen with a message.
 */
package app.ui;

import player.MediaError;
import player.PlayerListener;

import pe.allerix.iptv.IntroVideoActivity;

public final class IntroPlayerListener implements PlayerListener {
    public final IntroVideoActivity activity;

    public IntroPlayerListener(IntroVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        IntroVideoActivity intro = this.activity;
        if (state == 3 && !intro.player.isPlaying()) {
            intro.player.play();
        } else if (state == 4 && !intro.finishing) {
            intro.finishing = true;
            intro.handler.removeCallbacksAndMessages((Object) null);
            // A replay neither marks the intro seen nor goes to main; it just finishes back to the
            // caller.
            if (!intro.replayRequested) {
                intro.markIntroSeen();
            }

            intro.releasePlayer();
            if (intro.replayRequested) {
                intro.finish();
            } else {
                intro.goToMain();
            }
        }

    }

    @Override
    public final void onPlayerError(MediaError error) {
        IntroVideoActivity intro = this.activity;
        int zero = IntroVideoActivity.ZERO;
        intro.finishWithMessage("Uvodni video se ne mo\u017ee reproducirati na ovom ure\u0111aju.");
    }

    @Override
    public final void onRenderedFirstFrame() {
        this.activity.playbackFailed = true;
    }
}
