// Stand-in for Media3's BasePlayer (androidx.media3.common.BasePlayer), referenced here as L.e_2: the player
// actions under their obfuscated names (k = isPlaying, l = pause, m = play, p = seekToNext, r = seekToPrevious,
// q = seek by an offset for a seek command, o = seek to a position in the current item for a seek command; a = the scratch Timeline.Window).
package L;

public abstract class e_2 extends app.player.PlayerEngine {
    public final W_2 a = new W_2();

    protected e_2(player.PlayerBuilder builder) {
        super(builder);
    }

    public final boolean k() {
        return isPlaying();
    }

    public final void l() {
        pause();
    }

    public final void m() {
        play();
    }

    public final void p() {
        int next = getCurrentMediaItemIndex() + 1;
        if (next < getMediaItemCount()) {
            seekTo(next, 0L);
        }
    }

    public final void r() {
        int previous = getCurrentMediaItemIndex() - 1;
        if (previous >= 0 && getCurrentPosition() <= 3000) {
            seekTo(previous, 0L);
        } else {
            seekTo(getCurrentMediaItemIndex(), 0L);
        }
    }

    /** Seeks to positionMs in the current item (command 5, seek in current media item). */
    public final void o(int seekCommand, long positionMs) {
        seekTo(getCurrentMediaItemIndex(), positionMs);
    }

    /** Seeks by offsetMs from the current position (command 11 back, 12 forward). */
    public final void q(int seekCommand, long offsetMs) {
        long target = Math.max(0, getCurrentPosition() + offsetMs);
        seekTo(getCurrentMediaItemIndex(), target);
    }
}
