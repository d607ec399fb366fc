/*
 * Refreshes the playback UI for one player when run, first checking that this player is still the
 * active one so that a stale runnable does nothing. Mode 0 only refreshes the UI; any other mode
 * also requires the buffering flag and then clears it. Exceptions from the player or the UI are
 * caught and dropped, so a failure never reaches the thread running it.
 */
package app.ui;

import app.player.Player;
import pe.allerix.iptv.MainActivity;

public final class PlayerStateRunnable implements Runnable {
    public final /* synthetic */ int mode;
    public final /* synthetic */ MainActivity activity;
    public final /* synthetic */ Player player;

    /**
     * The player is captured here so that run can compare it by identity with the activity's
     * current player.
     */
    public /* synthetic */ PlayerStateRunnable(MainActivity mainActivity, Player player, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.player = player;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Player player = this.player;
        switch (this.mode) {
            case 0:
                String[] stringTable = MainActivity.stringTable;
                try {
                    // Only act if this player is still the active one
                    if (mainActivity.playerActive && mainActivity.player == player) {
                        mainActivity.updatePlaybackUi(player.getPlaybackState(), false);
                        break;
                    }
                } catch (Throwable ignored) {
                }
                break;
            default:
                String[] strings = MainActivity.stringTable;
                try {
                    if (mainActivity.playerActive && mainActivity.buffering && mainActivity.player == player) {
                        mainActivity.updatePlaybackUi(player.getPlaybackState(), false);
                        mainActivity.setBuffering(false);
                        break;
                    }
                } catch (Throwable ignored) {
                }
                break;
        }
    }
}
