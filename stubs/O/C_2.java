// Stand-in for Media3's Util (androidx.media3.common.util.Util), referenced here as O.C_2: a_4 = SDK_INT,
// X = shouldShowPlayButton, F = handlePlayPauseButtonAction.
package O;

public final class C_2 {
    public static final int a_4 = android.os.Build.VERSION.SDK_INT;

    private C_2() {
    }

    /** True when the play button (not pause) should show: no player, idle, ended, or not set to play. */
    public static boolean X(Object player, boolean showPlayButtonIfSuppressed) {
        if (!(player instanceof app.player.Player)) {
            return true;
        }
        app.player.Player p = (app.player.Player) player;
        int state = p.getPlaybackState();
        return !p.getPlayWhenReady() || state == 1 || state == 4;
    }

    /** Play when the play button shows (preparing an idle player, restarting an ended one), else pause. */
    public static boolean F(Object player) {
        if (!(player instanceof app.player.Player)) {
            return false;
        }
        app.player.Player p = (app.player.Player) player;
        if (X(p, true)) {
            int state = p.getPlaybackState();
            if (state == 1 && p.g(2)) {
                p.prepare();
            } else if (state == 4 && p.g(4)) {
                p.seekToDefaultPosition();
            }
            if (p.g(1)) {
                p.play();
                return true;
            }
            return false;
        }
        if (p.g(1)) {
            p.pause();
            return true;
        }
        return false;
    }
}
